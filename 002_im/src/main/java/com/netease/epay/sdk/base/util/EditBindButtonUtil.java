/*
 * Keeps a button's enabled state in step with a set of EditTexts. Each added field gets this
 * object as its text watcher, and every add, clear, button swap or text edit reruns one check that
 * enables the button only when no bound field is empty.
 */
package com.netease.epay.sdk.base.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables a button only while every bound input holds text.
 */
public class EditBindButtonUtil implements TextWatcher {
    private Button button;
    private final List<EditText> editTexts = new ArrayList<>();

    public EditBindButtonUtil(Button button) {
        this.button = button;
    }

    public void setButton(Button button) {
        this.button = button;
        update();
    }

    public void addEditText(EditText editText) {
        editTexts.add(editText);
        editText.addTextChangedListener(this);
        update();
    }

    public void clearEditTexts() {
        for (EditText editText : editTexts) {
            editText.removeTextChangedListener(this);
        }
        editTexts.clear();
        update();
    }

    /**
     * With no bound fields the loop never runs, so the button is enabled. With two fields of which
     * one is empty, it is disabled. A null button makes the check do nothing.
     */
    private void update() {
        if (button == null) {
            return;
        }
        boolean filled = true;
        for (EditText editText : editTexts) {
            filled &= !TextUtils.isEmpty(editText.getText());
        }
        button.setEnabled(filled);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        update();
    }
}
