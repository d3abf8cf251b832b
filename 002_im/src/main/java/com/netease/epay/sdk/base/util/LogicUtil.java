/*
 * Small helpers shared by the SDK's pages: showing a fragment, putting into JSON without checked
 * exceptions, ending a pay, the password factor and the soft keyboard.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.netease.epay.sdk.base.core.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class LogicUtil {
    private static String factor;

    /**
     * A dialog page is shown over the activity; any other page replaces the activity's content.
     */
    public static void showFragmentInActivity(Fragment fragment, FragmentActivity activity) {
        // A null argument or an activity already finishing is ignored, so callers need no checks
        // of their own.
        if (fragment == null || activity == null || activity.isFinishing()) {
            return;
        }
        String tag = fragment.getClass().getSimpleName();
        if (fragment instanceof DialogFragment) {
            // commitAllowingStateLoss lets the transaction go through after the activity has saved
            // its state, where commit would throw.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Swallows JSONException, which org.json throws for a null key or a non-finite number; a null
     * value removes the key.
     */
    public static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The pay is over: the order is no longer the session's. */
    public static void finishPay() {
        BaseData.orderId = null;
    }

    /** The factor the short pay password is encoded with; one per process, sent with each challenge. */
    public static synchronized String getFactor() {
        if (factor == null) {
            // 32 hex characters, a random UUID with its dashes removed. It is kept for the rest of
            // the process, and synchronized stops two first callers from getting different
            // factors.
            factor = UUID.randomUUID().toString().replace("-", "");
        }
        return factor;
    }

    public static void showSoftInput(View view) {
        // The view is focused first because the input method shows only for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        // Nothing happens without an activity or a focused view.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
