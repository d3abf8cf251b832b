/*
 * Builds the SDK's server endpoint URLs as strings. setEnvironment fills three nested bases:
 * baseUrl, apiBaseUrl under /api, and sdkBaseUrl under /api/aos/sdk. Each ApiEndpoints method
 * appends a fixed path to one of them, and until setEnvironment runs the bases are null. The three
 * statistics endpoints go through Uri.Builder and UrlParams to add the common game and login query
 * parameters. The other endpoints concatenate their arguments into the query string as given,
 * without encoding. The OAuth token and callback URLs use their own host instead of these bases.
 */
package im.yixin.gamesdk.network;

import android.net.Uri;

import im.yixin.gamesdk.bootstrap.ServerConstants;

/**
 * 游戏SDK接口地址
 *
 * <p/>
 */
public class ApiUrls {

    public static final String HTTP_SCHEME = "http://";

    public static final String HTTPS_SCHEME = "https://";

    /**
     * This host is shared by all three bases and by the environment probe in GameSdkManager.
     */
    public static final String HOST = "game.gamesdk.example";

    /**
     * 游戏SDK接口基础地址
     */
    public static String baseUrl = null;
    public static String apiBaseUrl = null;
    public static String sdkBaseUrl = null;

    /**
     * 接口地址补全uri类
     */
    public static class ApiEndpoints {

        /**
         * 活动标签接口
         *
         * @return String
         */
        public static String getFloatWindowActivityUrl() {
            // UrlParams appends encoded query parameters here: game_id and gameId with the same
            // game id, plus the token and OAuth source fields once a login status exists.
            Uri.Builder uriBuilder = Uri.parse(baseUrl + "/statistic/stateful/floatwindow/activity").buildUpon();
            UrlParams.appendCommonParams(uriBuilder);
            return uriBuilder.build().toString();
        }

        /**
         * 游戏启动数据统计接口
         *
         * @return String
         */
        public static String getAppStartUrl() {
            Uri.Builder uriBuilder = Uri.parse(baseUrl + "/statistic/stateful/app/start").buildUpon();
            UrlParams.appendCommonParams(uriBuilder);
            return uriBuilder.build().toString();
        }

        /**
         * 游戏启动分发数据统计接口
         *
         * @return String
         */
        public static String getAppStartDistributionUrl() {
            Uri.Builder uriBuilder = Uri.parse(baseUrl + "/statistic/stateful/app/start/distribution").buildUpon();
            UrlParams.appendCommonParams(uriBuilder);
            return uriBuilder.build().toString();
        }

        /**
         * 获取个人信息接口
         *
         * @return 接口地址
         */
        public static String getUserInfoUrl() {
            return apiBaseUrl + "/user/info";

        }

        /**
         * 检查版本
         *
         * @return
         */
        public static String getGameInfoUrl() {
            return apiBaseUrl + "/game/info";
        }

        /**
         * 点击消息统计
         *
         * @return 借口地址
         */
        public static String getMsgClickUrl() {
            return sdkBaseUrl + "/msgClick";
        }

        /**
         * 获取邀请码接口
         *
         * @return 借口地址
         */
        public static String getInviteCodeInfoUrl() {
            return sdkBaseUrl + "/my/user/invite/code/info";
        }

        /**
         * 获取服务器时间
         *
         * @return 地址
         */
        public static String getSdkTimeUrl() {
            return apiBaseUrl + "/sdk/new/time";

        }

        /**
         * 服务器端获取accessToken
         *
         * @return
         */
        public static String getAccessTokenUrl(String code, boolean yunSdk) {
            // channelId holds the grant type. For code "c1" with yunSdk false the result is
            // sdkBaseUrl + "/yun/oauth2/access_token?code=c1&grantType=authorization_code".
            String channelId = yunSdk ? "refresh_token" : "authorization_code";
            return sdkBaseUrl + "/yun/oauth2/access_token?code=" + code + "&grantType=" + channelId;
        }

        /**
         * 获取OAuth2.0的token
         *
         * @param code 授权码
         * @return 借口地址
         */
        public static String getOauthTokenUrl(boolean yunSdk, String clientId, String clientSecret, String code) {
            // This host is fixed to https and does not depend on setEnvironment.
            String env = "https://open" + ".gamesdk.example";
            String url = env + "/oauth/token?client_id=" + clientId + "&client_secret=" + clientSecret + "&";
            if (yunSdk) {
                // With yunSdk true, code is sent as the refresh token. For clientId "a", secret
                // "b" and code "r" the URL ends with
                // "/oauth/token?client_id=a&client_secret=b&grant_type=refresh_token&refresh_token=r".
                String refreshToken = code;
                url += "grant_type=refresh_token&refresh_token=" + refreshToken;
            } else {
                url += "grant_type=authorization_code&code=" + code;
            }
            return url;
        }

        /**
         * 查询邀请码填充接口
         *
         * @return 借口地址
         */
        public static String getInviteCodeUrl(String code) {
            return sdkBaseUrl + "/my/add/user/client/invite/code?code=" + code;
        }


        /**
         * 获取消息弹窗接口
         *
         * @return 借口地址
         */
        public static String getFloatWindowMessageInfoUrl() {
            return sdkBaseUrl + "/floatWindowMessageInfo";
        }


        /**
         * 信息列表接口地址
         *
         * @return String
         */
        public static String getFloatWindowMessageListUrl() {
            return sdkBaseUrl + "/list/floatWindowMessage";
        }

        /**
         * 发送短信验证码接口
         *
         * @return 借口地址
         */
        public static String getSendCodeUrl(String tid) {
            // tid is placed into the mobile query parameter as is.
            return sdkBaseUrl + "/sendcode?mobile=" + tid;
        }

        /**
         * 校验短信验证码
         *
         * @return String
         */
        public static String getVerifyCodeUrl(String code, String tid) {
            // Code is the first argument but is placed after mobile in the query.
            return sdkBaseUrl + "/verifycode?mobile=" + tid + "&code=" + code;
        }

        /**
         * 获取回调地址
         *
         * @return String
         */
        public static String getOauthCallbackUrl() {
            // The scheme comes from ServerConstants, not from the environment chosen in
            // setEnvironment.
            return ServerConstants.getScheme() + "open.gamesdk" + ".example/resource/oauth2_callback.html";
        }


        /**
         * cp配置接口
         *
         * @return
         */
        public static String getModuleUrl() {
            return sdkBaseUrl + "/module";

        }

        /**
         * 获取用户账号是否认证
         *
         * @param openId
         * @return
         */
        public static String getUserCertificationUrl(String openId) {
            // Built on baseUrl rather than the api bases. The sdkFrameSize value is fixed.
            return baseUrl + "/user-certification?openid=" + openId + "&sdkFrameSize=300x400_500x300";
        }

        /**
         * 用户账户属性API
         *
         * @param usrAccount 用户账户
         * @param uRSAccountType
         * @return
         */
        public static String getUserAttributeUrl(String usrAccount, String uRSAccountType) {
            // Both arguments are inserted verbatim. Null values become the text "null" through
            // string concatenation.
            return apiBaseUrl + "/user/info/attribute?usr_account=" + usrAccount + "&urs_account_type=" + uRSAccountType;
        }

        /**
         * 获取游戏APPLogin模式类型
         *
         * @return 借口地址
         */
        public static String getAppLoginModeUrl() {
            return sdkBaseUrl + "/appLoginMode";
        }

        /**
         * 绑定手机号码
         *
         * @return
         */
        @Deprecated
        public static String getModifyMobileUrl(String tid) {
            return apiBaseUrl + "/modify/user/mobile?mobile=" + tid;
        }

        /**
         * 手机号是否已经存在
         *
         * @return 借口地址
         */
        public static String getExistsMobileUrl() {
            return apiBaseUrl + "/exists/user/mobile";
        }

        /**
         * 获取SDK配置信息
         *
         * @return
         */
        public static String getConfigUrl() {
            return sdkBaseUrl + "/config";
        }

        public static String getDialogMessageListUrl() {
            return sdkBaseUrl + "/dialog/message/list";
        }

        public static String getMyUserInfoUrl() {
            return sdkBaseUrl + "/my/user/info";
        }
    }

    /**
     * 设置环境
     *
     * @param isOnlineEnv 是否是线上环境
     */
    public static void setEnvironment(boolean isOnlineEnv) {
        baseUrl = (isOnlineEnv ? HTTPS_SCHEME : HTTP_SCHEME) + HOST;
        apiBaseUrl = baseUrl + "/api";
        sdkBaseUrl = apiBaseUrl + "/aos/sdk";
    }

}
