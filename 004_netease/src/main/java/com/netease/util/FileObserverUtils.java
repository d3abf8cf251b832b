/*
 * Relays screenshot notifications from the screenshot listener to the Lua side. listen creates a
 * new manager and registers a callback that moves onto the GL thread with queueEvent. That
 * callback sends the image path as JSON to the Lua function cb_screen_shot_callback, and listen
 * then starts listening. pause stops the manager stored by the last listen call, and does nothing
 * if listen has never run because the field is still null.
 */
package com.netease.util;

import android.content.Context;

import com.netease.wjdld.AppActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class FileObserverUtils {

    private static final String TAG = "SCREEN_SHOT";
    /**
     * Manager from the most recent listen call; pause reads it, and each listen replaces it.
     */
    private static ScreenShotListenManager m_manager;

    public static void listen(Context context) {
        m_manager = ScreenShotListenManager.newInstance(context);
        m_manager.setListener(
                new ScreenShotListenManager.OnScreenShotListener() {
                    public void onShot(String imagePath) {

                        android.util.Log.i(TAG, "onShot " + imagePath);

                        final String path = imagePath;
                        // The Lua call is posted to the GL thread rather than made on the thread
                        // that delivered the screenshot event.
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(
                                new Runnable() {
                                    @Override
                                    public void run() {

                                        JsonUtil json = new JsonUtil();
                                        json.put("path", path);
                                        String strJson = json.toSlashString();
                                        android.util.Log.i(TAG, "call shot " + strJson);
                                        AppActivity.nativeCallLua("cb_screen_shot_callback", strJson);
                                    }
                                });
                    }
                });

        // Listening starts only after the listener is set, so the first screenshot already has a
        // callback to reach.
        m_manager.startListen();
    }


    public static void pause(){
        if(m_manager!=null){
            m_manager.stopListen();
        }
    }
}
