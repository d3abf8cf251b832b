package com.netease.ntunisdk.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.base.utils.ResUtils;

/**
 * Stand-in for the UniSDK alert: the app's layout unisdk_alert_dialog_view in a dialog that can't
 * be cancelled; without a negative listener only the positive button shows.
 */
public class Alerter {
    private final Context context;

    public Alerter(Context context) {
        this.context = context;
    }

    public void showDialog(String title, String message, String positiveText,
                           final DialogInterface.OnClickListener positive,
                           final DialogInterface.OnClickListener negative) {
        View view = LayoutInflater.from(context).inflate(ResUtils.getResId(context, "unisdk_alert_dialog_view", "layout"), null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        ((TextView) view.findViewById(ResUtils.getResId(context, "unisdk__alert_title", "id"))).setText(title);
        ((TextView) view.findViewById(ResUtils.getResId(context, "unisdk__alert_message", "id"))).setText(message);
        TextView positiveButton = view.findViewById(ResUtils.getResId(context, "unisdk__alert_positive", "id"));
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (positive != null) {
                positive.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        View negativeButton = view.findViewById(ResUtils.getResId(context, "unisdk__alert_negative", "id"));
        if (negative == null) {
            negativeButton.setVisibility(View.GONE);
            view.findViewById(ResUtils.getResId(context, "unisdk__alert_btn_divider", "id")).setVisibility(View.GONE);
        } else {
            negativeButton.setOnClickListener(v -> {
                dialog.dismiss();
                negative.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            });
        }
        dialog.show();
    }
}
