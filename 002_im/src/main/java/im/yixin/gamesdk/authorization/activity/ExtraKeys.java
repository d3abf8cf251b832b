/*
 * Bundle keys for step arguments; the check key holds CheckUrsAccountResult.
 */
package im.yixin.gamesdk.authorization.activity;

public class ExtraKeys {

    public static String MOBILE_KEY = "mobile";
    public static String EMAIL_KEY = "email";
    public static String CHECK_MOBILE_RESULT_KEY = "check_mobile_result";
}
