package com.netease.epay.sdk.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.netease.epay.sdk.base.util.FrameworkActivityManager;

/**
 * Base of the SDK's activities: each is known to FrameworkActivityManager while it lives, so an
 * ending flow closes them all.
 */
public class SdkActivity extends FragmentActivity {

    /** Starts an SDK activity from any context. */
    protected static void startSdkActivity(Context context, Class<? extends SdkActivity> activity) {
        Intent intent = new Intent(context, activity);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().push(this);
        onCreateSdkActivity(savedInstanceState);
    }

    protected void onCreateSdkActivity(Bundle savedInstanceState) {
    }

    /** Leaves the activity (its title bar's back, or back from its first page). */
    public void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        FrameworkActivityManager.getInstance().remove(this);
        super.onDestroy();
    }
}
