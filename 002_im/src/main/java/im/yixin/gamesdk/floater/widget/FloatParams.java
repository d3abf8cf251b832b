/*
 * Builds WindowManager.LayoutParams for floating windows. A base set has the fullscreen and
 * not-touch-modal flags, RGBA_8888 format, centered gravity and an orientation locked to the
 * current one, and it can then be sized in dp or pixels with a chosen gravity. createParams and
 * createParamsWithGravity both go through createSizedParams with dp sizes, and that method starts
 * from createDefaultParams.
 */
package im.yixin.gamesdk.floater.widget;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import im.yixin.common.util.ScreenUtil;
import im.yixin.gamesdk.bootstrap.SdkInitializer;

public class FloatParams {

    public static WindowManager.LayoutParams createDefaultParams() {
        return createBaseParams();
    }

    public static WindowManager.LayoutParams createParams(int width, int height) {
        return createSizedParams(width, height, false, Gravity.LEFT | Gravity.TOP);
    }

    public static WindowManager.LayoutParams createParamsWithGravity(int width, int height, int gravity) {
        return createSizedParams(width, height, false, gravity);
    }

    /**
     * When isPixel is false, width and height are taken as dp and converted through
     * ScreenUtil.dpToPx with the host context. The given gravity replaces the CENTER default set
     * by the base params.
     */
    public static WindowManager.LayoutParams createSizedParams(int width, int height, boolean isPixel, int gravity) {
        WindowManager.LayoutParams params = createDefaultParams();

        if (isPixel) {
            params.width = width;
            params.height = height;
        } else {
            params.width = ScreenUtil.dpToPx(SdkInitializer.getHostContext(), width);
            params.height = ScreenUtil.dpToPx(SdkInitializer.getHostContext(), height);
        }

        params.gravity = gravity;

        return params;
    }

    private static WindowManager.LayoutParams createBaseParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The flags are OR-ed onto the LayoutParams defaults. FLAG_NOT_TOUCH_MODAL lets touches
        // outside this window reach the windows behind it.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;

        // The orientation is read once, when the params are built, so it matches the screen at
        // creation time and does not follow later rotations.
        params.screenOrientation = ScreenUtil.isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        params.gravity = Gravity.CENTER;

        return params;
    }
}
