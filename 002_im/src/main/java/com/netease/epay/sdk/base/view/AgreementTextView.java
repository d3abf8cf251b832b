/*
 * A text view that, on click, lists in a dialog the titles of the agreements given through
 * setAgreementList. The dialog is kept so the page can ask whether it is showing and dismiss it.
 */
package com.netease.epay.sdk.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.BankPayGateInfo;

import java.util.List;

/**
 * "Agree to the service agreements": a click lists the bank's agreements in a sheet.
 */
public class AgreementTextView extends TextView implements View.OnClickListener {
    private List<BankPayGateInfo.SignAgreementInfo> agreements;
    private AlertDialog sheet;

    public AgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setAgreementList(List<BankPayGateInfo.SignAgreementInfo> agreements) {
        this.agreements = agreements;
    }

    @Override
    public void onClick(View v) {
        // No list, or an empty one, makes the click do nothing.
        if (agreements == null || agreements.isEmpty()) {
            return;
        }
        // The titles keep the list's order.
        String[] titles = new String[agreements.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = agreements.get(i).title;
        }
        // Each click builds a new dialog and replaces the kept reference.
        sheet = new AlertDialog.Builder(getContext()).setItems(titles, (DialogInterface.OnClickListener) null).show();
    }

    public boolean isActionSheetShow() {
        return sheet != null && sheet.isShowing();
    }

    public void disMissSheet() {
        if (sheet != null) {
            sheet.dismiss();
        }
    }
}
