/*
 * Stores the current uid under one key in the SDK's private SharedPreferences file, reached
 * through FuncProvider's context on every call, so FuncProvider.init must have run first. saveUID
 * and clearUID use commit, which finishes the write before returning, and getCurrentUID gives null
 * when no uid is stored.
 */
package im.yixin.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import im.yixin.gamesdk.constants.YXGameConstant;
import im.yixin.gamesdk.impl.FuncProvider;

/**
 * 保存当前登录用户的uid
 */
public class PrefsUtil {

    private static final String KEY_CURRENT_UID = "current_uid";

    private static PrefsUtil sInstance;

    /**
     * Created once under the class lock on first use.
     */
    public static PrefsUtil get() {
        if (sInstance == null) {
            synchronized (PrefsUtil.class) {
                if (sInstance == null) {
                    sInstance = new PrefsUtil();
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return FuncProvider.get().provideContext()
                .getSharedPreferences(YXGameConstant.YXSDK_SP_NAME, Context.MODE_PRIVATE);
    }

    public void saveUID(String uid) {
        prefs().edit().putString(KEY_CURRENT_UID, uid).commit();
    }

    public void clearUID() {
        prefs().edit().remove(KEY_CURRENT_UID).commit();
    }

    public String getCurrentUID() {
        return prefs().getString(KEY_CURRENT_UID, null);
    }
}
