/*
 * Lists the order's pay methods as rows and lets the user pick one. getPayMethods gathers them
 * from PayData.homeData in a fixed order: balance, then bound cards, then online banks. Clicking a
 * usable row stores it in PayData.selectedPayMethod, closes this page and asks PayingPageLauncher
 * for the pay page. The close button ends the pay through PayingActivity.abortPay.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.model.HomeData;
import com.netease.epay.sdk.pay.paypwd.PayingPageLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay methods of the order (balance, bound cards, online banks); choosing a usable one opens
 * its pay page.
 */
public class ChoosePayMethodFragment extends BasePayFragment {

    public static void show(FragmentActivity activity) {
        LogicUtil.showFragmentInActivity(new ChoosePayMethodFragment(), activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_choose_paymethod, null);
        root.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (getActivity() instanceof PayingActivity) {
                    ((PayingActivity) getActivity()).abortPay();
                }
            }
        });
        LinearLayout list = root.findViewById(R.id.llPayMethods);
        // Rows follow getPayMethods's order; with no home data the loop adds nothing and the list
        // stays empty.
        for (final IPayChooser chooser : getPayMethods()) {
            PayChoiceItemView item = new PayChoiceItemView(getActivity(), null);
            item.setImageResource(0);
            item.setTitle(chooser.getTitle());
            item.setMessage(chooser.getDesp());
            if (chooser.getLabel() != null) {
                item.showLabel(chooser.getLabel());
            }
            // A disabled row still gets a listener below, so the handler checks isUsable again
            // itself and never stores an unusable choice.
            item.setEnabled(chooser.isUsable());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!chooser.isUsable()) {
                        return;
                    }
                    // The choice is stored before this page closes and before the launcher is
                    // called.
                    PayData.selectedPayMethod = chooser;
                    dismissAllowingStateLoss();
                    new PayingPageLauncher((PayingActivity) getActivity()).showPayPage();
                }
            });
            list.addView(item);
        }
        return root;
    }

    /**
     * Builds a new list on each call and skips null parts of the home data, so a missing balance,
     * card list or bank list just leaves those rows out. For example, a balance, two cards and no
     * ebankInfo give three entries, balance first.
     */
    private static List<IPayChooser> getPayMethods() {
        List<IPayChooser> methods = new ArrayList<>();
        HomeData data = PayData.homeData;
        if (data == null) {
            return methods;
        }
        if (data.balanceInfo != null) {
            methods.add(data.balanceInfo);
        }
        if (data.cards != null) {
            for (Card card : data.cards) {
                methods.add(card);
            }
        }
        if (data.ebankInfo != null && data.ebankInfo.ebanks != null) {
            methods.addAll(data.ebankInfo.ebanks);
        }
        return methods;
    }
}
