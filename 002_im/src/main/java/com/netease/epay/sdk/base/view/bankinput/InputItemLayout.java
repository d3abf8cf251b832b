/*
 * One row of a card form, wrapping a single full-width EditText. InputLayout builds it without
 * attributes and sets its hint and content, and bindButton hands the field to an
 * EditBindButtonUtil so the form's button tracks it.
 */
package com.netease.epay.sdk.base.view.bankinput;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.util.EditBindButtonUtil;

/**
 * One input row of a card form.
 */
public class InputItemLayout extends LinearLayout {
    private final EditText editText;

    public InputItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        if (attrs != null) {
            // When the row is inflated from XML, android:hint is read here, and the typed array is
            // recycled after use.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
            editText.setHint(a.getText(0));
            a.recycle();
        }
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public void setContent(String content) {
        editText.setText(content);
    }

    public String getContent() {
        // The text is trimmed, so surrounding spaces never reach the request.
        return editText.getText().toString().trim();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void bindButton(EditBindButtonUtil util) {
        util.addEditText(editText);
    }
}
