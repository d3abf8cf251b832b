package com.netease.unisdk.gmbridge;

import android.content.Intent;

/**
 * Stand-in for the GM (customer service) bridge. Its float window and web pages are not played, so
 * the lifecycle calls the host forwards find nothing to do.
 */
public class UnisdkNtGmBridge {
    public static void ntOnResume() {
    }

    public static void ntOnPause() {
    }

    public static void ntDestroy() {
    }

    public static void ntOnActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
