/*
 * Collects the SMS code for adding or verifying a card and passes it to a presenter chosen by the
 * biz mode argument. onCreate creates AddCardSmsPresenter for mode 2 or VerifyCardSmsPresenter for
 * mode 3, reads an optional AddCardConfig from the host activity and gives the presenter the
 * arguments; for any other mode it finishes the activity. onViewCreated binds the code field,
 * confirm button and help text, then calls presenter.submit() and opens the keyboard. Confirm
 * clicks send the typed code to handleSmsCode, and clearInput lets callers empty the field.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.addcard.AddCardSmsPresenter;
import com.netease.epay.sdk.card.addcard.BaseCardPresenter;
import com.netease.epay.sdk.card.addcard.VerifyCardSmsPresenter;
import com.netease.epay.sdk.card.model.AddCardConfig;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class AddCardSmsFragment extends FullSdkFragment implements View.OnClickListener {
    private EditText smsCodeInput;
    private Button confirmButton;
    BaseCardPresenter presenter = null;
    private AddCardConfig config;

    private SmsErrorTextView errorTextView;

    /**
     * Mode 2 means adding a card and mode 3 means verifying a bound one; the whole bundle is later
     * passed to presenter.restoreFromBundle.
     */
    public static AddCardSmsFragment newInstance(int mode, String bankId, String cardNumber, String phone,
                                                 String certNum, String accountName, String creditExpire, String cvv2,
                                                 String quickPayId, String smsAttach, String chargeId,
                                                 boolean mustSetPwd) {
        AddCardSmsFragment fragment = new AddCardSmsFragment();
        Bundle b = new Bundle();
        b.putInt("AddCard3SmsActivity_biz_mode", mode);
        b.putString("addcard_bank_id", bankId);
        b.putString("addcard_card_number", cardNumber);
        b.putString("addcard_phone", phone);
        b.putString("forget_pwdsms_certNum", certNum);
        b.putString("addcard_account_name", accountName);
        b.putString("addcard_creditExpire", creditExpire);
        b.putString("addcard_cvv2", cvv2);
        b.putString("addcard_quickPayId", quickPayId);
        b.putString("addcard_sms_attach", smsAttach);
        b.putString("addcard_chargeId", chargeId);
        b.putBoolean("addcardsms_must_set_pwd", mustSetPwd);
        fragment.setArguments(b);
        return fragment;
    }

    public void clearInput() {
        // smsCodeInput is bound only in onViewCreated, so this must not be called before the view
        // exists.
        smsCodeInput.setText("");
    }

    private void trackEvent(String action) {
        Map<String, String> map = new HashMap<>();
        map.put("bizType",
                JsonBuilder.getRequestBizTypeJsonValue(AddOrVerifyCardController.getInstance().isForgetPwd()));
        String moduleCode = null;
        // Maps mode 2 to addCard and mode 3 to validateBindedCard; any other mode logs with a null
        // module code.
        switch (getArguments().getInt("AddCard3SmsActivity_biz_mode", 0)) {
            case 2:
                moduleCode = "addCard";
                break;
            case 3:
                moduleCode = "validateBindedCard";
                break;
        }
        DATrackUtil.trackEvent(action, moduleCode, "inputVerificationCode", map);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            trackEvent("confirmButtonClicked");
            if (presenter != null)
                presenter.handleSmsCode(smsCodeInput.getText().toString());
            else {
                ToastUtil.show(getActivity(), "出错了");
                return;
            }
        } else if (v == errorTextView) {
            // The fragment replaced the view's click listener with itself, so the view's own
            // onClick is called explicitly to keep its behaviour.
            errorTextView.onClick(errorTextView);
            trackEvent("canNotReceiveVerificationCodeButtonClicked");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the mode check, so even an unknown mode logs enter.
        trackEvent("enter");
        switch (getArguments().getInt("AddCard3SmsActivity_biz_mode", 0)) {
            case 2:
                presenter = new AddCardSmsPresenter(this);
                break;
            case 3:
                presenter = new VerifyCardSmsPresenter(this);
                break;
            // Leaves presenter null, and onViewCreated checks for that.
            default:
                ToastUtil.show(getActivity(), "出错了");
                getActivity().finish();
                return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AddCardConfigProvider) {
            config = ((AddCardConfigProvider) activity).getAddCardConfig();
        }
        // The presenter receives the same argument bundle that newInstance built.
        presenter.restoreFromBundle(getArguments());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_actv_addcard_sms, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For an unknown mode the activity is already finishing, so the view is left unbound.
        if (presenter == null)
            return;
        ActivityTitleBar atb = (ActivityTitleBar) rootView.findViewById(R.id.atb);
        // Falls back to a fixed title when no config was found.
        atb.setTitle(config != null ? config.titleThirdPage : "填写验证码");
        smsCodeInput = (EditText) findV(R.id.et_input_sms);
        confirmButton = (Button) findV(R.id.btn_done);
        errorTextView = (SmsErrorTextView) findV(R.id.tv_receiving_sms_error);
        errorTextView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        // The controller's confirmButtonText, when non-empty, replaces the layout's button label.
        if (controller != null && !TextUtils.isEmpty(controller.confirmButtonText))
            confirmButton.setText(controller.confirmButtonText);

        // Ties the confirm button to the code field; the util is kept only as a local variable.
        EditBindButtonUtil bindButtonUtil = new EditBindButtonUtil(confirmButton);
        bindButtonUtil.addEditText(smsCodeInput);
        // This is the same view as errorTextView, found again by the same id.
        SmsErrorTextView smsErrorTextView = (SmsErrorTextView) findV(R.id.tv_receiving_sms_error);
        smsErrorTextView.setIsBankSend(true);
        smsCodeInput.requestFocus();

        if (config != null && !config.isShowStepView) {
            findV(R.id.step_show_view).setVisibility(View.GONE);
        }

        // submit is called last, once the input and buttons are bound, and the keyboard is then
        // shown on the focused code field.
        presenter.submit();
        LogicUtil.showSoftInput(smsCodeInput);

    }
}
