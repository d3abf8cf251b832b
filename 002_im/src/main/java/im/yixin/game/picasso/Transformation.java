package im.yixin.game.picasso;

import android.graphics.Bitmap;

/**
 * 转换接口
 */
public interface Transformation {
    /**
     * Transform the source bitmap into a new bitmap. If you create a new bitmap instance, you must
     * call {@link android.graphics.Bitmap#recycle()} on {@code source}. You may return the original
     * if no transformation is required.
     */
    Bitmap transform(Bitmap source);

    /**
     * Returns a unique key for the transformation, used for caching purposes. If the
     * transformation has parameters (e.g. size, scale factor, etc) then replicating those values in
     * the key is needed.
     */
    String key();
}
