/*
 * Builds a pay-choice row by inflating a layout into this FrameLayout: icon, title, message,
 * right-side label and arrow. The enabled state swaps the arrow for the message and dims the icon
 * and label. showLabel measures the label and reserves its width plus 10dp as the title's right
 * margin so the two never overlap. resetLabelMargin hides the label and removes that margin.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.pay.R;

public class PayChoiceItemView extends FrameLayout {
    private ImageView arrowImage;
    private View divider;
    private ImageView iconImage;
    private TextView labelText;
    private TextView titleText;
    private TextView messageText;

    /**
     * Uses defStyle 0 and starts with the label hidden. Callers that need a label call showLabel
     * afterwards.
     */
    public PayChoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_view_pay_choose_item, this);
        bindViews();
        hideLabel();
    }

    private void hideLabel() {
        labelText.setVisibility(GONE);
    }

    private void bindViews() {
        arrowImage = (ImageView) UiUtil.findById(this, R.id.ivArrow);
        divider = UiUtil.findById(this, R.id.vDivider);
        iconImage = (ImageView) UiUtil.findById(this, R.id.ivIcon);
        titleText = (TextView) UiUtil.findById(this, R.id.tvTitle);
        messageText = (TextView) UiUtil.findById(this, R.id.tvMessage);
        labelText = (TextView) UiUtil.findById(this, R.id.tvLabel);
    }

    public void resetLabelMargin() {
        labelText.setVisibility(GONE);
        ViewGroup.LayoutParams tlp = titleText.getLayoutParams();
        // LayoutParams here is FrameLayout's nested class, so the margin changes only when the
        // title's params are of that kind. setLayoutParams is still called to request a new
        // layout.
        if (tlp instanceof LayoutParams) {
            ((LayoutParams) tlp).rightMargin = 0;
        }
        titleText.setLayoutParams(tlp);
    }

    public void showLabel(CharSequence text) {
        labelText.setVisibility(VISIBLE);
        labelText.setText(text);
        // An UNSPECIFIED measure gives the label's natural width. Example: a 40px label at density
        // 2 adds 20px for the 10dp gap, so the title's right margin is 60px.
        labelText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // keep the title clear of the label on the right
        int labelWidth = labelText.getMeasuredWidth()+UiUtil.dp2px(getContext(), 10);
        ViewGroup.LayoutParams tlp = titleText.getLayoutParams();
        if (tlp instanceof LayoutParams) {
            ((LayoutParams) tlp).rightMargin = labelWidth;
        }
        titleText.setLayoutParams(tlp);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleText.setEnabled(enabled);
        if (enabled) {
            // ImageView's int alpha runs 0 to 255. The disabled value 110 is 110/255 ≈ 0.4314, the
            // same fraction applied to the label.
            iconImage.setAlpha(255);
            labelText.setAlpha(1.f);
            messageText.setVisibility(GONE);
            arrowImage.setVisibility(VISIBLE);
        } else {
            labelText.setAlpha(0.43137255f);
            iconImage.setAlpha(110);

            arrowImage.setVisibility(GONE);
            messageText.setVisibility(VISIBLE);
        }
    }

    public void setImageResource(int resId) {
        // Resource id 0 hides the icon instead of setting an image.
        if (resId == 0) {
            iconImage.setVisibility(GONE);
        } else  {
            iconImage.setVisibility(VISIBLE);
            iconImage.setImageResource(resId);
        }
    }

    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    public void setTitle(CharSequence text) {
        titleText.setText(text);
    }
}
