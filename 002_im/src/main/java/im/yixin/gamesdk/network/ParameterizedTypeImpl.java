package im.yixin.gamesdk.network;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A hand-built ParameterizedType for describing a generic type, such as List with String, from a
 * raw class and its type arguments at runtime. A null argument array becomes an empty one, and the
 * owner type is always null.
 */
public class ParameterizedTypeImpl implements ParameterizedType {
    private final Class rawType;
    private final Type[] typeArguments;

    public ParameterizedTypeImpl(Class rawType, Type[] typeArguments) {
        this.rawType = rawType;
        this.typeArguments = typeArguments == null ? new Type[0] : typeArguments;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return typeArguments;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public Type getRawType() {
        return rawType;
    }
}
