package im.yixin.gamesdk.parser;

/**
 * sdk 结果解析对象
 */

public interface ResponseParser<T> {

    /**
     * 解析结果
     */
    T parseResult(String json) throws Exception;

    /**
     * 解析出错时的返回json对象，默认为空
     */
    T errorResult();

    /**
     * 是否由parser自行处理整个返回结果
     */
    boolean handleResult();

}
