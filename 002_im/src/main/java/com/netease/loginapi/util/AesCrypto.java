/*
 * Encrypts and decrypts strings with AES under a hex key. encrypt hex-encodes its cipher text, and
 * decrypt hands the hex-decoded input to AesUtil. Every failure, including a bad key or null
 * input, surfaces as CryptoException.
 */
package com.netease.loginapi.util;

import com.netease.loginapi.library.exception.CryptoException;

import im.yixin.gamesdk.authorization.activity.wap.AesUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a hex key; the cipher text is hex too, as NEConfig expects of stored values.
 */
public class AesCrypto {

    public static String encrypt(String value, String key) throws CryptoException {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(AesUtil.hexToBytes(key), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(value.getBytes("UTF-8"))) {
                // Each byte becomes two lowercase hex digits, negative bytes included: -1 gives
                // "ff" and 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Returns the decrypted bytes read as UTF-8 text.
     */
    public static String decrypt(String hex, String key) throws CryptoException {
        try {
            return new String(AesUtil.decrypt(AesUtil.hexToBytes(hex), AesUtil.hexToBytes(key)), "UTF-8");
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }
}
