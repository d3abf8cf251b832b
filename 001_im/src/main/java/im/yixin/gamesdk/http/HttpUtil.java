package im.yixin.gamesdk.http;

import im.yixin.gamesdk.base.YXSDKCode;

/**
 * 游戏服务端请求的回调、返回转换及返回结果
 */
public class HttpUtil {

    public interface HttpCallback<T> {
        /**
         * Runs on the UI thread.
         */
        void onResponse(GameHttpResponse<T> response);
    }

    public interface IResponseConvert<T> {
        /**
         * @return null when the body can't be parsed
         */
        GameHttpResponse<T> onRespConverted(String body);
    }

    /**
     * code is the server's business code as text, or a negative {@link HttpError} code for
     * client-side errors.
     */
    public static class GameHttpResponse<T> {
        public String code;
        public String message;
        public T data;

        public boolean success() {
            return YXSDKCode.ResultCode.Success.code.equals(code);
        }
    }
}
