package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;

/**
 * An activity showing a wallet web page: the subclass gives its first page, or null when it sets
 * the page later through setContentFragment.
 */
public abstract class WebActivity extends FragmentLayoutActivity {

    public abstract Fragment getFirstFragment();

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Fragment first = getFirstFragment();
            if (first != null) {
                setContentFragment(first);
            }
        }
    }
}
