package com.netease.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Util {
    /**
     * True when the file's MD5, as 32 hex digits (either case), is md5; false when the file cannot
     * be read.
     */
    public static boolean verify(String filePath, String md5) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
        } catch (Exception e) {
            android.util.Log.e("MD5Util", "verify " + filePath + " failed", e);
            return false;
        }
    }
}
