package org.cocos2dx.lib;

/** Stand-in for the cocos2d-x helper: the engine writes under the app's files folder. */
public class Cocos2dxHelper {
    public static String getCocos2dxWritablePath() {
        return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
    }
}
