/*
 * Subtracts doubles in decimal arithmetic.
 */
package im.yixin.sdk.base.utils;

import java.math.BigDecimal;

public class BigDecimalUtil {

    private BigDecimalUtil() {
    }

    /**
     * a - b - c，按十进制计算避免浮点误差。
     */
    public static double sub(double a, double b, double c) {
        // valueOf uses each double's shortest text, so 0.3 - 0.1 - 0.1 gives 0.1 rather than
        // 0.09999999999999998.
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).subtract(BigDecimal.valueOf(c)).doubleValue();
    }
}
