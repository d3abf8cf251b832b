/*
 * Posts prepared upload batches on the looper given at construction and reports each outcome back
 * to the session handler as one empty message. Because post catches every exception and returns
 * false, each handled message produces exactly one reply.
 */
package com.netease.mobidroid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.mobidroid.log.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the batches SessionHandler prepared (message 0: Pair2 of the JSON and the collector's URL) on
 * the worker thread, and answers the session handler: MSG_DELETE_UPLOADED when the collector accepted
 * them (2xx), MSG_UPLOAD_RESET otherwise, so its uploading flag is always cleared.
 */
class UploadHandler extends Handler {
    private static final String TAG = "DA.UploadHandler";
    private final SessionHandler sessionHandler;

    UploadHandler(SessionHandler sessionHandler, Looper looper) {
        super(looper);
        this.sessionHandler = sessionHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are dropped without a reply.
        if (msg.what != 0) {
            return;
        }
        // first holds the JSON body and second the collector URL; both are cast to String.
        DATracker.Pair2 upload = (DATracker.Pair2) msg.obj;
        boolean ok = post((String) upload.first, (String) upload.second);
        sessionHandler.sendEmptyMessage(ok ? SessionHandler.MSG_DELETE_UPLOADED : SessionHandler.MSG_UPLOAD_RESET);
    }

    private boolean post(String json, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading the answer may each wait up to 15 seconds before an exception
            // ends the attempt as a failure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // Reading the status completes the request; a 304 or 500 counts as failure just like
            // an exception.
            int status = connection.getResponseCode();
            Logger.debug(TAG, "Upload answered " + status);
            return status >= 200 && status < 300;
        } catch (Exception e) {
            Logger.debug(TAG, "Upload failed: " + e);
            return false;
        } finally {
            // Releases the connection whether the post succeeded, failed or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
