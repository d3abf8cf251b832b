/*
 * Encrypts a UTF-8 string with a Base64-encoded X.509 RSA public key under PKCS#1 v1.5 padding and
 * returns Base64 ciphertext; any exception is printed and yields an empty string.
 */
package com.netease.epay.sdk.base.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {
    public static String encode(String key, String content) {

        try {
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
            X509EncodedKeySpec ks = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(ks);
            Cipher ci = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            ci.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 padding limits the UTF-8 content to the key size minus 11 bytes, which is 117
            // bytes for a 1024-bit key.
            byte output[] = ci.doFinal(content.getBytes("UTF-8"));
            return new String(Base64.encode(output, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
