/*
 * Converts sp to pixels with the screen's scaled density.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;

public class DisplayUtils {

    private DisplayUtils() {
    }

    public static int sp2px(Context context, float spValue) {
        // Adding 0.5 before truncation rounds the result: 15sp at a density of 1.5 is 22.5, giving
        // 23.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
