/*
 * View helpers: dp to pixel conversion, view lookup, an orientation test, and the short
 * supported-banks line with a link to the full list.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.SupportCardTypeObj;

import java.util.List;

public class UiUtil {
    public static int dp2px(Context context, int dp) {
        // Rounds to nearest: at density 2.75, 10dp gives 27.5 + 0.5 = 28 pixels.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static View findById(View parent, int id) {
        return parent.findViewById(id);
    }

    public static boolean isLandScape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * "Supported: A, B, C ... all" with "all" a link (span); no banks hides both views.
     */
    public static void makeSupportBanksShortDisplay(List<SupportCardTypeObj> banks, TextView infos, TextView tip,
                                                    ClickableSpan span) {
        boolean none = banks == null || banks.isEmpty();
        tip.setVisibility(none ? View.GONE : View.VISIBLE);
        infos.setVisibility(none ? View.GONE : View.VISIBLE);
        if (none) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        // At most the first three bank names are joined by "、", so five banks give "A、B、C 全部银行",
        // with only the last words clickable.
        for (int i = 0; i < banks.size() && i < 3; i++) {
            text.append(i == 0 ? "" : "、").append(banks.get(i).bankName);
        }
        // start is taken after the space, so the span covers the link text alone.
        int start = text.append(" ").length();
        text.append("全部银行");
        text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infos.setText(text);
        // Without LinkMovementMethod the TextView would not pass touches to the span.
        infos.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
