package im.yixin.gamesdk.api;

/**
 * Version of the SDK shell, the same 53 that the headers and statistics send as sdkVer.
 */
public class YXGameConfig {

    public static int getVersionCode() {
        return 53;
    }

    public static String getVersionName() {
        return "5.3.0";
    }
}
