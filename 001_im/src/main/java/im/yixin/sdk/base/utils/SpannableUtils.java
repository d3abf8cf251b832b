/*
 * Wraps a string in a SpannableString with one size or color span over the half-open range from
 * start to end.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 给文字的 [start, end) 一段设置字号或颜色。
 */
public class SpannableUtils {

    private SpannableUtils() {
    }

    public static SpannableString spannableTextSize(String text, int start, int end, int size, boolean dip) {
        SpannableString spannable = new SpannableString(text);
        // With dip true, size is read in density-independent pixels, otherwise in raw pixels; a
        // start or end outside the text makes setSpan throw.
        spannable.setSpan(new AbsoluteSizeSpan(size, dip), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static SpannableString spannableTextColor(Context context, String text, int start, int end, int colorId) {
        SpannableString spannable = new SpannableString(text);
        // colorId is a resource id that is resolved to a color value here, not a color value
        // itself.
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
