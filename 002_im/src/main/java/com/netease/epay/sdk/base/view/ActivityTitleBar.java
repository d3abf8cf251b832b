/*
 * A horizontal row built in code: a "返回" back text followed by the title text, which setTitle
 * fills.
 */
package com.netease.epay.sdk.base.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A page's title with a back button that acts as the back key.
 */
public class ActivityTitleBar extends LinearLayout {
    private final TextView titleText;

    public ActivityTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView backText = new TextView(context);
        backText.setText("返回");
        // These are raw pixels, not dp: a 24px gap between the back text and the title.
        backText.setPadding(0, 0, 24, 0);
        backText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can take the back press; with any other context the tap
                // does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        addView(backText);
        titleText = new TextView(context);
        addView(titleText);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
