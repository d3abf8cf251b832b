/*
 * Builds one shared Picasso instance on the plugin context and uses it to load, circle-crop and
 * prefetch images into ImageView targets. init must run first, because every loader method uses
 * the static instance it creates.
 */
package im.yixin.common.image;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import im.yixin.common.image.transform.CircleTransform;
import im.yixin.gamesdk.plugin.PluginHost;

public class ImageLoader2 {

    private static Picasso picasso;

    private static final String PACKAGE_NAME = "im.yixin.game.sdk.core";

    public static int getDrawableId(String name) {
        // Looks the name up among the plugin's drawables. Android returns 0 when no such drawable
        // exists, the same value the loaders treat as "no resource".
        return PluginHost.getPluginResources().getIdentifier(name, "drawable", PACKAGE_NAME);
    }

    public static void init() {
        picasso = new Picasso.Builder(PluginHost.getPluginContext()).build();
    }

    public static void load(String url, ImageView target) {
        load(url, target, 0, 0);
    }

    public static void loadCircle(String url, ImageView target, int defaultResId) {
        // Picasso rejects an empty path but accepts null, which skips the request and only shows
        // the placeholder, so an empty URL still sets the default image.
        url = TextUtils.isEmpty(url) ? null : url;
        RequestCreator creator = picasso.load(url).transform(CircleTransform.get());
        if (defaultResId != 0) {
            creator.error(defaultResId).placeholder(defaultResId);
        }
        creator.into(target);
    }

    public static void load(String url, ImageView target, int error, int placeholder) {
        // Unlike loadCircle, an empty URL leaves the target untouched, so it keeps whatever image
        // it showed before.
        if (TextUtils.isEmpty(url)) return;

        RequestCreator creator = picasso.load(url);
        if (error != 0) {
            creator.error(error);
        }
        if (placeholder != 0) {
            creator.placeholder(placeholder);
        }

        creator.into(target);
    }

    public static void prefetch(String url) {
        if (TextUtils.isEmpty(url)) return;
        // fetch downloads into Picasso's cache without a target, so a later load of the same URL
        // can be served from the cache.
        picasso.load(url).fetch();
    }
}
