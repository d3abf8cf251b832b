/*
 * Describes how a bitmap is downscaled: a mode code, a mode-specific value and a preferred
 * Bitmap.Config. getScale turns the mode, the value and the original width and height into one
 * scale factor. MAX_MEMORY computes it directly; the length-based and screen-based modes pick a
 * target side length and pass it to getSafeScale. getSafeScale caps any upscale so the result
 * stays within BitmapUtils.MAX_BITMAP_SIZE. The screen size comes from the URSdk context and is
 * cached per instance; without a context it falls back to 1280x720. CompressMode wraps the same
 * int codes for typed construction and for lookup in toString.
 */
package com.netease.loginapi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.netease.loginapi.URSdk;

import java.lang.reflect.Field;

/**
 * 图片压缩参数
 *
 * @see #MAX_MEMORY
 * @see #MAX_LENGTH
 * @see #MATCH_SCREEN_WIDTH
 * @see #MATCH_SCREEN_HEIGHT
 * 可以自定义压缩模式
 */
public class ImageCompressArgs implements Cloneable {

    /**
     * Marks an unset mode or value. The constructors that take no value store it as mValue,
     * because the screen and icon modes never read the value.
     */
    private static final int INVALID = -1;

    /**
     * 不压缩图片
     */
    public static final int NO_COMPRESS = 0;
    /**
     * 使单张图片内存最大不超过mValue的内存值
     */
    public static final int MAX_MEMORY = 1;
    /**
     * 使最长边的长度最大不超过mValue的值
     */
    public static final int MAX_LENGTH = 2;
    /**
     * 宽度匹配屏幕宽度
     */
    public static final int MATCH_SCREEN_WIDTH = 4;
    /**
     * 高度匹配屏幕高度
     */
    public static final int MATCH_SCREEN_HEIGHT = 8;

    /**
     * 图片压缩成大图,最短边为屏幕最短边/2
     */
    public static final int ICON_LARGE = 16;

    /**
     * 图片压缩成中等图片,最短边为屏幕最短边/4
     */
    public static final int ICON_MIDDLE = 32;

    /**
     * 图片压缩成小图,最短边为屏幕最短边/6
     */
    public static final int ICON_SMALL = 64;

    /**
     * 图片压缩成缩略图,最短边为屏幕最短边/8
     */
    public static final int ICON_TINY = 128;

    /**
     * Divisors applied to the screen's shortest side. With a 720 px short side, LARGE gives 360,
     * MIDDLE 180, SMALL 120 and TINY 90.
     */
    public static final int ICON_LARGE_SCALE = 2;
    public static final int ICON_MIDDLE_SCALE = 4;
    public static final int ICON_SMALL_SCALE = 6;
    public static final int ICON_TINY_SCALE = 8;

    /**
     * 压缩模式
     */
    int mMode = INVALID;
    /**
     * 压缩模式的值
     */
    float mValue = INVALID;

    /**
     * Copied from the static default when the object is built, so a later change to
     * PERFERED_CONFIG does not affect existing instances unless this field is null.
     */
    Bitmap.Config mPerferedConfig = PERFERED_CONFIG;

    public static Bitmap.Config PERFERED_CONFIG = Bitmap.Config.RGB_565;

    /**
     * @param mode  压缩模式,只针对单张图片
     * @param value 当前压缩模式下的值,如mode==MAX_MEMORY,则value为内存的最大值
     * @param perferedConfig 生成Bitmap.Config，默认是RGB_565
     * @see #MAX_MEMORY
     * @see #MAX_LENGTH
     * @see #MATCH_SCREEN_WIDTH
     * @see #MATCH_SCREEN_HEIGHT
     */
    public ImageCompressArgs(int mode, float value, Bitmap.Config perferedConfig) {
        this.mMode = mode;
        this.mValue = value;
        this.mPerferedConfig = perferedConfig;
        // Only a negative mode is rejected. The value and the config are not checked here.
        if (this.mMode < 0) {
            throw new ImageException("ImageCompressArgs输入参数非法");
        }
    }

    /**
     * @param mode  预定义的压缩模式，预设四个模式
     * @param value 当前压缩模式下的值,如mode==MAX_MEMORY,则value为内存的最大值
     * @see CompressMode#ICON_LARGE
     * @see CompressMode#ICON_MIDDLE
     * @see CompressMode#ICON_SMALL
     * @see CompressMode#ICON_TINY
     */
    public ImageCompressArgs(CompressMode mode, float value) {
        this(mode.modeCode, value, PERFERED_CONFIG);
    }

    /**
     * @param mode  预定义压缩的图标模式
     * @param perferedConfig 生成Bitmap.Config，默认是RGB_565
     */
    public ImageCompressArgs(CompressMode mode, Bitmap.Config perferedConfig) {
        this(mode.modeCode, INVALID, perferedConfig);
    }

    public ImageCompressArgs(CompressMode mode, float value, Bitmap.Config perferedConfig) {
        this(mode.modeCode, value, perferedConfig);
    }

    /**
     * 手机屏幕大小
     */
    private ImageSize screenSize;

    public ImageSize getScreenSize() {
        // The 1280x720 fallback is not cached, so a later call made once a context exists measures
        // the real display.
        Context context = URSdk.getContext();
        if (context == null) {
            return new ImageSize(1280, 720);
        }
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        // The first measured display size is kept for the life of this instance. Later calls
        // return it even if the display changes.
        if (screenSize == null) {
            return screenSize = new ImageSize(windowManager.getDefaultDisplay().getWidth(),
                    windowManager.getDefaultDisplay().getHeight());
        } else {
            return screenSize;
        }

    }

    public ImageCompressArgs(CompressMode mode) {
        this(mode, PERFERED_CONFIG);
    }

    /**
     * 获取屏幕最短边
     *
     * @return [0] 屏幕最短边的长度 [1]为0时宽为最短边，为1时高为最短边
     */
    private int[] getMinorLengthOfScreen() {
        // On a square screen the width wins the tie, so index 1 is 0.
        ImageSize screenSize = getScreenSize();
        int minorSize = Math.min(screenSize.width, screenSize.height);
        boolean widthMinor;
        
        if (minorSize == screenSize.width) {
            widthMinor = true;
        }else{
            widthMinor = false;
        }

        return new int[] { minorSize, widthMinor ? 0 : 1 };
    }

    public enum CompressMode {
        /**
         * @see ImageCompressArgs#NO_COMPRESS
         */
        NO_COMPRESS(ImageCompressArgs.NO_COMPRESS),
        /**
         * @see ImageCompressArgs#MAX_MEMORY
         */
        MAX_MEMORY(ImageCompressArgs.MAX_MEMORY),
        /**
         * @see ImageCompressArgs#MAX_LENGTH
         */
        MAX_LENGTH(ImageCompressArgs.MAX_LENGTH),
        /**
         * @see ImageCompressArgs#MATCH_SCREEN_WIDTH
         */
        MATCH_SCREEN_WIDTH(ImageCompressArgs.MATCH_SCREEN_WIDTH),
        /**
         * {@link ImageCompressArgs#MATCH_SCREEN_HEIGHT}
         */
        MATCH_SCREEN_HEIGHT(ImageCompressArgs.MATCH_SCREEN_HEIGHT),
        /**
         * @see ImageCompressArgs#ICON_LARGE
         */
        ICON_LARGE(ImageCompressArgs.ICON_LARGE),

        /**
         * @see ImageCompressArgs#ICON_MIDDLE
         */
        ICON_MIDDLE(ImageCompressArgs.ICON_MIDDLE),

        /**
         * @see ImageCompressArgs#ICON_SMALL
         */
        ICON_SMALL(ImageCompressArgs.ICON_SMALL),

        /**
         * @see ImageCompressArgs#ICON_TINY
         */
        ICON_TINY(ImageCompressArgs.ICON_TINY);

        CompressMode(int modeCode) {
            this.modeCode = modeCode;
        }

        public int modeCode;

        /**
         * Scans the declared fields by reflection for the enum constant whose modeCode matches. An
         * unknown code, or any reflection failure, yields null, which toString then prints as
         * "null".
         */
        public static CompressMode findEnum(int modeCode) {
            try {
                for (Field f : CompressMode.class.getDeclaredFields()) {
                    if (f.isEnumConstant() && f.get(null) instanceof CompressMode) {
                        CompressMode mode = (CompressMode) f.get(null);
                        if (mode.modeCode == modeCode) {
                            return mode;
                        }
                    }
                }
            } catch (Exception e) {
            }

            return null;
        }
    };

    /**
     * 获取参数对应的压缩比例
     *
     * @param mode 压缩模式
     * @param value 压缩参数
     * @param width 图片原始宽度
     * @param height 图片原始高度
     * @see #MAX_MEMORY
     * @see #MAX_LENGTH
     * @see #MATCH_SCREEN_WIDTH
     * @see #MATCH_SCREEN_HEIGHT
     * @return 返回压缩比例，如返回1则不压缩
     */
    public float getScale(int mode, float value, int width, int height, Bitmap.Config config) {
        // 压缩后的边长
        int compressLength;
        // isWidth tells getSafeScale which original side compressLength is measured against.
        boolean isWidth = true;
        switch (mode) {
        case MAX_MEMORY:
            // value is read as megabytes. Memory grows with the square of the linear scale, so the
            // scale is 1/sqrt(memory/limit). For example, an 8 MB bitmap with a 2 MB limit gives
            // sqrt(4) = 2 and a scale of 0.5. This result bypasses getSafeScale.
            long memorySize = BitmapUtils.bitmapSize(width, height, config);
            long limitedSize = CapacityUnit.MB.toByte(value);
            // 是否需要压缩
            if (memorySize > limitedSize) {
                return (float) (1 / Math.sqrt(memorySize / (double) limitedSize));
            } else {
                return 1;
            }

        case MAX_LENGTH:
            // The longest side is capped at value and never grows. A 4000x3000 image with value
            // 1000 targets a width of 1000, giving 0.25. An 800x600 image with value 1000 keeps
            // 800, giving 1.
            compressLength = Math.max(width, height) > value ? (int) value : Math.max(width,
                    height);
            // A square image measures against its width.
            if (Math.max(width, height) == width) {
                isWidth = true;
            } else {
                isWidth = false;
            }
            break;

        case MATCH_SCREEN_WIDTH:
            // Can upscale. A 540 px wide image on a 1080 px screen gives 2 before getSafeScale
            // applies its memory cap.
            compressLength = getScreenSize().width;
            isWidth = true;
            break;

        case MATCH_SCREEN_HEIGHT:
            compressLength = getScreenSize().height;
            isWidth = false;
            break;

        case ICON_LARGE:
            // Icon modes scale the image side that matches the screen's shorter side. A portrait
            // 720x1280 screen with ICON_LARGE targets an image width of 360.
            int[] minor = getMinorLengthOfScreen();
            compressLength = minor[0] / ICON_LARGE_SCALE;
            isWidth = minor[1] == 0 ? true : false;
            break;

        case ICON_MIDDLE:
            minor = getMinorLengthOfScreen();
            compressLength = minor[0] / ICON_MIDDLE_SCALE;
            isWidth = minor[1] == 0 ? true : false;
            break;
        case ICON_SMALL:
            minor = getMinorLengthOfScreen();
            compressLength = minor[0] / ICON_SMALL_SCALE;
            isWidth = minor[1] == 0 ? true : false;
            break;
        case ICON_TINY:
            minor = getMinorLengthOfScreen();
            compressLength = minor[0] / ICON_TINY_SCALE;
            isWidth = minor[1] == 0 ? true : false;
            break;
        // NO_COMPRESS and any unlisted code, including codes made by OR-ing several modes, leave
        // the image unscaled.
        case NO_COMPRESS:
            return 1;

        default:
            return 1;
        }

        return getSafeScale(compressLength, isWidth, width, height, config);
    }

    /**
     * 将压缩后的图片内存限制在最大图片内存之内，避免图片内存不足的情况
     */
    float getSafeScale(int maxSize, boolean isWidth, int width, int height, Bitmap.Config config) {
        // The ratio of the target length to the chosen original side. A zero side makes this float
        // division give Infinity, or NaN when maxSize is also 0.
        float scale = (float) maxSize / (float) (isWidth ? width : height);

        // Only upscaling is checked. The other side is scaled by the same factor, and the
        // MAX_MEMORY branch then measures a maxSize by maxLength bitmap against MAX_BITMAP_SIZE
        // converted to megabytes.
        if (scale > 1) {
            float maxLength = scale * (isWidth ? height : width);
            float ratio = getScale(MAX_MEMORY, CapacityUnit.BYTE.toMB(BitmapUtils.MAX_BITMAP_SIZE), maxSize,
                    (int) maxLength, config);

            // The memory ratio shrinks the upscale. If the combined scale falls below 1, the
            // original size is kept rather than shrinking the image. Scale 2 with ratio 0.4 gives
            // 0.8, so 1 is returned; scale 3 with ratio 0.5 gives 1.5.
            if (ratio < 1) {
                scale = ratio * scale;
                if (scale < 1) {
                    return 1;
                }
            }
        }
        return scale;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ImageCompressArgs) {
            ImageCompressArgs args = (ImageCompressArgs) o;
            // Compares only the mode and the value; the config and the cached screen size are
            // ignored. Null and other types reach Object.equals, which gives false.
            return args.mMode == mMode && args.mValue == mValue;
        }
        return super.equals(o);
    }

    public int getMode() {
        return mMode;
    }

    public float getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "压缩模式为:" + CompressMode.findEnum(mMode) + " 值为:" + mValue;
    }

    public Bitmap.Config getPerferedConfig() {
        // A null config passed to a constructor falls back to whatever the static default
        // currently holds.
        return mPerferedConfig == null ? PERFERED_CONFIG : mPerferedConfig;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the clone shares the cached screenSize instance.
        return super.clone();
    }

}
