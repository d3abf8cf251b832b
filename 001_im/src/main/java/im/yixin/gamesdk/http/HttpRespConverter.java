/*
 * Builds converters, one per data type, that parse a server body of code, message and data into a
 * GameHttpResponse, and maps HTTP statuses to game errors. getConvert returns a converter bound to
 * the class of the data field. One static Gson is shared by every converter.
 */
package im.yixin.gamesdk.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import im.yixin.gamesdk.entity.SaveUserInfoProto;

/**
 * 将游戏服务端的返回{code, msg, result}转换为{@link HttpUtil.GameHttpResponse}
 */
public class HttpRespConverter {

    private static Gson sGson = new Gson();

    public <T> HttpUtil.IResponseConvert<T> getConvert(final Class<T> cls) {
        return new HttpUtil.IResponseConvert<T>() {
            @Override
            public HttpUtil.GameHttpResponse<T> onRespConverted(String body) {
                try {
                    // getParameterized builds ResponseWrap<cls> at runtime, so Gson fills data as
                    // cls instead of as a generic map; any parse error, including an empty body
                    // that parses to a null wrap, ends in the null return below.
                    SaveUserInfoProto.ResponseWrap<T> wrap = sGson.fromJson(body,
                            TypeToken.getParameterized(SaveUserInfoProto.ResponseWrap.class, cls).getType());
                    HttpUtil.GameHttpResponse<T> response = new HttpUtil.GameHttpResponse<>();
                    // The code is turned into text because GameHttpResponse.success compares it,
                    // as text, with the success code.
                    response.code = String.valueOf(wrap.code);
                    response.message = wrap.message;
                    response.data = wrap.data;
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * HTTP状态码与游戏错误码的映射
     */
    public enum GameCommonError {
        /**
         * 渠道停新增
         */
        CHANNEL_LOGIN_CLOSE(423, 423, "登录失败，停新增");

        public int httpStatus;
        public int mapperCode;
        public String message;

        GameCommonError(int httpStatus, int mapperCode, String message) {
            this.httpStatus = httpStatus;
            this.mapperCode = mapperCode;
            this.message = message;
        }

        /**
         * Returns null for a status with no mapping.
         */
        public static GameCommonError fetch(int httpStatus) {
            // Linear scan in declaration order: fetch(423) returns CHANNEL_LOGIN_CLOSE, whose
            // mapperCode is also 423.
            for (GameCommonError error : values()) {
                if (error.httpStatus == httpStatus) {
                    return error;
                }
            }
            return null;
        }
    }
}
