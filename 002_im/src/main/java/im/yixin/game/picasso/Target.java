/*
 * Callback for an image load: signals preparation with a placeholder, then either success with the
 * bitmap and its source, or failure.
 */
package im.yixin.game.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 目标加载接口
 * <br>用于同Bitmap加载相兼容
 */
public interface Target {
    void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

    void onBitmapFailed(Drawable errorDrawable);

    void onPrepareLoad(Drawable placeHolderDrawable);
}
