/*
 * Turns a hex string into text by decoding it and the configured key from hex, then AES-decrypting
 * with the platform's default AES transformation. The bytes are read with the default charset.
 */
package im.yixin.gamesdk.authorization.activity.wap;

import com.netease.loginapi.NEConfig;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class HexAesCipher {

    public static String decrypt(String encrypted) throws Exception {
        byte[] bytesResult = aesDecrypt(hexToBytes(encrypted), hexToBytes(NEConfig.getKey()));
        return new String(bytesResult);
    }

    public static byte[] aesDecrypt(byte[] encrypted, byte[] key) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    /**
     * Each pair of characters becomes one byte. For example, "0aff" gives 0x0A and (byte)0xFF,
     * which is -1. Odd length throws IllegalArgumentException, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String encrypted) {
        byte[] bytes = encrypted.getBytes();
        if (bytes.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        byte[] bs = new byte[bytes.length / 2];
        for (int ptr = 0; ptr < bytes.length; ptr += 2) {
            String sub = new String(bytes, ptr, 2);
            bs[ptr / 2] = (byte) Integer.parseInt(sub, 16);
        }
        return bs;
    }

}
