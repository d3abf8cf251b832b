/*
 * Long-password entry screen: the user types a password, and pressing the done button passes the
 * result of DigestUtil.getMD5 on the text to the validator the base class chose for the activity's
 * verify mode. The base onCreateView inflates the layout from getLayoutId and wires the close
 * button. This class then finds its own views, attaches the watcher that toggles a cleanup icon,
 * and may replace the tip text with the "tips" argument. The tips link routes to the
 * password-reset flow, using the host activity's callback.
 */
package com.netease.epay.sdk.psw.verifypwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;

public class LongPwdFragment extends VerifyPwdFragment implements View.OnClickListener {
    private EditText pwdInput;
    /**
     * Shows the cleanup icon at the right end of the field only while it holds text; a null or
     * empty sequence removes all compound drawables.
     */
    TextWatcher pwdWatcher = new SimpleTextWatcher() {
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (charSequence == null || charSequence.length() == 0) {
                pwdInput.setCompoundDrawables(null, null, null, null);
            } else {
                pwdInput.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.epaysdk_icon_cleanup), null);
            }
        }
    };
    private TextView tipText;
    private TextView tipsView;

    int getLayoutId() {
        return R.layout.epaysdk_frag_wlaat_check_longpwd;
    }

    /**
     * Empties the field, which through pwdWatcher also removes the cleanup icon.
     */
    public void clearInput() {
        this.pwdInput.setText("");
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btn_done) {
            // Only the digest of the full text goes to submitPassword, never the typed text, and
            // submitPassword drops it if no validator was chosen.
            submitPassword(DigestUtil.getMD5(this.pwdInput.getText().toString()));
        } else if (view.getId() == R.id.tvTips) {
            // The cast requires the host to be a VerifyPwdActivity, whose reset callback receives
            // the outcome of the resetPwd route.
            ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), ((VerifyPwdActivity) getActivity()).getResetPwdCallback());
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Must come first: the base call inflates the layout and picks the validator, so the
        // lookups below search its view.
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        Button button = (Button) onCreateView.findViewById(R.id.btn_done);
        this.tipText = (TextView) onCreateView.findViewById(R.id.tv);
        button.setText("确 定");
        button.setOnClickListener(this);
        this.pwdInput = (EditText) onCreateView.findViewById(R.id.et_paypwd_input_pwd);
        this.pwdInput.addTextChangedListener(this.pwdWatcher);
        new EditBindButtonUtil(button).addEditText(this.pwdInput);
        this.tipsView = (TextView) onCreateView.findViewById(R.id.tvTips);
        this.tipsView.setOnClickListener(this);
        // The layout's default tip stays unless a non-empty tips argument is given.
        if (getArguments().containsKey("tips")) {
            String string = getArguments().getString("tips");
            if (!TextUtils.isEmpty(string)) {
                this.tipText.setText(string);
            }
        }
        return onCreateView;
    }
}
