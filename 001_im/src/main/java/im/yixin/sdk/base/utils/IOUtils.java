/*
 * Reads the comment stored in the app's own installation package.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class IOUtils {

    private IOUtils() {
    }

    /**
     * 渠道号写在安装包（zip）的注释里，没有时返回 null。
     */
    public static String readApk(Context context) throws IOException {
        ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
        // finally closes the zip even when reading the comment fails; an IOException from opening
        // the file reaches the caller.
        try {
            return apk.getComment();
        } finally {
            apk.close();
        }
    }
}
