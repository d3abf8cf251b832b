package com.netease.epay.sdk.pay.ui;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ErrorCode;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayConstants;
import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A cashier page that pays the order by answering a challenge (password, SMS code...): the
 * answer goes to the wallet server with the order, and the server's verdict ends the pay flow;
 * a wrong answer only clears the input.
 */
public abstract class PayBaseFragment extends BasePayFragment implements View.OnClickListener {
    /** The server's code for a wrong password or code: the user may try again. */
    public static final String CHALLENGE_ERROR = "060001";
    /** 1: the cashier's last page, closing it leaves the cashier; 0: closing it goes back to the pay methods. */
    protected int pageMode;

    /** The amount, the chosen pay method (click: choose another) and the close button. */
    protected void initView(View root) {
        TextView amount = root.findViewById(R.id.tvAmount);
        amount.setText("¥" + PayConstants.getNewDiscountAmount(false).toPlainString());
        TextView payMethod = root.findViewById(R.id.tvPayMethod);
        payMethod.setText(PayData.selectedPayMethod == null ? null : PayData.selectedPayMethod.getTitle());
        payMethod.setOnClickListener(this);
        root.findViewById(R.id.tvClose).setOnClickListener(this);
    }

    /** The confirm page (epaysdk_frag_pay_confirm) with its input and "get code" button shown or not. */
    protected View inflateConfirmPage(LayoutInflater inflater, boolean withInput, boolean withSendSms) {
        View root = inflater.inflate(R.layout.epaysdk_frag_pay_confirm, null);
        initView(root);
        root.findViewById(R.id.et_pay_input).setVisibility(withInput ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.btnSendSms).setVisibility(withSendSms ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.btnSendSms).setOnClickListener(this);
        root.findViewById(R.id.btnPay).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvClose) {
            dismissAllowingStateLoss();
            if (pageMode == 1 && getActivity() instanceof PayingActivity) {
                ((PayingActivity) getActivity()).abortPay();
            } else {
                ChoosePayMethodFragment.show(getActivity());
            }
        } else if (v.getId() == R.id.tvPayMethod) {
            dismissAllowingStateLoss();
            ChoosePayMethodFragment.show(getActivity());
        }
    }

    public abstract void clearInput();

    public void sendChallenge(JSONObject challenge) {
        JSONObject params = new JsonBuilder().addBizType().build();
        try {
            Iterator<String> keys = challenge.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, challenge.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.startRequest("pay.htm", params, true, getActivity(), new NetCallback() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                dealPayResult(new BaseEvent("000000", null, activity));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                if (CHALLENGE_ERROR.equals(response.retcode)) {
                    ToastUtil.show(getActivity(), response.retdesc);
                    clearInput();
                } else {
                    dealPayResult(new BaseEvent(response, getActivity()));
                }
                return true;
            }
        });
    }

    private void dealPayResult(BaseEvent event) {
        BaseController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(event);
        } else {
            ExitUtil.failCallback(ErrorCode.CUSTOM_CODE.SDK_ERROR.getCode(), ErrorCode.CUSTOM_CODE.SDK_ERROR.getMsg());
        }
    }
}
