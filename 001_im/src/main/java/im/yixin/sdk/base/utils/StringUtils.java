/*
 * Trims trailing zeros after a decimal point, then a bare point: '10.00' becomes '10'; '100' has
 * no point and keeps its zeros.
 */
package im.yixin.sdk.base.utils;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * 去掉小数末尾的0和小数点，如 "10.50" -> "10.5"，"10.0" -> "10"。
     */
    public static String subZeroAndDot(String number) {
        if (number.indexOf('.') > 0) {
            number = number.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return number;
    }
}
