/*
 * Logging wrappers that tag each message with a "Yixin.P." prefix plus the caller's simple class
 * name. info and debug print only in debug mode, while both error methods print regardless.
 */
package im.yixin.paysdk;

import android.util.Log;

import im.yixin.common.log.DebugUtil;

public final class PayLog {

    /** TAG前缀 */
    private static final String TAG_PREFIX = "Yixin.P." ;

    private static String buildTag(Class clazz) {
        // A null class yields the bare prefix.
        return TAG_PREFIX + (clazz == null ? "" : clazz.getSimpleName());
    }

    /**
     * 打印提示信息
     */
    public static void info(Class clazz, String msg){
        if(DebugUtil.isDebug()){
            Log.i(buildTag(clazz), msg);
        }
    }

    /**
     * 打印
     */
    public static void error(Class clazz, String msg, Throwable t){
        // The throwable is passed only when present, so Log.e can print its stack trace.
        if(t != null){
            Log.e(buildTag(clazz), msg, t);
        }else{
            Log.e(buildTag(clazz), msg);
        }
    }

    public static void debug(Class clazz, String msg){
        if(DebugUtil.isDebug()){
            Log.d(buildTag(clazz), msg);
        }
    }

    /**
     * 无论是否是debug 都打印
     */
    public static void errorAlways(Class clazz, String msg){
        Log.e(buildTag(clazz), msg);
    }

}
