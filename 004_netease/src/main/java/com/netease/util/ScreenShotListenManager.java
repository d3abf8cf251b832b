/*
 * Reports screenshots by watching the external image collection of the media store. startListen
 * stamps the start time and registers the observer, and stopListen removes it. On each change,
 * only the newest image by DATE_ADDED is looked at. It reaches the listener only if it was added
 * no earlier than the stamp and its lowercased path contains one of the keywords. setListener can
 * be called at any time; with no listener set, matches are dropped.
 */
package com.netease.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store for new images while listening; an image added since startListen whose
 * path names it a screenshot is handed to the listener.
 */
public class ScreenShotListenManager {
    /**
     * Matched as substrings of the lowercased path, so "Screenshots/Screenshot_1.png" matches
     * "screenshot".
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap"};

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private final Context mContext;
    private OnScreenShotListener mListener;
    private ContentObserver mObserver;
    private long mStartListenTime;

    private ScreenShotListenManager(Context context) {
        mContext = context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        // In seconds, since MediaStore's DATE_ADDED column is stored in seconds.
        mStartListenTime = System.currentTimeMillis() / 1000;
        // The main looper's handler makes onChange, the query and the listener call run on the
        // main thread.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                handleMediaContentChange();
            }
        };
        // notifyForDescendants true so changes to single image URIs under the collection also
        // trigger the observer.
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
    }

    public void stopListen() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    private void handleMediaContentChange() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " desc")) {
            // An empty or missing result means there is nothing to check.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            // Only the first, newest row counts. For example, with a start of 1000 s, an image
            // added at 999 s is ignored even if its path matches.
            if (path != null && cursor.getLong(1) >= mStartListenTime && isScreenShot(path) && mListener != null) {
                mListener.onShot(path);
            }
        }
    }

    private static boolean isScreenShot(String path) {
        String lower = path.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
