/*
 * Lists 120 valid-thru months as MM/YY, starting at the current month, and passes the chosen one
 * to the listener.
 */
package com.netease.epay.sdk.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.epay.sdk.base.view.listener.CreditDatePickListener;

import java.util.Calendar;

/**
 * Picks a credit card's valid-thru month among the next ten years.
 */
public class CreditCardDatePickDialog {

    public static void show(Activity activity, final CreditDatePickListener listener) {
        Calendar now = Calendar.getInstance();
        final int firstYear = now.get(Calendar.YEAR) % 100;
        final int firstMonth = now.get(Calendar.MONTH) + 1;
        final String[] shown = new String[120];
        for (int i = 0; i < shown.length; i++) {
            // Index i counts months from the current one: with month 11 and year 29, i=0 gives
            // 11/29 and i=2 gives 01/30.
            int month = (firstMonth - 1 + i) % 12 + 1;
            int year = firstYear + (firstMonth - 1 + i) / 12;
            shown[i] = String.format("%02d/%02d", month, year);
        }
        new AlertDialog.Builder(activity).setItems(shown, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener gets the text shown and its digits alone, for example "01/30" and
                // "0130".
                listener.onDateSet(shown[which], shown[which].replace("/", ""));
            }
        }).show();
    }
}
