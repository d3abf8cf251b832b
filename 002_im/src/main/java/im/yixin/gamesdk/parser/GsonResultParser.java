package im.yixin.gamesdk.parser;

import com.google.gson.Gson;

import im.yixin.gamesdk.network.ParameterizedTypeImpl;
import im.yixin.gamesdk.net.ResultWrapper;

import java.lang.reflect.Type;

/**
 * Parses the whole response into a ResultWrapper wrapping T. handleResult is true, so without a
 * resultKey Gson sees the body with the envelope still on it.
 */
public class GsonResultParser<T> extends BaseResultParser<ResultWrapper<T>> {

    private Gson gson;

    private Class<T> clazz;

    /**
     * 构造Gson解析对象
     */
    public GsonResultParser(Gson gson, Class<T> clazz) {
        this.gson = gson;
        this.clazz = clazz;
    }

    @Override
    public boolean handleResult() {
        return true;
    }

    @Override
    public ResultWrapper<T> parseResult(String json) throws Exception {
        return parseJson(json);
    }

    @SuppressWarnings("unchecked")
    public ResultWrapper<T> parseJson(String json) {
        // Builds ResultWrapper<clazz> at runtime because the erased T cannot tell Gson the element
        // type.
        Type type = new ParameterizedTypeImpl(ResultWrapper.class, new Class[]{clazz});
        return (ResultWrapper<T>) gson.fromJson(json, type);
    }
}
