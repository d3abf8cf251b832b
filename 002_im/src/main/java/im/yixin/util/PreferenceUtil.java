package im.yixin.util;

public final class PreferenceUtil {

    /**
     * Version name of the running core, the one the web user agent reports as "CoreSDK/15.3.0_49".
     */
    public static String getCurrentCoreVer() {
        return "15.3.0";
    }
}
