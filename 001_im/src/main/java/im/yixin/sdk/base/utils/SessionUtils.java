/*
 * Keeps the user's account, session, payment-channel settings, ad data, device id and profile
 * fields as key/value pairs through PreferUtils. Each value has a static put/get pair that share
 * one key string. Each getter passes an explicit default, so an unset string field reads as "".
 * The exceptions are channel id, device id, official URL and hasPayPwd, which have their own
 * fallbacks. Flags stored as strings ("realFlag", "hasPayPwd") count as true only for the exact
 * value "1". Login state is not stored separately: it is derived from whether the session string
 * is empty.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 保存用户的账号、密码、登陆状态、手机号等信息
 *
 */
public class SessionUtils {

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private SessionUtils() {

    }

    /**
     * 存储用户账号
     *
     * @param userAccount user_account
     */
    public static void putUserAccount(String userAccount) {
        PreferUtils.put("userAccount", userAccount);
    }

    /**
     * 获取用户账号
     *
     * @return user_account
     */
    public static String getUserAccount() {
        return PreferUtils.getString("userAccount", "");
    }

    /**
     * 存储用户的手机号
     *
     * @param userMobile user_mobile
     */
    public static void putMobile(String userMobile) {
        PreferUtils.put("mobile", userMobile);
    }

    /**
     * 获取用户手机号
     *
     * @return user_mobile
     */
    public static String getMobile() {
        return PreferUtils.getString("mobile", "");
    }


    /**
     * 是否提示绑定手机号
     */
    public static void putBindMobileTip(boolean ok) {
        PreferUtils.put("isOrNotTip", ok);
    }

    /**
     * Defaults to true, so the bind-mobile tip counts as wanted until putBindMobileTip(false) has
     * been stored.
     */
    public static boolean getBindMobileTip() {
        return PreferUtils.getBoolean("isOrNotTip", true);
    }

    /**
     * 存储用户的登陆密码
     *
     * @param loginPassword login_password
     */
    public static void putLoginPassword(String loginPassword) {
        PreferUtils.put("loginPassword", loginPassword);
    }

    /**
     * 获取用户的登陆密码
     *
     * @return password
     */
    public static String getLoginPassword() {
        return PreferUtils.getString("loginPassword", "");
    }

    /**
     * 存储实名认证
     *
     * @param realFlag 1表示已实名认证
     */
    public static void putRealFlag(String realFlag) {
        PreferUtils.put("realFlag", realFlag);
    }

    /**
     * 获取用户是否是实名认证
     */
    public static boolean isRealFlag() {
        String realFlag = PreferUtils.getString("realFlag", "");
        // TextUtils.equals compares content, so any value other than "1" reads as not verified,
        // including "" when nothing was stored and "0".
        return TextUtils.equals(realFlag, "1");
    }


    /**
     * 存储是否自动登陆
     *
     * @param automaticLogin
     */
    public static void putAutomaticLogin(boolean automaticLogin) {
        PreferUtils.put("automaticLogin", automaticLogin);
    }

    /**
     * 取出是否是自动登陆
     */
    public static boolean getAutomaticLogin() {
        // Defaults to true: until false is stored, automatic login is treated as enabled.
        return PreferUtils.getBoolean("automaticLogin", true);
    }

    /**
     * 存储session
     *
     * @param session
     */
    public static void putSession(String session) {
        PreferUtils.put("session", session);
    }

    /**
     * 取出session
     */
    public static String getSession() {
        return PreferUtils.getString("session", "");
    }

    /**
     * 保存对应的支付渠道的partner
     *
     * @param partner
     */
    public static void putAliPartner(String partner) {
        PreferUtils.put("aliPartner", partner);
    }

    /**
     * 取出对应的支付渠道的partner
     */
    public static String getAliPartner() {
        return PreferUtils.getString("aliPartner", "");
    }

    /**
     * 保存对应的支付渠道的seller
     *
     * @param seller
     */
    public static void putAliSeller(String seller) {
        PreferUtils.put("aliSeller", seller);
    }

    /**
     * 取出对应的支付渠道的seller
     */
    public static String getAliSeller() {
        return PreferUtils.getString("aliSeller", "");
    }

    /**
     * 保存对应的支付渠道的rsaPrivate
     *
     * @param rsaPrivate
     */
    public static void putAliRsaPrivate(String rsaPrivate) {
        PreferUtils.put("aliRsaPrivate", rsaPrivate);
    }

    /**
     * 取出对应的支付渠道的rsaPrivate
     */
    public static String getAliRsaPrivate() {
        return PreferUtils.getString("aliRsaPrivate", "");
    }

    /**
     * 清理session
     */
    public static void clearSession() {
        // Writes "" rather than removing the key, and "" is exactly what isLogin treats as logged
        // out. Account, password and the other fields are left in place.
        PreferUtils.put("session", "");
    }

    /**
     * 是否已登录（session不为空）
     */
    public static boolean isLogin() {
        // A session that was never stored comes back as the "" default, so this reads false until
        // putSession stores a non-empty value.
        return !TextUtils.equals(getSession(), "");
    }

    /**
     * 保存渠道id
     *
     * @param channleId
     */
    public static void putChannleId(String channleId) {
        // Written under the key "channelId", the same key getChannelId reads.
        PreferUtils.put("channelId", channleId);
    }

    /**
     * 获取渠道id
     *
     * @return channleId
     */
    public static String getChannelId(Context context) {
        // The default argument is evaluated on every call, even when a channel id is stored, so
        // getMetaData runs each time and can show its toast. With no stored value the result is
        // the YIXIN_APPID meta-data plus "_1_1". For example, meta-data 1001 gives "1001_1_1", and
        // missing meta-data (getMetaData returns "1") gives "1_1_1".
        return PreferUtils.getString("channelId", String.format("%s_%s_%s", SystemUtils.getMetaData("YIXIN_APPID", context), "1", "1"));
    }

    /**
     * 保存是否已设置支付密码
     */
    public static void putHasPayPwd(String hasPayPwd) {

        PreferUtils.put("hasPayPwd", hasPayPwd);

    }

    public static boolean getHasPayPwd() {

        // Default "0" makes an unset value read false; only the exact string "1" reads true.
        return TextUtils.equals("1", PreferUtils.getString("hasPayPwd", "0"));

    }

    public static void putDeviceId(String deviceId) {

        PreferUtils.put("deviceId", deviceId);

    }

    public static String getDeviceId() {

        // "1" marks a device id that was never assigned. SystemUtils.getImei replaces it with a
        // millisecond timestamp when the phone-state permission is missing.
        return PreferUtils.getString("deviceId", "1");

    }

    public static void putOfficialUrl(String url) {

        PreferUtils.put("officialUrl", url);

    }

    public static String getOfficialUrl() {

        return PreferUtils.getString("officialUrl", "http://portal.example/");

    }

    public static void putAppDownloadUrl(String url) {

        PreferUtils.put("appDownloadUrl", url);

    }

    public static String getAppDownloadUrl() {

        return PreferUtils.getString("appDownloadUrl", "");

    }


    public static void putUsernameRegistFlag(boolean flag) {

        PreferUtils.put("usernameRegistFlag", flag);

    }

    public static boolean getUsernameRegistFlag() {

        // Defaults to false when never stored.
        return PreferUtils.getBoolean("usernameRegistFlag", false);

    }

    public static void putAdImg(String url) {

        PreferUtils.put("adImg", url);

    }

    public static String getAdImg() {

        return PreferUtils.getString("adImg", "");

    }

    public static void putAdFlag(String flag) {

        PreferUtils.put("adFlag", flag);

    }

    public static String getAdFlag() {

        return PreferUtils.getString("adFlag", "");

    }

    public static void putAdInfo(String info) {

        PreferUtils.put("adInfo", info);

    }

    public static String getAdInfo() {

        return PreferUtils.getString("adInfo", "");

    }

    public static void putForceRealName(boolean flag) {

        PreferUtils.put("forceRealName", flag);

    }

    public static boolean getForceRealName() {

        // Defaults to false, so real-name verification is not forced until true is stored.
        return PreferUtils.getBoolean("forceRealName", false);

    }

    public static void putUserId(String userId) {

        PreferUtils.put("userId", userId);

    }

    public static String getUserId() {

        return PreferUtils.getString("userId", "");

    }

    public static void putAge(int age) {

        PreferUtils.put("age", age);

    }

    public static int getAge() {

        // Returns 0 when no age has been stored.
        return PreferUtils.getInt("age", 0);

    }

    public static void putLoginData(String data) {

        PreferUtils.put("loginData", data);

    }

    public static String getLoginData() {

        return PreferUtils.getString("loginData", "");

    }

    public static void putBirthday(String birthday) {

        // Keeps only the eight characters at indices 6 to 13. For example, "ABCDEF19900101XYZW"
        // stores "19900101". Input shorter than 14 characters throws
        // StringIndexOutOfBoundsException and null throws NullPointerException, and in both cases
        // nothing is stored.
        PreferUtils.put("birthday", birthday.substring(6, 14));

    }

    public static String getBirthday() {

        return PreferUtils.getString("birthday", "");

    }

    public static void putRealName(String realName) {

        PreferUtils.put("realName", realName);

    }

    public static String getRealName() {

        return PreferUtils.getString("realName", "");

    }
}
