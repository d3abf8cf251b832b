/*
 * Lists HTTP statuses and client-side failures with numeric codes and display messages; negative
 * codes mark failures detected on the client.
 */
package im.yixin.gamesdk.http;

public enum HttpError {
    SUCCESS(200),
    BAD_REQUEST(400),
    NOT_FOUND(404),
    UN_AUTHORIZED(401),
    FORBIDDEN(403),
    SERVER_ERROR(500),
    UNKNOWN(-1),
    CLIENT_NO_NETWORK(-2),  // 客户端网络未连接
    PARSE_ERROR(-3);    // 数据解析异常

    /**
     * HttpAsyncTask reads this directly to compare with response status codes.
     */
    int code;
    HttpError(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * Returns a fixed message for each constant; UNKNOWN falls to the default text.
     */
    public final String getMessage() {
        String msg = "";
        switch (this) {
            case SUCCESS:
                msg = "调用成功";
                break;
            case NOT_FOUND:
                msg = "接口不存在";
                break;
            case BAD_REQUEST:
                msg = "请求参数错误";
                break;
            case UN_AUTHORIZED:
                msg = "会话过期";
                break;
            case FORBIDDEN:
                msg = "禁止登录";
                break;
            case SERVER_ERROR:
                msg = "服务器异常";
                break;
            case CLIENT_NO_NETWORK:
                msg = "网络未连接";
                break;
            case PARSE_ERROR:
                msg = "数据解析异常";
                break;
            default:
                msg = "未知异常";
        }
        return msg;
    }

    /**
     * Searches all constants in order; an unmatched code such as 302 returns null.
     */
    public static HttpError fetch(int code) {
        HttpError[] values = HttpError.values();
        for (HttpError value : values) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }

    /**
     * Non-numeric or null input prints the exception and returns null, and so does a number that
     * matches no constant.
     */
    public static HttpError fetch(String code) {
        try {
            return fetch(Integer.parseInt(code));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
