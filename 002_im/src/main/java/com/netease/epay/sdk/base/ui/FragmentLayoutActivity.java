package com.netease.epay.sdk.base.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * An activity showing one page at a time; each new page goes over the previous one, which back
 * brings again.
 */
public class FragmentLayoutActivity extends SdkActivity {

    public void setContentFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction().replace(android.R.id.content, fragment);
        if (fm.findFragmentById(android.R.id.content) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (current instanceof FullSdkFragment && ((FullSdkFragment) current).backKeyAction()) {
            return;
        }
        back(null);
    }
}
