/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding, under one key fixed in the
 * class, and carries the cipher text as Base64 without line breaks. getEncodeString and
 * getDecodeString are the matching pair, and both return null instead of throwing on failure.
 */
package im.yixin.gamesdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密，用于请求头统计数据及本地数据库的存储内容
 */
public class EncryptUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /**
     * The key is 16 bytes of UTF-8, so the cipher runs as AES-128.
     */
    private static final byte[] KEY = "YXSdkGame1234567".getBytes(StandardCharsets.UTF_8);

    /**
     * Returns the Base64 text of the AES cipher text, or null on failure.
     */
    public static String encryptAES(String src) {
        try {
            // A new Cipher is made on each call, so no cipher state is shared between threads; a
            // null src throws inside the try and gives null.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(src.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getEncodeString(String src) {
        return encryptAES(src);
    }

    /**
     * Reverses {@link #getEncodeString(String)}; returns null on failure.
     */
    public static String getDecodeString(String src) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // Runs the steps of encryptAES in reverse: Base64 decode, then decrypt, then UTF-8. A
            // null input or bad Base64 also ends in null.
            return new String(cipher.doFinal(Base64.decode(src, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
