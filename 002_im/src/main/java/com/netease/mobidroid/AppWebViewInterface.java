package com.netease.mobidroid;

import android.content.Context;

import org.json.JSONObject;

/**
 * The object DATracker.showUpWebView adds to a WebView as "HubbleData_APP_JS_Bridge". The H5 pages that
 * call it are not part of this code, so no JavaScript method of it is known; it offers none.
 */
final class AppWebViewInterface {
    AppWebViewInterface(Context context, JSONObject loginAttributes) {
    }
}
