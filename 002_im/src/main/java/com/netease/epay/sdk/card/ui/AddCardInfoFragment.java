/*
 * Runs the second step of adding a bank card: it shows the card-detail form, loads the bank's
 * pay-gate settings and passes user actions to an AddCardInfoListener. onCreate reads an
 * AddCardConfig from the host activity, picks a credit or debit presenter as the listener, and
 * registers a local receiver for bank changes. onViewCreated then binds the views and requests
 * pay-gate info for the bank id argument. That reply sets needCvv2 and the agreement list before
 * onPayGateLoaded fires, and the public refreshInputItems, setNextEnabled and getInputLayout
 * expose the form. If no config is found, an SDK error goes to the card controller instead.
 */
package com.netease.epay.sdk.card.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.CreditCardDatePickDialog;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ErrorCode;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.bankinput.InputItem;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base.view.listener.CreditDatePickListener;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.addcard.CreditCardPresenter;
import com.netease.epay.sdk.card.addcard.DebitCardPresenter;
import com.netease.epay.sdk.card.callback.AddCardErrorCallback;
import com.netease.epay.sdk.card.model.AddCardConfig;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddCardInfoFragment extends FullSdkFragment implements View.OnClickListener {
    InputLayout inputLayout;
    // 输入的信息当中，校验手机和绑定按钮的依赖关系
    public InputItemLayout phoneInputLayout;
    // 是否需要cvv2
    boolean needCvv2 = false;
    private AgreementTextView agreementTextView;
    private CheckBox agreeCheckBox;
    private TextView topTipsView;
    Button nextButton;
    /**
     * Built while nextButton is still null; initViews later attaches the real button through
     * setButton.
     */
    private EditBindButtonUtil editBindButtonUtil = new EditBindButtonUtil(nextButton);
    private AddCardInfoListener listener;
    /**
     * Stays null unless the host activity is an AddCardConfigProvider; while it is null, initViews
     * binds nothing and no listener is created.
     */
    private AddCardConfig config = null;

    /**
     * Packs the card details into the fragment arguments; of these keys, only addcard_bank_id is
     * read back in this class, in onViewCreated.
     */
    public static AddCardInfoFragment newInstance(boolean isCredit, String bankId, String cardNumber, String cardType,
                                                  String accountName, String supportBanks) {
        AddCardInfoFragment fragment = new AddCardInfoFragment();
        Bundle b = new Bundle();
        b.putBoolean("addcard_is_credit", isCredit);
        b.putString("addcard_bank_id", bankId);
        b.putString("addcard_card_number", cardNumber);
        b.putString("addcard_card_type", cardType);
        b.putString("addcard_support_banks", supportBanks);
        b.putString("addcard_account_name", accountName);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Turns the broadcast's card type, bank id and bank name extras into a SupportBanks and
     * forwards it to the listener; it is registered in onCreate only when a config exists.
     */
    BroadcastReceiver bankChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.netease.epaysdk.addcard.change.bank".equals(intent.getAction())) {
                SupportBanks supportBank = new SupportBanks();
                supportBank.cardType = intent.getStringExtra("addcard_card_type");
                supportBank.bankId = intent.getStringExtra("addcard_bank_id");
                supportBank.bankName = intent.getStringExtra("addcard_bank_name");

                if (listener != null)
                    listener.onBankChanged(supportBank);
            }
        }
    };

    /**
     * Logs under addCard/inputCardInfo, with bizType taken from the controller's forget-password
     * flag; cardType (credit or debit) comes from the listener and is added only for
     * nextButtonClicked, so that action needs a non-null listener.
     */
    private void trackEvent(String action, AddCardInfoListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("bizType", JsonBuilder.getRequestBizTypeJsonValue(AddOrVerifyCardController.getInstance().isForgetPwd()));

        if ("nextButtonClicked".equals(action)) {
            String cardTypeStr = listener.isCreditCard() ? "credit" : "debit";
            params.put("cardType", cardTypeStr);
        }
        DATrackUtil.trackEvent(action, "addCard", "inputCardInfo", params);
    }

    private void initViews() {
        // Returns before any findV call, so every view field stays null when there is no config.
        if (null == config)
            return;
        ActivityTitleBar atb = (ActivityTitleBar) rootView.findViewById(R.id.atb);
        atb.setTitle(config.titleSecondPage);
        // The step indicator is hidden unless the config asks for it.
        if (!config.isShowStepView) {
            findV(R.id.step_show_view).setVisibility(View.GONE);
        }
        topTipsView = (TextView) findV(R.id.tv_addcreditcard_top_tips);
        inputLayout = (InputLayout) findV(R.id.inputLayout);
        phoneInputLayout = (InputItemLayout) findV(R.id.input_phone);

        agreementTextView = (AgreementTextView) findV(R.id.tvAgreement);

        nextButton = (Button) findV(R.id.btn_next);
        nextButton.setOnClickListener(this);
        // Gives the util the button it was constructed without.
        editBindButtonUtil.setButton(nextButton);
        agreeCheckBox = (CheckBox) findV(R.id.cb_addcard_agree_pact);

    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }


    /**
     * A null or empty bankId skips the network call and reports loaded at once, leaving needCvv2
     * unchanged. Otherwise the controller's base request body gets a payGateInfo object holding
     * the bank id.
     */
    public void requestPayGateInfo(String bankId) {
        if (TextUtils.isEmpty(bankId)) {
            if (listener != null)
                listener.onPayGateLoaded();
        } else {
            JSONObject requestBody = AddOrVerifyCardController.getInstance().build();
            JSONObject payGateObj = new JSONObject();
            LogicUtil.jsonPut(payGateObj, "bankId", bankId);
            LogicUtil.jsonPut(requestBody, "payGateInfo", payGateObj);

            HttpClient.startRequest("get_payGate_info_by_bank.htm", requestBody, false, getActivity(), new NetCallback<BankPayGateInfo>() {
                @Override
                public void success(final FragmentActivity activity, BankPayGateInfo response) {
                    handlePayGateInfo(activity, response);
                }

                private void handlePayGateInfo(final FragmentActivity activity, BankPayGateInfo response) {
                    // needCvv2 and the agreement list are updated before onPayGateLoaded, so the
                    // listener sees the new state.
                    needCvv2 = response.payGateInfo.isNeedCvv2;
                    if (agreementTextView != null)
                        agreementTextView.setAgreementList(response.signAgreementInfos);

                    if (listener != null) {
                        listener.onPayGateLoaded();
                    }
                }

                // When the request fails, the CVV2 field is assumed to be needed, and the listener
                // is still told that loading finished so the form can be built.
                @Override
                public boolean parseFailureBySelf(NewBaseResponse response) {
                    needCvv2 = true;
                    if (listener != null) {
                        listener.onPayGateLoaded();
                    }
                    return true;
                }

            });
        }

    }

    /**
     * Lets the listener turn the button back on after onClick disables it before onNextClicked.
     */
    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    /**
     * Rebuilds the form from scratch each call. For example, a credit card with a bank id,
     * needCvv2 true and isAlwaysShowNameInputSecondPage false gives items 3, 5, 6; a debit card
     * with an empty bank id gives 3, 4, 2. It reads config without a null check, so it must run
     * only after onCreate has found one.
     */
    public void refreshInputItems(boolean isCredit, String bankId, String bankName) {
        inputLayout.clear();
        editBindButtonUtil.clearEditTexts();
        // phoneInputLayout is not one of the items added below, so after the clear its edit text
        // is bound to the button again here.
        editBindButtonUtil.addEditText(phoneInputLayout.getEditText());
        // 银行名称
        InputItem bankItem = inputLayout.createItem(3);
        // Tapping the bank row asks the listener to open bank selection; with no listener, an
        // error toast is shown instead.
        bankItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onBankSelectClicked();
                else {
                    ToastUtil.show(getActivity(), "出错了");
                    return;
                }
            }
        };
        bankItem.cacheContent = bankName;
        inputLayout.add(bankItem);

        // 持卡人姓名
        if (config.isAlwaysShowNameInputSecondPage || TextUtils.isEmpty(bankId)) {
            inputLayout.add(4);
            // 证件号码
            inputLayout.add(2);
        }
        if (isCredit) {
            // cvv2
            if (needCvv2) {
                inputLayout.add(5);
            }
            // 信用卡有效期
            InputItem inputItem = inputLayout.createItem(6);
            // The date-picker listener is attached only when an item was created.
            if (inputItem != null)
                inputItem.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CreditCardDatePickDialog.show(getActivity(), new CreditDatePickListener() {
                            @Override
                            public void onDateSet(String valid, String validForServer) {
                                inputLayout.getItem(6).setContent(valid);
                                if (null != listener) {
                                    listener.onValidDateChosen(validForServer);
                                }
                            }
                        });
                    }
                };
            inputLayout.add(inputItem);
        }

        // The tip text is replaced only once a bank name is known.
        if (!TextUtils.isEmpty(bankName) && topTipsView != null) {
            topTipsView.setText("请添加持卡人本人的银行卡");
        }
        // bindButton runs after inflate, once the item views built above exist.
        inputLayout.inflate();
        inputLayout.bindButton(editBindButtonUtil);
    }

    @Override
    protected void back(View v) {
        // The back event is tracked after the default back handling has run.
        super.back(v);
        trackEvent("backButtonClicked", listener);
    }

    @Override
    public boolean backKeyAction() {
        // An open agreement action sheet takes the back key and is dismissed; otherwise the
        // default handling applies.
        if (agreementTextView != null && agreementTextView.isActionSheetShow()) {
            agreementTextView.disMissSheet();
            return true;
        }
        return super.backKeyAction();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // Tracked before the agreement check, so clicks rejected for an unchecked box are
            // still counted.
            trackEvent("nextButtonClicked", listener);
            if (!agreeCheckBox.isChecked()) {
                ToastUtil.show(getActivity(), "请阅读并同意服务协议");
                return;
            }

            if (listener != null) {
                // Disabled before the hand-off so a second tap cannot start another submission;
                // setNextEnabled can restore it.
                nextButton.setEnabled(false);
                listener.onNextClicked();
            } else {
                ToastUtil.show(getActivity(), "出错了");
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AddCardConfigProvider) {
            config = ((AddCardConfigProvider) activity).getAddCardConfig();
        }
        if (config != null) {
            // A config.type of 4 selects the credit-card presenter; any other value selects the
            // debit one.
            listener = config.type == 4 ? new CreditCardPresenter(this): new DebitCardPresenter(this);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bankChangeReceiver,
                    new IntentFilter("com.netease.epaysdk.addcard.change.bank"));
            trackEvent("enter", listener);
        } else {
            // Without config, neither a presenter nor the receiver exists; the SDK error is
            // reported only if a card controller is registered.
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if(controller != null) {
                controller.handleEvent(new AddCardErrorCallback(ErrorCode.CUSTOM_CODE.SDK_ERROR, getActivity()));
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        return inflater.inflate(R.layout.epaysdk_actv_addcard_second, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bankChangeReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // The pay-gate request follows initViews, so the agreement view exists when the reply
        // arrives.
        if (getArguments() != null) {
            requestPayGateInfo(getArguments().getString("addcard_bank_id"));
        }
    }

    /**
     * Implemented by the credit and debit presenters created in onCreate; this fragment calls it
     * for bank changes, bank-row taps, next clicks, pay-gate loading and expiry-date choices.
     */
    public interface AddCardInfoListener {
        boolean isCreditCard();

        void onBankChanged(SupportBanks bank);

        void onBankSelectClicked();

        // 输入数据已经完成、准备进入下一步操作
        void onNextClicked();

        void onPayGateLoaded();

        void onValidDateChosen(String validForServer);
    }
}
