package im.yixin.gamesdk.f.parser;

import com.google.gson.Gson;

import im.yixin.gamesdk.network.ParameterizedTypeImpl;
import im.yixin.gamesdk.network.ResultHolder;

import java.lang.reflect.Type;

/**
 * Parses the whole response into a ResultHolder wrapping T. handleResult is true, so without a
 * resultKey Gson sees the body with the envelope still on it.
 */
public class GsonParser<T> extends BaseResultParser<ResultHolder<T>> {

    private Gson gson;

    private Class<T> clazz;

    /**
     * 构造Gson解析对象
     */
    public GsonParser(Gson gson, Class<T> clazz) {
        this.gson = gson;
        this.clazz = clazz;
    }

    @Override
    public boolean handleResult() {
        return true;
    }

    @Override
    public ResultHolder<T> parseResult(String json) throws Exception {
        return parseJson(json);
    }

    @SuppressWarnings("unchecked")
    public ResultHolder<T> parseJson(String json) {
        // Builds ResultHolder<clazz> at runtime because the erased T cannot tell Gson the element
        // type.
        Type type = new ParameterizedTypeImpl(ResultHolder.class, new Class[]{clazz});
        return (ResultHolder<T>) gson.fromJson(json, type);
    }
}
