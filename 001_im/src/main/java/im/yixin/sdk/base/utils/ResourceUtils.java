/*
 * Looks up resource ids at run time by name and type in the host app's own package, for code that
 * has no generated R class. Each public method fixes the type string and hands off to one shared
 * lookup.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;

/**
 * 按名字查找资源 id（SDK 不带 R 类，资源打进游戏包里）。
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Returns 0 instead of throwing when no resource has that name and type. A misspelled name
     * therefore only shows up later, where the id is used.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }
}
