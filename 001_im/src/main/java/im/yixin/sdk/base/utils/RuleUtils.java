/*
 * Validates player input and reports the first failed rule by throwing a plain Exception whose
 * message is the text to show. The checks are independent static methods, so callers chain them in
 * the order they want messages to appear. checkAllNumber, checkAllSame and checkPwdLength call
 * methods on their argument and so assume it is not null.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 输入规则检查，不符合时抛出异常，异常信息提示给玩家。
 */
public class RuleUtils {

    private static final int[] CARD_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CARD_CHECK_CODE = "10X98765432";

    private RuleUtils() {
    }

    public static void checkEmpty(String value, String msg) throws Exception {
        if (TextUtils.isEmpty(value)) {
            throw new Exception(msg);
        }
    }

    public static void checkUsername(String username) throws Exception {
        checkEmpty(username, "账号不能为空");
        // matches needs the whole string to fit, so 'abc_12' passes while 'abc 12' or a
        // 21-character name fails.
        if (!username.matches("[A-Za-z0-9_]{6,20}")) {
            throw new Exception("账号为6-20位字母、数字或下划线");
        }
    }

    public static void checkAllNumber(String value) throws Exception {
        checkAllNumber(value, "密码不能为纯数字");
    }

    public static void checkAllNumber(String value, String msg) throws Exception {
        if (value.matches("[0-9]+")) {
            throw new Exception(msg);
        }
    }

    public static void checkAllSame(String pwd) throws Exception {
        // The backreference matches only two or more copies of one character: 'aaaa' is rejected,
        // 'aab' passes, and a single character passes here.
        if (pwd.matches("(.)\\1+")) {
            throw new Exception("密码不能为相同的字符");
        }
    }

    public static void checkPwdLength(String pwd) throws Exception {
        if (pwd.length() < 6 || pwd.length() > 20) {
            throw new Exception("密码长度为6-20位");
        }
    }

    public static void checkPwdIsEqual(String pwd, String confirm) throws Exception {
        if (!TextUtils.equals(pwd, confirm)) {
            throw new Exception("两次输入的密码不一致");
        }
    }

    /**
     * 18位身份证号：前17位数字，出生日期有效，最后一位为校验码。
     */
    public static void checkUserCardRegex(String card) throws Exception {
        // The regex fixes the length at 18, so the later substring and charAt calls cannot go out
        // of range.
        if (card == null || !card.matches("[0-9]{17}[0-9Xx]")) {
            throw new Exception("请输入正确的身份证号码");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as month 13 or day 32 instead of rolling
        // them into the next month or year.
        format.setLenient(false);
        try {
            format.parse(card.substring(6, 14));
        } catch (ParseException e) {
            throw new Exception("请输入正确的身份证号码");
        }
        // Weighted sum of the first 17 digits; the remainder mod 11 picks the expected last
        // character, e.g. remainder 0 gives '1', 2 gives 'X', 10 gives '2'.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * CARD_WEIGHT[i];
        }
        // Upper-casing lets a trailing lower-case x count as X.
        if (Character.toUpperCase(card.charAt(17)) != CARD_CHECK_CODE.charAt(sum % 11)) {
            throw new Exception("请输入正确的身份证号码");
        }
    }

    /**
     * 是否安装了微信。
     */
    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package for an exact package-name match, so the cost grows with
        // the number of installed apps.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if ("com.tencent.mm".equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }
}
