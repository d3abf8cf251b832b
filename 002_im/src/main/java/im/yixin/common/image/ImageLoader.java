/*
 * Wraps a shared Picasso instance built on the plugin context to load, prefetch and circle-crop
 * network images into ImageViews, and resolves drawable names to ids in the plugin resources. init
 * must run before any loading method, since every one of them uses the picasso field that init
 * sets.
 */
package im.yixin.common.image;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ImageView;

import im.yixin.common.image.transform.CircleTransform;
import im.yixin.game.picasso.Picasso;
import im.yixin.game.picasso.RequestCreator;
import im.yixin.gamesdk.bootstrap.SdkInitializer;

/**
 * SDK 网路加载图片
 */
public class ImageLoader {

    private static final String resourcePackage = "im.yixin.game.sdk.core";

    public static int getDrawableId(String drawable) {
        Resources resources = SdkInitializer.getPluginResources();
        // getIdentifier returns 0 when no drawable of that name exists in the package.
        return resources.getIdentifier(drawable, "drawable", resourcePackage);
    }

    private static Picasso picasso;

    public static void init() {
        picasso = new Picasso.Builder(SdkInitializer.getPluginContext()).build();
    }

    /**
     * 加载普通图片
     *
     * @param url  路径
     * @param view View
     */
    public static void load(final String url, final ImageView view) {
        // Zero ids mean no error image and no placeholder.
        loadWithError(url, view, 0, 0);
    }

    /**
     * 预加载图片
     *
     * @param url 路径
     */
    public static void prefetch(String url) {
        if (!TextUtils.isEmpty(url)) {
            picasso.load(url).fetch();
        }
    }

    /**
     * 使用Picasso加载图片
     *
     * @param url  路径
     * @param View 展示的View
     */
    public static void loadWithError(final String url, final ImageView View, int errId, int holderId) {
        // An empty or null url starts no request, so the view keeps whatever image it already
        // shows.
        if (!TextUtils.isEmpty(url)) {
            final RequestCreator creator = picasso.load(url);
            if (errId != 0) {
                creator.error(errId);
            }

            if (holderId != 0) {
                creator.placeholder(holderId);
            }
            creator.into(View);
        }

    }

    public static void loadCircle(final String url, final ImageView imageView, int defaultResId) {
        String newUrl = url;
        if (TextUtils.isEmpty(newUrl)) {
            // Unlike loadWithError, an empty url still builds a request, passed on as null, so the
            // circle transform and the default image are still applied to the view.
            newUrl = null;
        }

        final RequestCreator creator = picasso.load(newUrl).transform(CircleTransform.get());

        if (defaultResId != 0) {
            // The same resource serves as both the placeholder while loading and the error image.
            creator.error(defaultResId).placeholder(defaultResId);
        }

        creator.into(imageView);
    }
}
