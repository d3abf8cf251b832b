/*
 * Answers whether the app holds a runtime permission through four methods. They differ in what
 * they return below API 23 and in which platform check they use. checkPemission is the one
 * SystemUtils.getImei relies on before reading phone identifiers.
 */
package im.yixin.sdk.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class YileUtil {

    public static boolean selfPermissionGranted(Context context,String permission) {
        // The result starts false and is set only on API 23+, so below API 23 this overload always
        // returns false. The Activity overload returns true in that case.
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    permission)
                    != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }else{
                // Reached only after ContextCompat reported granted. The context's own check must
                // also grant before true is returned.
                if (context.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED){
                    result= false;
                }else {

                    result = true;

                }
            }

        }

        return result;
    }


    /**
     * The overload is chosen at compile time: an argument whose static type is Activity selects
     * this one, and any other Context selects the version above.
     */
    public static boolean selfPermissionGranted(Activity context,String permission) {
        // For Android < Android M, self permissions are always granted.
        boolean result = true;

        // If the package lookup fails, the target stays 0, so on API 23+ the PermissionChecker
        // branch is taken.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= Android M, we can
                // use Context#checkSelfPermission
                result = ActivityCompat.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                result = PermissionChecker.checkSelfPermission(context, permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        }

        return result;
    }


    public static boolean checkPemission(Context activity, String permission){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only an explicit PERMISSION_DENIED on API 23+ returns false; below API 23 the result
            // is always true.
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED){
                return false;
            }

        }

        return true;

    }

    public static boolean checkPemissions(Context activity){
        // Always checks WRITE_EXTERNAL_STORAGE, whatever the caller needs. PermissionChecker also
        // reports a permission blocked through app ops as not granted, so only PERMISSION_GRANTED
        // gives true.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PermissionChecker.PERMISSION_GRANTED){
            return true;
        } else {

            return false;

        }
    }


}
