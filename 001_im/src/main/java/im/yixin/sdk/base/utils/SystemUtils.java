/*
 * Wraps Android platform services used across the SDK: clipboard, manifest meta-data, package
 * version, soft keyboard, device identifiers, permission and settings screens, running state,
 * network type, APK opening through FileProvider, and number and date formatting. All members are
 * stateless statics. getImei and saveChannelId persist through SessionUtils, and getImei uses
 * YileUtil.checkPemission for its permission test. Where a method catches a failure, it returns a
 * fallback such as "1", "0", null, false or 0 instead of throwing.
 */
package im.yixin.sdk.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 对应系统信息的获取，比如versionname，
 *
 */

public class SystemUtils {


    private SystemUtils() {

    }

    /**
     * 实现文本复制功能
     *
     * @param context
     * @param content
     */
    public static void copyToClipboard(Context context, String content) {
        // Below API 11 only the text-only android.text.ClipboardManager exists. From API 11 the
        // content is wrapped in a plain-text ClipData labelled with the package name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content);
        } else {
            ClipboardManager cmb = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(context.getApplicationContext().getPackageName(), content);
            cmb.setPrimaryClip(clipData);
        }
    }


    public static String getMetaData(String key, Context context) {
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key leaves metaData or get(key) null, and the
            // resulting NullPointerException lands in the catch. A numeric value is turned into
            // text by toString; for example, an integer 1001 gives "1001".
            value = ai.metaData.get(key).toString();
        } catch (Exception e) {
            ToastUtils.show("未配置appId");
            // On any failure a toast is shown and "1" is returned, so callers such as
            // SessionUtils.getChannelId still receive a usable string.
            return "1";
        }
        return value;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            return info.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup threw. It returns "0", whereas getAppVersionName
        // returns null in the same situation.
        return "0";
    }

    /**
     * 获取当前应用的版本名
     *
     * @return 当前应用的版本名
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 切换软键盘(控制像键盘在没有键盘状态和键盘状待之间切换)
     */
    public static void toggleSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 强制显示键盘
     */
    public static void openKeybord(EditText mEditText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 隐藏键盘
     */
    public static void closeKeybord(IBinder windowToken, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }


    /**
     * 选中editText内的内容
     *
     * @param editText
     */
    public static void selectEditContent(EditText editText) {
        CharSequence text = editText.getText();
        // Only Spannable text can carry a selection; for any other CharSequence nothing is
        // selected.
        if (text instanceof Spannable) {
            Spannable spanstr = (Spannable) text;
            Selection.setSelection(spanstr, 0, text.length());
        }
    }

    /**
     * 获取手机系统版本
     *
     * @return system version
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取手机的型号
     *
     * @return model
     */
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取手机品牌
     *
     * @return brand
     */
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 获取手机品牌、型号及系统版本
     *
     * @return brand_model_version
     */
    public static String getDeviceInfo() {
        // For example, brand "acme", model "X1" and release "9" give "acme_X1_9".
        String info = getDeviceBrand() + "_" + getSystemModel() + "_" + getSystemVersion();
        return info;
    }

    public static String getImei(Activity context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sn = "";
        String didd = "";
        if (YileUtil.checkPemission(context, android.Manifest.permission.READ_PHONE_STATE)) {
            sn = tm.getSimSerialNumber();
            didd = tm.getDeviceId();
        } else {

            // Without READ_PHONE_STATE, the stored device id is replaced by the current
            // millisecond time only while it still holds the "1" default. The generated id
            // therefore stays the same on later calls.
            if ("1".equals(SessionUtils.getDeviceId())) {
                SessionUtils.putDeviceId(System.currentTimeMillis() + "");
            }

            // The permission request (request code 1) is asynchronous and is not awaited, so this
            // call continues with sn and didd still "".
            ActivityCompat.requestPermissions(context,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE}, 1);
        }
        // Preference order: the SIM serial if non-null and longer than 6 characters, else the
        // device id if non-empty, else the stored device id. Without permission, "" and "" lead to
        // the stored timestamp. With permission, a null serial and device id "8675" return "8675".
        if (!(sn != null && sn.length() > 6)) {
            if (TextUtils.isEmpty(didd)) {
                return SessionUtils.getDeviceId();
            } else {
                return didd;
            }
        } else {
            return sn;
        }
    }


    public static void openSetting(Context context) {
        try {
            // First tries a vendor-specific permission editor addressed by explicit component
            // name, passing this package as "extra_pkgname".
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.setComponent(componentName);
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // If that component does not exist, falls back to the standard app-details settings
            // screen for this package. Exceptions other than ActivityNotFoundException are not
            // caught.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    /**
     * 判断app是否安装
     *
     * @param context
     * @param uri 包名
     * @return
     */
    public static boolean checkApkExist(Context context, String uri) {
        if (uri == null || "".equals(uri)) {
            return false;
        }

        try {
            // GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept.
            // Only NameNotFoundException leads to false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(uri, PackageManager.GET_UNINSTALLED_PACKAGES);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process whose name equals the package name is examined, so extra processes
            // with other names are ignored.
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(), "此appimportace =" + appProcess.importance + ",context.getClass().getName()=" + context.getClass().getName());
                // Any importance other than IMPORTANCE_FOREGROUND counts as background, including
                // a visible but not foreground process.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台" + appProcess.processName);
                    return true;
                } else {
                    Log.i(context.getPackageName(), "处于前台" + appProcess.processName);
                    return false;
                }
            }
        }
        // If no process with the package name is found, the app is reported as not in the
        // background.
        return false;
    }

    public static boolean getAppOps(Context context) {

        try {
            // The app-ops service is reached by name, and checkOp(int, int, String) is looked up
            // and invoked by reflection.
            Object object = context.getSystemService("appops");
            if (object == null) {
                return false;
            }
            Class localClass = object.getClass();
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            Method method = localClass.getMethod("checkOp", arrayOfClass);
            if (method == null) {
                return false;
            }
            Object[] arrayOfObject = new Object[3];
            arrayOfObject[0] = Integer.valueOf(24);
            // Outside an incoming binder call, Binder.getCallingUid returns this process's own
            // uid.
            arrayOfObject[1] = Binder.getCallingUid();
            arrayOfObject[2] = context.getPackageName();
            int m = (Integer) method.invoke(object, arrayOfObject);
            // Only MODE_ALLOWED yields true. A missing service, a missing method, a reflection
            // failure or any other mode yields false.
            return m == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {
            return false;
        }
    }


    public static void saveChannelId(Context context) {

        try {

            // readApk is called separately for the check, the store and the log. A value is stored
            // only when non-empty, so an empty result leaves the fallback in
            // SessionUtils.getChannelId in effect.
            if (!TextUtils.isEmpty(IOUtils.readApk(context))) {
                SessionUtils.putChannleId(IOUtils.readApk(context));
            }

            Log.e("YXSDK", IOUtils.readApk(context) + "IOUtils");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static final int getNetWorkStates(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {

            // Connected mobile returns 0 and connected Wi-Fi returns 1. Other connected types, no
            // active network, or a network that is not connected all return -1.
            switch (networkInfo.getType()) {

                case ConnectivityManager.TYPE_MOBILE:

                    return 0;

                case ConnectivityManager.TYPE_WIFI:

                    return 1;

                default:
                    break;
            }
        }
        return -1;
    }

    public static void openFile(Context context, File file) {

        try {
            Intent inst = new Intent();
            // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a context that is not an
            // Activity.
            inst.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= 24) {
                inst.setAction(Intent.ACTION_VIEW);
                // The authority is the package name plus ".provider", which must match a
                // FileProvider declared in the manifest, and the file must lie under one of its
                // configured paths. Otherwise getUriForFile throws, the catch below absorbs it,
                // and nothing opens.
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                inst.setDataAndType(contentUri, "application/vnd.android.package-archive");
                // Must come after setDataAndType, because the activity query inside
                // grantUriPermission matches against the intent's data and type.
                grantUriPermission(context, contentUri, inst);
            } else {
                inst.setAction(Intent.ACTION_VIEW);
                inst.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(inst);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void grantUriPermission(Context context, Uri uri, Intent intent) {
        // 查询到满足 intent 的系统组件
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the result to activities accepting CATEGORY_DEFAULT, the ones
        // an implicit startActivity could pick. Each of them is granted read and write access to
        // the uri.
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resInfoList) {
            // 为每个组件应用授权
            context.grantUriPermission(info.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

    }

    /**
     * 根据包名直接打开应用
     *
     * @param context
     * @param packageName
     */
    public static void launchApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity; the toast then
        // replaces the launch.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        // 判断是否存在
        if (intent == null) {
            ToastUtils.show("请安装‘皮皮玩’", context);
            return;
        }

        // 启动该应用
        context.startActivity(intent);
    }


    public static void installApk(Context context, String filePath) {
        // A null context or an empty path returns without doing anything.
        if (context == null || TextUtils.isEmpty(filePath)) return;

        File apkFile = new File(filePath);
        Intent install = new Intent(Intent.ACTION_VIEW);
        // Unlike openFile, no NEW_TASK flag is added and exceptions from getUriForFile or
        // startActivity are not caught. On API 24+ read access is granted by a flag on the intent
        // instead of per resolving package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }

        context.startActivity(install);
    }

    public static String getDouble(Double a) {
        try {
            // The "#.00" pattern gives exactly two fraction digits and no leading zero below 1,
            // rounds half-even, and uses the default locale's separators. For example, 3.14159
            // gives "3.14" and 0.5 gives ".50". A null Double makes format throw, and the catch
            // then returns "null".
            DecimalFormat df = new DecimalFormat("#.00");
            return df.format(a);
        } catch (Exception e) {
            return String.valueOf(a);
        }
    }

    /**
     * The float is widened to double, so its binary value is what gets rounded to two digits.
     */
    public static String getDouble(float a) {
        try {
            DecimalFormat df = new DecimalFormat("#.00");
            return df.format(a);
        } catch (Exception e) {
            return String.valueOf(a);
        }
    }

    public static double getDouble2(float a) {
        try {
            // Locale.US symbols force '.' as the decimal separator, so parseDouble can read the
            // output on any device locale. For example, 12.3456 gives "12.35" and then 12.35, and
            // ".50" parses to 0.5.
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

            return Double.parseDouble(df.format(a));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A null argument makes format throw, and 0 is returned.
     */
    public static double getDouble2(Double a) {
        try {
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

            return Double.parseDouble(df.format(a));
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean getMyDate(String dateString) {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // The date is parsed as midnight in the default time zone. Unparsable text returns
            // false through the catch, but a null string throws NullPointerException, which is not
            // caught here.
            calendar.setTime(sdf.parse(dateString));
            long date1 = System.currentTimeMillis();
            long date2 = calendar.getTimeInMillis();
            long result = date1 - date2;
            // 是否已超过18年（按每年365天计）
            if (result > 567648000000l) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
}
