/*
 * Layout lookup, view inflation, and view binding into annotated fields through the plugin host.
 * Layouts are found by name in the plugin's resources, and "_land" is added in landscape.
 * Inflation always uses the plugin context. injectViews and inject set the fields marked @ViewId
 * or @BindView on a target and its im.yixin superclasses, using views found under an Activity or a
 * View. Annotation ids are first translated by runtimeId through a lazily built map.
 */
package im.yixin.common.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.common.image.ImageLoader2;
import im.yixin.common.log.Logger;
import im.yixin.common.widget.BindView;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.plugin.PluginHost;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ViewUtil {
	public static int getLayoutId(String layoutName){
		// Returns 0 when no layout has that name, and inflateView then returns null instead of
		// inflating.
		int id = PluginHost.getPluginResources().getIdentifier(layoutName, "layout", "im.yixin.game.sdk.core");
		return id;
	}
	
	public static int getLayoutIdForOrientation(String layoutName){
		String newString = ScreenUtil.isPortrait()?layoutName:layoutName+"_land";
		return getLayoutId(newString);
	}

	public static View inflateView(Context context, int layoutRes) {
		return inflateView(context, layoutRes, null);
	}

	public static View inflateView(Context context, int layoutRes, ViewGroup root) {
		return inflateView(context, layoutRes, root, root != null);
	}

	/**
	 * The context argument is not used. The inflater always comes from the plugin context so that
	 * plugin resource ids resolve.
	 */
	public static View inflateView(Context context, int layoutRes, ViewGroup root, boolean attachToRoot) {
		View view = null;
		Logger.debug(ImageLoader2.class, "inflateView layoutName:" + layoutRes);
		if(layoutRes==0){
			return view;
		}
		view = LayoutInflater.from(PluginHost.getPluginContext()).inflate(layoutRes, root, attachToRoot);
		return view;
	}

	/**
	 * The result is cast unchecked to T, so a wrong type fails with ClassCastException only where
	 * the caller uses it. An id of 0 gives null without a lookup.
	 */
	public static <T> T findView(Activity activity, int id) {
		return activity != null && id != 0 ? (T)activity.findViewById(id) : null;
	}

	public static <T> T findView(View v, int id) {
		return v != null && id != 0 ? (T)v.findViewById(id) : null;
	}
	

	public static void injectViews(Activity activity) {
		injectViews(activity.getClass(), activity, activity);
	}
	
	public static void injectViews(Object target, Activity source) {
		injectViews(target.getClass(), target, source);
	}

	public static void injectViews(Object target, View source) {
		injectViews(target.getClass(), target, source);
	}

	/**
	 * The id of @ViewId(id = R.id.x), else of @ViewId(R.id.x).
	 */
	private static int viewId(ViewId annotation) {
		return runtimeId(annotation.id() != 0 ? annotation.id() : annotation.value());
	}

	/**
	 * Maps R2 id values to R id values. It is built once, inside the synchronized runtimeId, so
	 * concurrent first calls fill it only once.
	 */
	private static Map<Integer, Integer> runtimeIds;

	/**
	 * Annotations name their view ids through R2, this module's own constant numbering; a program
	 * that links this module may number R.id otherwise, so the id of the same name is used.
	 */
	private static synchronized int runtimeId(int r2Id) {
		if (runtimeIds == null) {
			runtimeIds = new HashMap<>();
			for (Field field : R2.id.class.getFields()) {
				try {
					runtimeIds.put(field.getInt(null), R.id.class.getField(field.getName()).getInt(null));
				} catch (Exception e) {
					Logger.error(ViewUtil.class, "no id " + field.getName(), e);
				}
			}
		}
		Integer id = runtimeIds.get(r2Id);
		return id == null ? r2Id : id;
	}

	/**
	 * Fills the @BindView fields of target and of its im.yixin superclasses from views under
	 * source, the way injectViews fills @ViewId fields; a non-empty label becomes the view's tag.
	 */
	public static void inject(Object target, View source) {
		if (target == null || source == null) {
			return;
		}
		for (Class clazz = target.getClass(); clazz != null; clazz = getYixinSuperclass(clazz)) {
			for (final Field field : clazz.getDeclaredFields()) {
				BindView annotation = field.getAnnotation(BindView.class);
				if (annotation == null) {
					continue;
				}
				View v = ViewUtil.findView(source, runtimeId(annotation.viewId()));
				if (v == null) {
					continue;
				}
				if (!TextUtils.isEmpty(annotation.label())) {
					v.setTag(annotation.label());
				}
				try {
					field.setAccessible(true);
					field.set(target, v);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null both at the top of the hierarchy and at the first superclass outside im.yixin.
	 * Field walks therefore stop before reaching framework classes.
	 */
	private static Class getYixinSuperclass(Class clazz) {
		Class superclazz = clazz.getSuperclass();
		if (superclazz == null || superclazz.getName().startsWith("im.yixin")) {
			return superclazz;
		}
		return null;
	}


	/**
	 * Fields are only set when their view is found, so a missing view leaves the field at its old
	 * value. After the declared fields are handled, the method recurses into the next im.yixin
	 * superclass with the same target.
	 */
	public static void injectViews(Class clazz, Object target, Activity source) {
		if (clazz == null || target == null) {
			return;
		}
		if (source == null) {
			return;
		}

		for ( final Field field : clazz.getDeclaredFields() ) {
			ViewId annotation = field.getAnnotation(ViewId.class);
			if (annotation == null) {
				continue;
			}
			try {
                View v = ViewUtil.findView(source, viewId(annotation));
                if (v != null) {
                    String tag = annotation.tag();
                    if (!TextUtils.isEmpty(tag)) {
                        v.setTag(tag);
                    }
    				field.setAccessible(true);
                    field.set(target, v);
                }
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		Class superclass = getYixinSuperclass(clazz);
		if (superclass != null) {
			injectViews(superclass, target, source);
		}

	}

	/**
	 * Same walk as the Activity overload, but views are looked up under the given View, for
	 * example a row layout or an inflated fragment root.
	 */
	public static void injectViews(Class clazz, Object target, View source) {
		if (clazz == null || target == null) {
			return;
		}
		if (source == null) {
			return;
		}
		for ( final Field field : clazz.getDeclaredFields() ) {
			ViewId annotation = field.getAnnotation(ViewId.class);
			if (annotation == null) {
				continue;
			}
			try {
				View v = ViewUtil.findView(source, viewId(annotation));
				if (v != null) {
					String tag = annotation.tag();
					if (!TextUtils.isEmpty(tag)) {
						v.setTag(tag);
					}
					field.setAccessible(true);
					field.set(target, v);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		Class superclass = getYixinSuperclass(clazz);
		if (superclass != null) {
			injectViews(superclass, target, source);
		}

	}
}
