/*
 * Decodes a hex string and decrypts it with AES. hexToBytes turns hex text into bytes, decrypt
 * runs a Cipher in decrypt mode, and decryptHex chains the two using the hex key from the
 * UrsAuthManager config.
 */
package im.yixin.gamesdk.authorization.activity.wap;

import im.yixin.gamesdk.authorization.UrsAuthManager;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    public static String decryptHex(String content) throws Exception {
        // The configured key is hex as well, so 32 hex digits give a 16-byte key. Its byte length
        // must be a valid AES key size, or init throws.
        byte[] result = decrypt(hexToBytes(content), hexToBytes(UrsAuthManager.getInstance()
                .getConfig()
                .getKey()));
        return new String(result);
    }

    public static byte[] decrypt(byte[] contents, byte[] key) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // The bare "AES" transformation leaves mode and padding to the provider defaults.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(contents);
    }

    public static byte[] hexToBytes(String content) {
        byte[] data = content.getBytes();
        if (data.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        byte[] result = new byte[data.length / 2];
        for (int i = 0; i < data.length; i += 2) {
            // Each pair of digits becomes one byte: "0aff" gives 0x0A, then 255 cast to -1.
            // Non-hex characters make parseInt throw NumberFormatException.
            result[i / 2] = (byte) Integer.parseInt(new String(data, i, 2), 16);
        }
        return result;
    }
}
