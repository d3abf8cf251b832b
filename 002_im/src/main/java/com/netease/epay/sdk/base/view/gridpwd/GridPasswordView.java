/*
 * A numeric, masked EditText capped at six characters by a length filter. After every text change
 * it tells the listener whether all six digits are present and passes the current text.
 * showKeyBoard focuses it and asks for the soft keyboard.
 */
package com.netease.epay.sdk.base.view.gridpwd;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Input of the six-digit short pay password, shown masked; tells its listener on each change.
 */
public class GridPasswordView extends EditText {
    public static final int PASSWORD_LENGTH = 6;
    /**
     * Null until set; changes made before then are not reported.
     */
    private EpaySdkPasswordChangedListener listener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // complete is true only at exactly six characters: "12345" gives false,
                    // "123456" gives true. clearPassword reports false with an empty string.
                    listener.onPwdChanged(s.length() == PASSWORD_LENGTH, s.toString());
                }
            }
        });
    }

    public void setOnPasswordChangedListener(EpaySdkPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void showKeyBoard() {
        // Focus comes first, since the input method shows only for the focused view.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void clearPassword() {
        setText("");
    }

    /** After a rotation the keyboard is shown again in portrait only. */
    public void screenOrientationChange() {
        // In landscape the keyboard is not reopened.
        if (getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            showKeyBoard();
        }
    }
}
