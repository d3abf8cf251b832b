/*
 * Answers runtime questions about the app and device: an in-memory debug flag that callers set and
 * read, the manifest's debuggable bit, whether a package is installed, and the device brand.
 * isPackageInstalled takes its PackageManager from the application context returned by
 * YXGameApiFactory.get(), and getInstalledAppPackages builds on it.
 */
package im.yixin.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import im.yixin.gamesdk.api.YXGameApiFactory;

/**
 * APK相关工具
 */
public class PackageUtil {
    private static boolean debugMode = false;

    /**
     * 设置调试模式标志
     */
    public static void setDebugMode(Boolean debug) {
        // The Boolean parameter is unboxed on assignment, so passing null throws
        // NullPointerException. The flag starts false and is independent of isDebuggable.
        debugMode = debug;
    }

    /**
     * 是否调试模式
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 是否可调试
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;

        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
        }

        return debuggable;
    }

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * 判断包是否安装
     */
    public static boolean isPackageInstalled(String packageName) {
        boolean installed = false;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = YXGameApiFactory.get()
                    .getApplicationContext().getPackageManager();
            try {
                // Only existence matters. The returned info is discarded, and
                // NameNotFoundException is what marks the package as absent.
                packageManager.getPackageInfo(packageName, PackageManager.GET_GIDS);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }

        return installed;
    }


    /**
     * 判断是否是华为设备
     */
    public static boolean isHuaweiDevice() {
        // Uppercasing makes the brand comparison case-insensitive, so "huawei" and "Huawei" both
        // match.
        return Build.BRAND.toUpperCase().equals("HUAWEI");
    }

    /**
     * 获取客户端已安装的微信/支付宝包名
     *
     * @return 已安装的包名，每个包名后跟一个逗号
     */
    public static String getInstalledAppPackages() {
        // Only WeChat and Alipay are checked, each followed by a comma. Both installed gives
        // "com.tencent.mm,com.eg.android.AlipayGphone,", and neither gives an empty string.
        StringBuilder packages = new StringBuilder();
        if (isPackageInstalled(WECHAT_PACKAGE)) {
            packages.append(WECHAT_PACKAGE);
            packages.append(",");
        }
        if (isPackageInstalled(ALIPAY_PACKAGE)) {
            packages.append(ALIPAY_PACKAGE);
            packages.append(",");
        }

        return packages.toString();
    }
}
