/*
 * Picasso transformation that crops the centre square of a bitmap and paints it as a circle onto a
 * new bitmap, recycling each bitmap it no longer needs.
 */
package im.yixin.common.image.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * 圆形裁剪: 取图片中央的正方形, 画成内切圆
 */
public class CircleTransform implements Transformation {

    private static final CircleTransform INSTANCE = new CircleTransform();

    public static Transformation get() {
        return INSTANCE;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The shorter side sets the square; a 300x200 source gives size 200, x 50, y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when nothing is cut, and that bitmap is still
        // drawn below.
        if (squared != source) {
            source.recycle();
        }

        Bitmap result = Bitmap.createBitmap(size, size,
                squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float r = size / 2f;
        new Canvas(result).drawCircle(r, r, r, paint);
        // Drawing is done, so only result is still needed.
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        return "circle";
    }
}
