package im.yixin.common.reflect;

import org.joor.Reflect;
import org.joor.ReflectException;

/**
 * Reads a field of an object, its superclasses' included and static ones too.
 */
public final class ReflectHelper {

    private final Object target;

    private ReflectHelper(Object target) {
        this.target = target;
    }

    public static ReflectHelper on(Object target) {
        return new ReflectHelper(target);
    }

    /**
     * The field's value, or null when there is no such field or it cannot be read.
     */
    public Object getField(String name) {
        try {
            return Reflect.on(target).get(name);
        } catch (ReflectException e) {
            return null;
        }
    }
}
