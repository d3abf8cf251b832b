package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.netease.epay.sdk.base.util.FrameworkActivityManager;

/**
 * Base of the SDK's activities: each is known to FrameworkActivityManager while it lives, so an
 * ending flow closes them all.
 */
public class SdkActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().push(this);
        onCreateSdkActivity(savedInstanceState);
    }

    protected void onCreateSdkActivity(Bundle savedInstanceState) {
    }

    /** The title bar's back button. */
    public void back(View v) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        FrameworkActivityManager.getInstance().remove(this);
        super.onDestroy();
    }
}
