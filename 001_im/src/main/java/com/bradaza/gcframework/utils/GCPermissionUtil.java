package com.bradaza.gcframework.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.bradaza.gcframework.GCActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the player for the permissions the framework uses, through GCActivity.PermissionActivity.
 * The game goes on whatever the answer; a permission the player has already refused is not asked
 * for again, he is only told that it is off.
 */
public class GCPermissionUtil {
    /** The request under way; PermissionActivity reads it. */
    public static GCPermissionUtil instance;
    public ActivityCallback activityCallback;
    public List<String> permissionsRequest;

    public interface ActivityCallback {
        void onActivityCreate(Activity activity);
    }

    /**
     * Starts the permission screen for those of the permissions not granted yet.
     */
    public static void request(Activity activity, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        instance = new GCPermissionUtil();
        instance.permissionsRequest = missing;
        GCActivity.PermissionActivity.start(activity);
    }

    /**
     * True when the player refused one of them before: he gets a note instead of a second request.
     */
    public boolean showRationale(Activity activity) {
        for (String permission : permissionsRequest) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                Toast.makeText(activity.getApplicationContext(), "权限未开启，部分功能可能无法使用", Toast.LENGTH_LONG).show();
                instance = null;
                return true;
            }
        }
        return false;
    }

    public void onRequestPermissionsResult(Activity activity) {
        for (String permission : permissionsRequest) {
            GCLogUtil.log("gcpermission", permission, activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        instance = null;
    }
}
