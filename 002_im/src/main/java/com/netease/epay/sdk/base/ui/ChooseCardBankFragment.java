/*
 * Builds the bank list in code from the JSON in its arguments: each SupportBanks becomes a text
 * row, and the row matching the selected name gets a check mark. Only in choose mode does a click
 * broadcast the bank's card type, id and name to the add-card pages and then go back. Without a
 * list the page is a blank white view.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.model.SupportBanks;

import java.util.List;

/**
 * The banks cards can be added of. In show mode a plain list; in choose mode a click tells the
 * add-card pages (broadcast ACTION_BC_CHANGE_BANK) and goes back.
 */
public class ChooseCardBankFragment extends FullSdkFragment {
    private static final String KEY_BANKS = "banks";
    private static final String KEY_SELECTED = "selected";
    private static final String KEY_CHOOSE = "choose";

    /** Shows bankName's page of banks without choosing; no bank list comes with it (the card number page's link). */
    public static ChooseCardBankFragment getInstance_ShowMode(String bankName) {
        return newInstance(null, bankName, false);
    }

    /** Lets the user choose one of the banks (JSON list of SupportBanks). */
    public static ChooseCardBankFragment getInstance_ChooseMode(String supportBanks, String bankName) {
        return newInstance(supportBanks, bankName, true);
    }

    /**
     * Everything goes through the arguments Bundle, so a page the system recreates builds the same
     * list.
     */
    private static ChooseCardBankFragment newInstance(String supportBanks, String bankName, boolean choose) {
        ChooseCardBankFragment fragment = new ChooseCardBankFragment();
        Bundle b = new Bundle();
        b.putString(KEY_BANKS, supportBanks);
        b.putString(KEY_SELECTED, bankName);
        b.putBoolean(KEY_CHOOSE, choose);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        String json = getArguments().getString(KEY_BANKS);
        // Show mode passes no JSON, so banks stays null and the page returns the empty list.
        List<SupportBanks> banks = json == null ? null
                : new Gson().<List<SupportBanks>>fromJson(json, new TypeToken<List<SupportBanks>>() {}.getType());
        if (banks == null) {
            return list;
        }
        String selected = getArguments().getString(KEY_SELECTED);
        for (final SupportBanks bank : banks) {
            TextView row = new TextView(getActivity());
            // Padding is 32 pixels on every side, not scaled by screen density.
            row.setPadding(32, 32, 32, 32);
            // Matching is by exact name: with selected "B银行", that row reads "B银行 ✓" and the
            // others are plain.
            row.setText(bank.bankName.equals(selected) ? bank.bankName + " ✓" : bank.bankName);
            // Rows in show mode get no listener and do nothing when tapped.
            if (getArguments().getBoolean(KEY_CHOOSE)) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Receivers of ACTION_BC_CHANGE_BANK through LocalBroadcastManager read
                        // the bank from these three extras.
                        Intent intent = new Intent(BaseConstants.ACTION_BC_CHANGE_BANK);
                        intent.putExtra(BaseConstants.INTENT_ADDCARD_CARD_TYPE, bank.cardType);
                        intent.putExtra(BaseConstants.INTENT_ADDCARD_BANK_ID, bank.bankId);
                        intent.putExtra(BaseConstants.INTENT_ADDCARD_BANK_NAME, bank.bankName);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        // Going back pops this page off the back stack, or leaves the activity
                        // when this is its first page.
                        back(v);
                    }
                });
            }
            list.addView(row);
        }
        return list;
    }
}
