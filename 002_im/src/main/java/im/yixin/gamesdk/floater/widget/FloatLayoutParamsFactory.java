/*
 * Builds WindowManager.LayoutParams for float views: a base set with fullscreen and
 * not-touch-modal flags, RGBA_8888 format, orientation fixed to the current one and centered
 * gravity, which the sized variants then give a width, height and gravity. Sizes are treated as dp
 * and converted with the host context unless useAbsolute is true, in which case they are used as
 * pixels.
 */
package im.yixin.gamesdk.floater.widget;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import im.yixin.common.util.ScreenUtil;
import im.yixin.gamesdk.plugin.PluginHost;

public class FloatLayoutParamsFactory {
    public static WindowManager.LayoutParams createDefaultParams() {
        return createBaseParams();
    }

    public static WindowManager.LayoutParams createParams(int width, int height) {
        // Anchors to the top-left, so the params' x and y become offsets from that corner.
        return createSizedParams(width, height, false, Gravity.LEFT | Gravity.TOP);
    }

    public static WindowManager.LayoutParams createParamsWithGravity(int width, int height, int gravity) {
        return createSizedParams(width, height, false, gravity);
    }

    public static WindowManager.LayoutParams createSizedParams(int width, int height, boolean useAbsolute, int gravity) {
        WindowManager.LayoutParams params = createDefaultParams();
        // createParams and createParamsWithGravity always pass false, so their sizes are always
        // dp.
        if (useAbsolute) {
            params.width = width;
            params.height = height;
        } else {
            params.width = ScreenUtil.dipToPx(PluginHost.getHostContext(), width);
            params.height = ScreenUtil.dipToPx(PluginHost.getHostContext(), height);
        }
        params.gravity = gravity;
        return params;
    }

    private static WindowManager.LayoutParams createBaseParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // These flags last only until BaseFloatView.addToWindow replaces them with the activity
        // window's flags.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        // Read once when the params are created, so a later rotation does not update it.
        params.screenOrientation = ScreenUtil.isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        params.gravity = Gravity.CENTER;
        return params;
    }
}
