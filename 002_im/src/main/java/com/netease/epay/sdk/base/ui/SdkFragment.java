package com.netease.epay.sdk.base.ui;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

/**
 * Base of the SDK's pages, shown as dialogs over their activity; a page marked
 * IFullScreenDialogFragment fills the screen.
 */
public class SdkFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (this instanceof IFullScreenDialogFragment && dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
