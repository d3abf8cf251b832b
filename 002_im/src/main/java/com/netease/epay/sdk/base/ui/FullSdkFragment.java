package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * A full-screen page of a FragmentLayoutActivity. Back goes to the previous page, or from the first
 * page to the activity's own back.
 */
public class FullSdkFragment extends Fragment {
    protected View rootView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
    }

    protected View findV(int id) {
        return rootView.findViewById(id);
    }

    protected void back(View v) {
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (getActivity() instanceof SdkActivity) {
            ((SdkActivity) getActivity()).back(v);
        }
    }

    /** The back key; true when the page handled it. */
    public boolean backKeyAction() {
        back(null);
        return true;
    }
}
