/*
 * Card-number entry screen of the add-card flow. onCreate reads an AddCardConfig from the hosting
 * activity and picks the presenter that handles the number: UpgradeCheckPresenter for config type
 * 4, AddCardBasePresenter for any other type. Without a config it reports an SDK error to the card
 * controller and leaves the presenter null. initViews fills the title, tips and inputs from the
 * config, and the next button hands the typed number to the presenter. The presenter can call back
 * into the public setters for name, number, hint, supported banks and button state. Entry, back
 * and next clicks are tracked as analytics events.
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
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.SupportCardTypeObj;
import com.netease.epay.sdk.base.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.util.ErrorCode;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.addcard.AddCardBasePresenter;
import com.netease.epay.sdk.card.addcard.UpgradeCheckPresenter;
import com.netease.epay.sdk.card.callback.AddCardErrorCallback;
import com.netease.epay.sdk.card.model.AddCardConfig;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 新增银行卡的1：卡号输入界面；
 */
public class AddCardNumFragment extends FullSdkFragment implements View.OnClickListener {

    private InputItemLayout cardInput;
    private InputItemLayout nameInput;

    Button nextButton;
    /**
     * Presenter chosen in onCreate; it stays null when no config was available.
     */
    private CardNumCallback callback;
    TextView supportBankTip;
    TextView supportBankInfos;

    private View rootView;
    /**
     * Set once in onCreate and stays null when the host does not provide one.
     */
    private AddCardConfig config = null;

    /**
     * Every event carries the addCard/inputCardNum labels plus a bizType taken from whether the
     * controller is in forgot-password mode.
     */
    private void trackCardEvent(String type) {
        Map<String, String> data = new HashMap<>();
        data.put("bizType", JsonBuilder.getRequestBizTypeJsonValue(AddOrVerifyCardController.getInstance().isForgetPwd()));
        DATrackUtil.trackEvent(type, "addCard", "inputCardNum", data);
    }

    @Override
    protected void back(View v) {
        trackCardEvent("backButtonClicked");
        super.back(v);
    }

    /**
     * Contract the presenter fulfils: it receives the submitted number, sets the next button's
     * enabled state, and is released in onDestroy.
     */
    public interface CardNumCallback {
        void submitCardNum(String cardNum);

        void setNextButtonEnabled(boolean bool);

        void release();
    }

    /**
     * Needs initViews to have run, since nameInput is assigned there; a null or empty name hides
     * the row.
     */
    public void setUserName(String name) {
        nameInput.setVisibility(!TextUtils.isEmpty(name) ? View.VISIBLE : View.GONE);
        nameInput.setContent(name);
    }

    /**
     * The null check covers calls made before the view exists or after initViews returned early
     * for a missing config.
     */
    public void setCardNumber(String cardNumber) {
        if (cardInput != null) {
            cardInput.getEditText().setText(cardNumber);
        }
    }

    public void showCardInputKeyboard() {
        if (cardInput != null) {
            LogicUtil.showSoftInput(cardInput.getEditText());
        }
    }

    /**
     * Unlike setCardNumber, this assumes cardInput is already bound.
     */
    public void setCardHint(String hint) {
        cardInput.setHint(hint);
    }

    /**
     * Tapping the link in the short bank list opens ChooseCardBankFragment in show mode for
     * bankName, but only when the host is a FragmentLayoutActivity; any other host ignores the
     * tap.
     */
    public void showSupportBanks(ArrayList<SupportCardTypeObj> supportBankList, final String bankName) {

        UiUtil.makeSupportBanksShortDisplay(supportBankList, supportBankInfos, supportBankTip, new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_link)) {
            @Override
            public void onClick(View widget) {
                if (getActivity() instanceof FragmentLayoutActivity) {
                    ChooseCardBankFragment fragment = ChooseCardBankFragment.getInstance_ShowMode(bankName);
                    ((FragmentLayoutActivity) getActivity()).setContentFragment(fragment);
                }
            }
        });
    }


    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackCardEvent("enter");
        FragmentActivity fragmentActivity = getActivity();
        // A config comes only from a host implementing AddCardConfigProvider; any other host
        // leaves it null and takes the error branch below.
        if (fragmentActivity != null && fragmentActivity instanceof AddCardConfigProvider) {
            config = ((AddCardConfigProvider) fragmentActivity).getAddCardConfig();
        }
        if (config != null) {
            // type 4: upgrade check before adding the card
            if (config.type == 4) {
                callback = new UpgradeCheckPresenter(this);
            } else {
                callback = new AddCardBasePresenter(this);
            }
        } else {
            // Without a config the screen cannot be set up, so the card controller, if registered,
            // receives an SDK_ERROR callback and no presenter is created.
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null) {
                controller.handleEvent(new AddCardErrorCallback(ErrorCode.CUSTOM_CODE.SDK_ERROR, getActivity()));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        rootView = inflater.inflate(R.layout.epaysdk_actv_addcard_num, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter exists only when a config was found, so the null check is needed before
        // releasing it.
        if (callback != null) {
            callback.release();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        initViews();
        if (callback != null) {
            // callback is non-null only when onCreate found a config, so the value here is
            // config.isShowNameFirstPage: true enables the button at once, false starts it
            // disabled.
            callback.setNextButtonEnabled(config == null || config.isShowNameFirstPage ? true : false);
        }
    }

    public void initViews() {

        // A missing config skips all view setup, so nextButton, the inputs and the bank tip views
        // stay unassigned and no click listener is set.
        if (config == null) {
            return;
        }

        ActivityTitleBar rll_pwd_title = (ActivityTitleBar) rootView.findViewById(R.id.atb);

        rll_pwd_title.setTitle(config.titleFirstPage);

        TextView tv_arvn_payrealname = (TextView) findV(R.id.tv_addcardnum_top_guide);

        tv_arvn_payrealname.setText(config.tipsFirstPage);

        if (!config.isShowStepView) {
            findV(R.id.step_show_view).setVisibility(View.GONE);
        }

        nextButton = (Button) findV(R.id.btn_addcardnum_next_c);
        nextButton.setOnClickListener(this);

        // The helper wraps nextButton and is passed to cardInput.bindButton below, which ties the
        // card field to that button.
        EditBindButtonUtil bindButtonUtil = new EditBindButtonUtil(nextButton);

        nameInput = (InputItemLayout) findV(R.id.input_name);
        cardInput = (InputItemLayout) findV(R.id.input_card);
        // The name row is shown only when a user name is known and the config asks for it on this
        // page; otherwise it keeps its layout visibility.
        if (!TextUtils.isEmpty(BaseData.userName) && config.isShowNameFirstPage) {
            nameInput.setVisibility(View.VISIBLE);
            nameInput.setContent(BaseData.userName);

        }

        cardInput.bindButton(bindButtonUtil);
        supportBankTip = (TextView) findV(R.id.tv_support_bank_tip);
        supportBankInfos = (TextView) findV(R.id.tv_support_bank_infos);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_addcardnum_next_c) {
            trackCardEvent("nextButtonClicked");
            // The keyboard is hidden before handing off, whichever branch follows.
            LogicUtil.hideSoftInput(getActivity());
            if (callback != null) {
                // Disabled before submitting so a second tap cannot resubmit while the presenter
                // works; nothing in this method turns it back on.
                nextButton.setEnabled(false);
                callback.submitCardNum(cardInput.getContent());
            } else {
                ToastUtil.show(getActivity(), "出错了");
            }
        }
    }
}
