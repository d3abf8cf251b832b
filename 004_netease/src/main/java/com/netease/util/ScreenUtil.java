/*
 * Detects whether the screen has a notch or cutout and how far it reaches into each edge, and lets
 * the game window draw into that area. On API 28 and later, each query reads the platform
 * DisplayCutout through the activity's GL surface view. Below API 28, the upper-cased
 * Build.MANUFACTURER picks a vendor-specific probe based on system properties, framework
 * resources, package features or reflection. Every probe reaches the window or context through
 * AppActivity.getInstance(), so the activity must already be set. getSafeAreaInfo combines the
 * notch flag and the insets into a JSON string for the game side.
 */
package com.netease.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.netease.wjdld.AppActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenUtil {
	public static final String SCREENUTIL_TAG = "ScreenUtil";
	/**
	 * These are compared against Build.MANUFACTURER after toUpperCase, so the values must stay
	 * upper case.
	 */
	public static final String MANUFACTURER_SAMSUNG = "SAMSUNG";
	public static final String MANUFACTURER_XIAOMI = "XIAOMI";
	public static final String MANUFACTURER_HUAWEI = "HUAWEI";
	public static final String MANUFACTURER_OPPO = "OPPO";
	public static final String MANUFACTURER_VIVO = "VIVO";

	// 初始化，让应用能显示到刘海区域
	public static void init() {
		Log.v(SCREENUTIL_TAG, "init");
		String manufacturer = Build.MANUFACTURER.toUpperCase();
		// API 28+ uses the public cutout mode on every device; below that, only the SAMSUNG match
		// changes the window, and other manufacturers are left as they are.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			enableNotchInAndroid9();
		}
		else if (manufacturer.equals(MANUFACTURER_SAMSUNG)) {
			enableNotchInSamsung();
		}
	}

	@TargetApi(Build.VERSION_CODES.P)
	private static void enableNotchInAndroid9() {
		try {
			//设置允许使用到刘海区域
			Window window = AppActivity.getInstance().getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// SHORT_EDGES lets content extend into the cutout along the short edges; the change
			// only takes effect once it is written back with setAttributes.
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(lp);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	private static void enableNotchInSamsung() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = AppActivity.getInstance().getWindow();
			// The translucent status and fullscreen flags let content reach the top edge even if
			// the reflective cutout step below fails.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			WindowManager.LayoutParams lp = window.getAttributes();
			try {
				// The field is looked up by name at runtime because it is not public API below API
				// 28. If this LayoutParams lacks it, getField throws and the catch leaves only the
				// two flags applied.
				Field filed = lp.getClass().getField("layoutInDisplayCutoutMode");
				filed.setAccessible(true);
				filed.setInt(lp, 1);
				window.setAttributes(lp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean hasNotchInScreen() {
		Log.v(SCREENUTIL_TAG, "call hasNotchInScreen()");
		// This default of false is what comes back for any manufacturer not matched below API 28.
		boolean isNotch = false;

		String manufacturer = Build.MANUFACTURER.toUpperCase();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			Log.v(SCREENUTIL_TAG, "device - Android9");
			isNotch = hasNotchInAndroid9();
		} else {
			Log.v(SCREENUTIL_TAG, "manufacturer - " + manufacturer);

			AppActivity activity = AppActivity.getInstance();
			Context context = activity.getContext();

			if (manufacturer.equals(MANUFACTURER_XIAOMI)){
				isNotch = hasNotchInMIUI(context);
			} else if (manufacturer.equals(MANUFACTURER_HUAWEI)) {
				isNotch = hasNotchInHuawei(context);
			} else if (manufacturer.equals(MANUFACTURER_OPPO)) {
				isNotch = hasNotchInOppo(context);
			} else if (manufacturer.equals(MANUFACTURER_VIVO)) {
				isNotch = hasNotchInVivo(context);
			} else if (manufacturer.equals(MANUFACTURER_SAMSUNG)) {
				isNotch = hasNotchInSamsung(context);
			}
		}

		Log.v(SCREENUTIL_TAG, "isNotch:" + String.valueOf(isNotch));
		return isNotch;
	}

	public static boolean hasNotchInSamsung(Context context) {
		boolean ret = false;
		try {

			Resources resources = context.getResources();
			// The framework string resource is looked up by name. getIdentifier returns 0 when it
			// is absent, which leaves spec null and the result false. Any non-empty spec counts as
			// a notch, and its content is not parsed.
			int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
			String spec = null;
			if (resourceId > 0) {
				spec = resources.getString(resourceId);
			}

			if (spec == null || TextUtils.isEmpty(spec)) {
				ret = false;
			} else {
				ret = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static boolean hasNotchInMIUI(Context context) {
		// Only a result of exactly 1 counts as a notch.
		int notchProp = Reflection.getSystemPropertiesInt("ro.miui.notch", 0);
		return notchProp == 1;
	}

	public static boolean hasNotchInHuawei(Context context) {
		boolean ret = false;
		try {
			// The class is loaded by name at runtime. Where it doesn't exist, loadClass throws,
			// the catch logs it, and the method returns false.
			Class claz = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
			if (null != claz) {
				Method get = claz.getMethod("hasNotchInScreen");
				if (get != null) {
					// hasNotchInScreen is invoked as a static method, so the receiver passed to
					// invoke is ignored.
					ret = (boolean) get.invoke(claz);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static boolean hasNotchInOppo(Context context) {
		// The result is true only if the package manager reports this named system feature.
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	public static boolean hasNotchInVivo(Context context) {
		boolean ret = false;
		try {
			// A missing class or method lands in the catch and yields false.
			final int VIVO_NOTCH = 0x00000020;
			Class claz = context.getClassLoader().loadClass("android.util.FtFeature");
			if (null != claz) {
				Method get = claz.getMethod("isFeatureSupport", int.class);
				if (get != null) {
					ret = (boolean) get.invoke(claz, VIVO_NOTCH);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// Android 9.0及以上
	@TargetApi(Build.VERSION_CODES.P)
	public static boolean hasNotchInAndroid9(){
		// Requires the GL surface view to be attached to a window, because getRootWindowInsets
		// returns null before that. A cutout with at least one bounding rect counts as a notch; no
		// cutout or an empty list gives false.
		boolean isNotch = false;

		AppActivity activity = AppActivity.getInstance();
		View view = activity.getGLSurfaceView();
		WindowInsets insets =  view.getRootWindowInsets(); //获取缺口信息
		DisplayCutout displayCutout = insets.getDisplayCutout();
		if (null != displayCutout) {
			List<Rect> rects = displayCutout.getBoundingRects();
			if (rects.size() > 0){
				isNotch = true;
			}
		}

		return isNotch;
	}



	public static String getSafeAreaInfo() {
		Log.v(SCREENUTIL_TAG, "call getSafeAreaInfo()");

		// Only JSONException is caught, so a throw from a probe with no guard of its own, such as
		// the API 28 insets lookup, propagates to the caller.
		JSONObject safeAreaJson = new JSONObject();
		try {
			String version = Build.VERSION.RELEASE;
			String brand = Build.BRAND;
			String model = Build.MODEL;
			String manufacturer = Build.MANUFACTURER.toUpperCase();
			Log.v(SCREENUTIL_TAG, "Manufacturer:" + manufacturer);

			// The insets stay all zero for manufacturers not matched below API 28.
			Rect safeInset = new Rect(0, 0, 0, 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				safeInset = getSafeInsetInAndroid9();
			} else {
				if (manufacturer.equals(MANUFACTURER_SAMSUNG)) {
					safeInset = getNotchSizeInSamsung();
				}
				else {
					PointF notchSize = new PointF(0, 0);
					AppActivity activity = AppActivity.getInstance();
					Context context = activity.getContext();

					if (manufacturer.equals(MANUFACTURER_XIAOMI)){
						notchSize = getNotchSizeInMIUI(context);
					} else if (manufacturer.equals(MANUFACTURER_HUAWEI)) {
						notchSize = getNotchSizeInHuawei(context);
					} else if (manufacturer.equals(MANUFACTURER_OPPO)) {
						notchSize = getNotchSizeByStatusBar(context);
					} else if (manufacturer.equals(MANUFACTURER_VIVO)) {
						notchSize = getNotchSizeByStatusBar(context);
					}

					// Only the y component, the notch height, is copied, into left and right; top
					// and bottom stay 0. For example, a status_bar_height of 84 px on the
					// status-bar branch gives left = right = 84 and top = bottom = 0.
					safeInset.left = (int) notchSize.y;
					safeInset.right = (int) notchSize.y;
				}
			}

			Log.v(SCREENUTIL_TAG, "safeInset:" + safeInset.toString());

			// This is a separate detection pass, so hasNotch and the insets come from different
			// probes and need not agree.
			boolean hasNotch = hasNotchInScreen();
			boolean hasHomeBar = false; //暂时不支持

			safeAreaJson.put("platform", "ANDROID");
			safeAreaJson.put("version", version);
			safeAreaJson.put("brand", brand);
			safeAreaJson.put("model", model);
			safeAreaJson.put("manufacturer", manufacturer);
			safeAreaJson.put("hasNotch", hasNotch);
			safeAreaJson.put("hasHomeBar", hasHomeBar);
			safeAreaJson.put("top", safeInset.top);
			safeAreaJson.put("bottom", safeInset.bottom);
			safeAreaJson.put("left", safeInset.left);
			safeAreaJson.put("right", safeInset.right);

		} catch (JSONException exception) {
			exception.printStackTrace();
		}

		Log.v(SCREENUTIL_TAG, "safeAreaJson:" + safeAreaJson.toString());
		return safeAreaJson.toString();
	}
	
	public static PointF getNotchSizeInMIUI(Context context) {
		PointF size = new PointF();
		// Each dimension is read only if its framework resource exists; a missing one leaves that
		// component at 0.
		int notchWidth = context.getResources().getIdentifier("notch_width", "dimen", "android");
		if (notchWidth > 0) {
			size.x = context.getResources().getDimensionPixelSize(notchWidth);
		}
		
		int notchHeight = context.getResources().getIdentifier("notch_height", "dimen", "android");
		if (notchHeight > 0) {
			size.y = context.getResources().getDimensionPixelSize(notchHeight);
		}
		return size;
	}

	public static PointF getNotchSizeInHuawei(Context context) {
		PointF size = new PointF();
		try {
			int[] ret = new int[]{ 0, 0 };
			// If the class or method is missing, the catch returns the zero PointF. Otherwise x
			// and y take the first and second entries of the returned array.
			Class claz = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
			if (null != claz) {
				Method get = claz.getMethod("getNotchSize");
				ret = (int[]) get.invoke(claz);
			}
			size = new PointF(ret[0], ret[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static Rect getNotchSizeInSamsung() {
		Rect ret = new Rect();
		try {
			AppActivity activity = AppActivity.getInstance();
			View view = activity.getGLSurfaceView();
			WindowInsets insets =  view.getRootWindowInsets(); //获取缺口信息

			//using java reflection

			Method getDisplayCutoutMethod =  WindowInsets.class.getDeclaredMethod("getDisplayCutout");

			Object displayCutoutInstance = getDisplayCutoutMethod.invoke(insets);

			Class<?> displayCutoutClass = displayCutoutInstance.getClass();

			Method getSafeInsetTopMethod = displayCutoutClass.getDeclaredMethod("getSafeInsetTop");

			int insetTop = (int)getSafeInsetTopMethod.invoke(displayCutoutInstance);

			Method getSafeInsetBottomMethod = displayCutoutClass.getDeclaredMethod("getSafeInsetBottom");

			int insetBottom = (int)getSafeInsetBottomMethod.invoke(displayCutoutInstance);

			Method getSafeInsetLeftMethod = displayCutoutClass.getDeclaredMethod("getSafeInsetLeft");

			int insetLeft = (int)getSafeInsetLeftMethod.invoke(displayCutoutInstance);

			Method getSafeInsetRightMethod = displayCutoutClass.getDeclaredMethod("getSafeInsetRight");

			int insetRight = (int)getSafeInsetRightMethod.invoke(displayCutoutInstance);

			// Rect.set takes left, top, right, bottom, which is a different order from the one in
			// which the insets were read.
			ret.set(insetLeft, insetTop, insetRight, insetBottom);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static PointF getNotchSizeByStatusBar(Context context) {
		PointF size = new PointF();
		// The status bar height stands in for the notch height. x stays 0, and a missing resource
		// gives 0.
		int statusBarHeightres = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = 0;
		if (statusBarHeightres > 0) {
			height = context.getResources().getDimensionPixelSize(statusBarHeightres);
		}
		size.y = height;
		return size;
	}

	@TargetApi(Build.VERSION_CODES.P)
	public static Rect getSafeInsetInAndroid9() {
		AppActivity activity = AppActivity.getInstance();
		View view = activity.getGLSurfaceView();
		WindowInsets insets =  view.getRootWindowInsets(); //获取缺口信息
		// This has the same attached-view requirement as hasNotchInAndroid9; with no cutout, all
		// four insets stay 0.
		DisplayCutout displayCutout = insets.getDisplayCutout();
		Rect ret = new Rect(0, 0, 0, 0);
		if (null != displayCutout) {
			ret.top = displayCutout.getSafeInsetTop();
			ret.bottom = displayCutout.getSafeInsetBottom();
			ret.left = displayCutout.getSafeInsetLeft();
			ret.right = displayCutout.getSafeInsetRight();
		}
		return ret;
	}


};
