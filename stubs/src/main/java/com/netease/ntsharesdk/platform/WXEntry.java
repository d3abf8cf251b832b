package com.netease.ntsharesdk.platform;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the share SDK's WeChat entry page: the WeChat app is not played, so the page only
 * notes the intent it was opened with and closes.
 */
public class WXEntry extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXEntry", "opened with " + getIntent());
        finish();
    }
}
