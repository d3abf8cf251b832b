/*
 * Keeps the SDK's server addresses and builds every endpoint URL from them. setConfig derives all
 * the state from one ShareItem, and the Urls methods read the resulting bases on each call. So
 * setConfig must run before any URL is built; until then sdkBase, apiBase and host are null, and
 * string concatenation produces URLs that start with "null". Most endpoints hang off sdkBase or
 * apiBase. The statistic URLs use host plus the shared query parameters from UrlParams, and the
 * OAuth URLs use the open platform address with the scheme from UrlScheme.
 */
package im.yixin.gamesdk.net;

import android.net.Uri;
import android.text.TextUtils;

import im.yixin.common.model.ShareItem;
import im.yixin.gamesdk.plugin.UrlScheme;

public class SdkConfig {

    public static final String SDK_NAME = "yx_game_sdk";
    public static final String DEFAULT_HOST = "game.yixin.im";
    /**
     * Derived as apiBase + "/aos/sdk"; the prefix of most SDK-specific endpoints.
     */
    private static String sdkBase;
    /**
     * Derived as host + "/api".
     */
    private static String apiBase;

    /**
     * Taken from config.title, not from config.url.
     */
    public static String host;

    /**
     * The open platform's address (OAuth authorize and token), with the scheme setConfig picks.
     */
    public static String serverHost;

    /**
     * True when config.url differs from DEFAULT_HOST. TextUtils.equals counts a null url as
     * different, so a null url also makes this true.
     */
    public static boolean customHost;

    public static ShareItem config;

    public static void setConfig(ShareItem config) {
        SdkConfig.config = config;
        customHost = !TextUtils.equals(DEFAULT_HOST, config.url);
        UrlScheme.useHttps = config.selected;
        serverHost = UrlScheme.getScheme() + "open.yixin.im";
        host = config.title;
        apiBase = host + "/api";
        sdkBase = apiBase + "/aos/sdk";
    }

    public static class Urls {

        /**
         * 获取用户登录信息的地址
         */
        public static String userInfoUrl() {
            return sdkBase + "/my/user/info";
        }

        /**
         * 获取身份证信息的地址
         */
        public static String idCardInfoUrl() {
            return apiBase + "/user/idCard/info";
        }

        /**
         * 手机已注册的用户查询地址
         */
        public static String existsMobileUrl() {
            return apiBase + "/exists/user/mobile";
        }

        /**
         * 发送验证码的URL地址
         */
        public static String sendCodeUrl(String mobile) {
            // mobile is concatenated as given, without URL encoding.
            return sdkBase + "/sendcode?mobile=" + mobile;
        }

        /**
         * 检验手机验证码的URL地址
         */
        public static String verifyCodeUrl(String mobile, String code) {
            // Both values are concatenated as given, without URL encoding.
            return sdkBase + "/verifycode?mobile=" + mobile + "&code=" + code;
        }

        /**
         * 修改用户手机号的URL地址
         */
        @Deprecated
        public static String modifyMobileUrl(String mobile) {
            return apiBase + "/modify/user/mobile?mobile=" + mobile;
        }

        /**
         * 浮窗消息地址
         */
        public static String floatWindowMessageUrl() {
            return sdkBase + "/floatWindowMessageInfo";
        }

        /**
         * 浮窗消息列表地址
         */
        public static String floatWindowListUrl() {
            return sdkBase + "/list/floatWindowMessage";
        }

        /**
         * 游戏开启统计地址
         */
        public static String startStatUrl() {
            // Unlike the endpoints built by concatenation, the statistic URLs go through
            // Uri.Builder, which encodes the appended game, token and source parameters.
            Uri.Builder builder = Uri.parse(host + "/statistic/stateful/app/start").buildUpon();
            UrlParams.appendParams(builder);
            return builder.build().toString();
        }

        /**
         * 游戏分发统计地址
         */
        public static String distributionStatUrl() {
            Uri.Builder builder = Uri.parse(host + "/statistic/stateful/app/start/distribution").buildUpon();
            UrlParams.appendParams(builder);
            return builder.build().toString();
        }

        /**
         * 浮窗统计地址
         */
        public static String floatWindowStatUrl() {
            Uri.Builder builder = Uri.parse(host + "/statistic/stateful/floatwindow/activity").buildUpon();
            UrlParams.appendParams(builder);
            return builder.build().toString();
        }

        /**
         * 配置地址
         */
        public static String configUrl() {
            return sdkBase + "/config";
        }

        /**
         * 易信认证URL
         */
        public static String certificationUrl(String yxAccount, String gameId) {
            // certificationBaseUrl ends in "?openid=", so yxAccount becomes the openid value.
            // gameId and a fixed frame-size parameter follow it.
            return certificationBaseUrl()
                    + yxAccount
                    + "&gameId=" + gameId
                    + "&sdkFrameSize=300x400_500x300";
        }

        /**
         * 服务器时间地址
         */
        public static String serverTimeUrl() {
            return apiBase + "/sdk/new/time";
        }

        /**
         * 消息推送打点地址
         */
        public static String msgClickUrl() {
            return sdkBase + "/msgClick";
        }

        /**
         * 游戏认证地址
         */
        public static String certificationBaseUrl() {
            return host + "/user-certification2?openid=";
        }

        public static String oauthCallbackUrl() {
            // Built from the current scheme on each call rather than from serverHost.
            return UrlScheme.getScheme() + "open.yixin.im/resource/oauth2_callback.html";
        }

        /**
         * 获取accessToken地址
         */
        public static String accessTokenUrl(String code, boolean refresh) {
            // refresh selects grantType=refresh_token, otherwise authorization_code. In both cases
            // the single code value goes in the code parameter.
            return new StringBuilder()
                    .append(sdkBase)
                    .append("/yun/oauth2/access_token?code=")
                    .append(code)
                    .append("&grantType=")
                    .append(refresh ? "refresh_token" : "authorization_code").toString();
        }

        /**
         * code fills the refresh_token parameter when refresh is true, and the code parameter
         * otherwise. Example: refresh false, clientId "a", clientSecret "b", code "c" gives the
         * scheme and open platform address followed by
         * "/oauth/token?client_id=a&client_secret=b&grant_type=authorization_code&code=c".
         */
        public static String oauthTokenUrl(boolean refresh, String clientId, String clientSecret, String code) {
            StringBuilder builder = new StringBuilder()
                    .append(UrlScheme.getScheme())
                    .append("open.yixin.im/oauth/token?client_id=")
                    .append(clientId)
                    .append("&client_secret=")
                    .append(clientSecret)
                    .append("&");
            if (refresh) {
                builder.append("grant_type=refresh_token&refresh_token=");
            } else {
                builder.append("grant_type=authorization_code&code=");
            }
            builder.append(code);
            return builder.toString();
        }

        public static String inviteCodeUrl(String code) {
            return sdkBase + "/my/add/user/client/invite/code?code=" + code;
        }

        public static String inviteInfoUrl() {
            return sdkBase + "/my/user/invite/code/info";
        }

        /**
         * 检查游戏升级地址
         */
        public static String gameInfoUrl() {
            return apiBase + "/game/info";
        }

        /**
         * 获取模块地址
         */
        public static String moduleUrl() {
            return sdkBase + "/module";
        }

        /**
         * 获取登录方式地址
         */
        public static String loginModeUrl() {
            return sdkBase + "/appLoginMode";
        }

        public static String dialogMessageUrl() {
            return sdkBase + "/dialog/message/list";
        }

        public static String userAttributeUrl(String account, String urlAccountType) {
            // account fills the usr_account parameter, and urlAccountType fills urs_account_type.
            return apiBase + "/user/info/attribute?usr_account=" + account + "&urs_account_type=" + urlAccountType;
        }
    }

}
