/*
 * Caches display metrics in public static fields. initScreenMetrics fills every field from the
 * application context's DisplayMetrics, along with the status bar and navigation bar heights. The
 * getters re-run it lazily while a field is still 0. dp/px conversion reads DENSITY the same way,
 * so a metric stays 0 until some call has passed a non-null Context. isPortrait reads the plugin
 * host's configuration instead of a passed context.
 */
package im.yixin.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import im.yixin.gamesdk.plugin.PluginHost;

public class ScreenUtil {

    private static final String TAG                    = "Yixin.ScreenUtil";

    /************************* 屏幕信息 *********************** */
    public static int           SCREEN_WIDTH           = 0;

    public static int           SCREEN_HEIGHT          = 0;

    public static int           MIN_SCREEN_SIDE        = 0;

    public static int           MAX_SCREEN_SIDE        = 0;

    public static float         DENSITY                = 0;

    public static float         SCALED_DENSITY         = 0;

    public static float         XDPI                   = 0;

    public static float         YDPI                   = 0;

    public static int           DENSITY_DPI            = 0;

    /**
     * Set only by getAdjustedMinSide.
     */
    public static int           ADJUSTED_MIN_SIDE;

    public static int           STATUS_BAR_HEIGHT;

    public static int           NAVIGATION_BAR_HEIGHT;

    /**
     * Fraction of the shorter screen side used by getAdjustedMinSide.
     */
    private static double       SCREEN_RATIO           = 0.85;

    /**
     * 初始化屏幕配置信息
     */
    public static void initScreenMetrics(Context context) {
        // A null context leaves every field unchanged, so lazy getters called with null keep
        // returning 0 until a real context is given.
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        // Recording both the shorter and the longer side gives callers values that stay the same
        // whether the device is held in portrait or landscape.
        MIN_SCREEN_SIDE = (SCREEN_WIDTH <= SCREEN_HEIGHT) ? SCREEN_WIDTH : SCREEN_HEIGHT;
        MAX_SCREEN_SIDE = (SCREEN_WIDTH >= SCREEN_HEIGHT) ? SCREEN_WIDTH : SCREEN_HEIGHT;

        DENSITY = dm.density;
        SCALED_DENSITY = dm.scaledDensity;

        XDPI = dm.xdpi;
        YDPI = dm.ydpi;

        DENSITY_DPI = dm.densityDpi;

        STATUS_BAR_HEIGHT = getStatusBarHeight(context);
        NAVIGATION_BAR_HEIGHT = getNavigationBarHeight(context);

        Log.d(TAG,"screenWidth=" + SCREEN_WIDTH + " screenHeight="
                + SCREEN_HEIGHT + " density=" + DENSITY);
    }

    public static boolean isPortrait(){
        // Orientation comes from the host context, not from any context passed to other methods
        // here.
        Configuration mConfiguration = PluginHost.getHostContext().getResources().getConfiguration();
        int ori = mConfiguration.orientation; //获取屏幕方向
        return ori == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Get the status bar height.<br>
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Reads the id of the internal status_bar_height dimension by reflection. Any failure,
            // such as a missing class or field, is caught, and the method returns 0.
            Class<?> objectClass = Class.forName("com.android.internal.R$dimen");
            Object object = objectClass.newInstance();
            int height = Integer.parseInt(objectClass.getField("status_bar_height").get(object)
                    .toString());
            result = context.getResources().getDimensionPixelSize(height);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static float getDensity(Context context){
        if(DENSITY==0){
           initScreenMetrics(context);
        }
        return DENSITY;
    }

    /**
     * With no context, density comes only from an earlier initialization. Before that DENSITY is
     * 0, so the result is 0.
     */
    public static int dipToPx(float dpValue) {
        return dipToPx(null, dpValue);
    }

    public static int dipToPx(Context context, float dpValue) {
        final float scale = getDensity(context);
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int pxToDip(Context context, float dpValue) {
        final float scale = getDensity(context);
        return (int) (dpValue / scale + 0.5f);
    }

    /**
     * 虚拟键的高度
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the dimension does not exist, which is why the method falls
        // back to 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    public static int getScreenWidth(Context context) {
        if (SCREEN_WIDTH == 0) {
            initScreenMetrics(context);
        }
        return SCREEN_WIDTH;
    }

    public static int getScreenHeight(Context context) {
        if (SCREEN_HEIGHT == 0) {
            initScreenMetrics(context);
        }
        return SCREEN_HEIGHT;
    }

    public static int getMinScreenSide(Context context){
        if(MIN_SCREEN_SIDE==0){
            initScreenMetrics(context);
        }
        return MIN_SCREEN_SIDE;
    }

    public static int getMaxScreenSide(Context context){
        if(MIN_SCREEN_SIDE==0){
            initScreenMetrics(context);
        }
        return MAX_SCREEN_SIDE;
    }

    public static int getAdjustedMinSide(Context context){
        // Recomputed on every call, for example a 1080-pixel short side gives (int)(1080 * 0.85) =
        // 918.
        ADJUSTED_MIN_SIDE = (int)(getMinScreenSide(context)*SCREEN_RATIO);
        return ADJUSTED_MIN_SIDE;
    }

    /**
     * Reads live metrics each time, unlike the cached fields, so the value follows rotation.
     */
    public static int getDisplayWidth(Context context){
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context){
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }


}
