package im.yixin.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import im.yixin.gamesdk.util.MD5Util;

public final class SignatureUtil {

    /**
     * MD5 of the package's first signing certificate as 32 lowercase hex characters, or null when
     * the package or its signature cannot be read.
     */
    public static String getSign(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            return MD5Util.getMessageDigest(signatures[0].toByteArray());
        } catch (Exception e) {
            return null;
        }
    }
}
