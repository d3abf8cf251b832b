/*
 * Fills the confirm page from the cached OrderDto, the masked order and pay account ids, and the
 * switch-account note. Its actions are routed to ChangeAccountPayActivity. onCreate caches
 * orderDto, then onCreateView binds every view and calls populateViews, which needs both. The
 * change-account text becomes a link only for gate orders.
 */
package com.netease.epay.sdk.pay.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.model.SwitchAccountOrderDetail;

/**
 * Shows the order from PayData.switchAccountOrderDetail and the chosen PayData.selectedAccount.
 * Closing aborts the payment and confirming starts the gate order check.
 */
public class OrderConfirmFragment extends SdkFragment {

    private SwitchAccountOrderDetail.OrderDto orderDto;
    private FragmentTitleBar titleBar;
    private TextView merchantText;
    private TextView moneyText;
    private TextView goodsNameText;
    private TextView orderedAccountText;
    private TextView payAccountText;
    private TextView changeAccountText;
    private Button confirmButton;

    private void populateViews() {
        // The right-side title text is hidden, so only the close action remains in the title bar.
        titleBar.getRightText().hide();
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChangeAccountPayActivity)getActivity()).abortPay();
            }
        });

        String merchantName = orderDto.payeeNameNote;
        // Names longer than 11 characters are cut to 11 and get an ellipsis. Example: a
        // 14-character name becomes its first 11 characters plus "…".
        if (merchantName.length() > 11) {
            merchantName = merchantName.substring(0, 11) + "…";
        }
        merchantText.setText(getString(R.string.epaysdk_pay_merchant_format, merchantName));
        // The amount string is shown unchanged after a yuan sign, with no number formatting.
        moneyText.setText(String.format("￥%s", orderDto.orderAmount));
        goodsNameText.setText(orderDto.goodsName);
        orderedAccountText.setText(PayData.switchAccountOrderDetail.maskedOrderAccountId);
        // PayData.selectedAccount must already be set before the view is created.
        payAccountText.setText(PayData.selectedAccount.maskedPayAccountId);
        // Gate orders show the note as a 15sp blue link that opens the account chooser. Other
        // orders show it as a 12sp grey note with its click listener cleared. The flag is read
        // from PayData, not from the cached orderDto.
        if (PayData.switchAccountOrderDetail.orderDto.isGateOrder) {
            changeAccountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            changeAccountText.setTextColor(Color.parseColor("#006cff"));
            changeAccountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChangeAccountPayActivity)getActivity()).chooseAccount(OrderConfirmFragment.this);
                }
            });
        } else {
            changeAccountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            changeAccountText.setTextColor(Color.parseColor("#999999"));
            changeAccountText.setOnClickListener(null);
        }
        changeAccountText.setText(PayData.switchAccountOrderDetail.switchPayNote);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChangeAccountPayActivity)getActivity()).checkGateOrder(OrderConfirmFragment.this);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation, so PayData.switchAccountOrderDetail must already be set when this
        // fragment is created.
        orderDto = PayData.switchAccountOrderDetail.orderDto;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with the container for layout params but not attached; the fragment manager
        // adds the returned view.
        View v = inflater.inflate(R.layout.epaysdk_frag_order_confirm, container, false);
        titleBar = (FragmentTitleBar) v.findViewById(R.id.ftb);
        merchantText = (TextView) v.findViewById(R.id.tvMerchant);
        moneyText = (TextView) v.findViewById(R.id.tvMoney);
        goodsNameText = (TextView) v.findViewById(R.id.tvGoodsName);
        orderedAccountText = (TextView) v.findViewById(R.id.tvOrderedAccount);
        payAccountText = (TextView) v.findViewById(R.id.tvPayAccount);
        changeAccountText = (TextView) v.findViewById(R.id.tvChangeAccount);
        confirmButton = (Button) v.findViewById(R.id.btnConfirm);
        // Runs after every findViewById, since populateViews writes to all of these fields.
        populateViews();
        return v;
    }
}
