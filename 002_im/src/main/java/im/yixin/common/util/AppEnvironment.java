/*
 * Static helpers about the running app and device. They hold a debug flag stored by the caller,
 * read the debuggable bit from the app's flags, compare the device brand, and check whether
 * packages are installed through the SDK's application context.
 */
package im.yixin.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import im.yixin.gamesdk.api.YXGameApiFactory;

public class AppEnvironment {

    public static final String PACKAGE_WECHAT = "com.tencent.mm";
    public static final String PACKAGE_QQ = "com.tencent.mobileqq";
    public static final String PACKAGE_ALIPAY = "com.eg.android.AlipayGphone";

    private static boolean debuggable;

    public static void setDebuggable(Boolean debug) {
        // The parameter is a boxed Boolean, so passing null throws a NullPointerException on
        // unboxing.
        AppEnvironment.debuggable = debug;
    }

    public static boolean getDebuggable() {
        return AppEnvironment.debuggable;
    }

    public static boolean isAppDebuggable(Context context) {
        boolean debuggable = false;

        try
        {
            // FLAG_DEBUGGABLE is a single bit of ApplicationInfo.flags. Any exception while
            // reading it, such as one from a null context, yields false.
            debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch(Exception e)
        {
        }
        return debuggable;
    }

    /**
     * 判断应用是否安装了
     */
    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // Uses the SDK's application context rather than one from the caller, so no Activity is
        // needed.
        Context context = YXGameApiFactory.get().getApplicationContext();
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            // Apart from an empty name, that is the only way this returns false.
            pm.getPackageInfo(packageName, PackageManager.GET_GIDS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isHuawei() {
        // The brand is upper-cased before comparing, so the check ignores case.
        return android.os.Build.BRAND.toUpperCase().equals("HUAWEI");
    }

    /**
     * 获取安装的应用列表
     * 即查询列表中的应用是否安装了
     */
    public static String getInstalledPackages() {
        // Only two of the declared package constants are checked. Each installed one is appended
        // with a trailing comma, so both present gives the two names each followed by a comma, and
        // neither present gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (isPackageInstalled(PACKAGE_WECHAT)) {
            sb.append(PACKAGE_WECHAT);
            sb.append(",");
        }
        if (isPackageInstalled(PACKAGE_ALIPAY)) {
            sb.append(PACKAGE_ALIPAY);
            sb.append(",");
        }
        return sb.toString();
    }
}
