package com.netease.epay.sdk.base.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    /** Hex SHA-1 of the text. */
    public static String getSHA(String text) {
        return hex("SHA-1", text);
    }

    /** Hex MD5 of the text. */
    public static String getMD5(String text) {
        return hex("MD5", text);
    }

    /**
     * The short pay password as it travels: hex SHA-256 of the session's encode factor
     * (LogicUtil.getFactor, sent beside it) followed by the password.
     */
    public static String encode(String pwd) {
        return hex("SHA-256", LogicUtil.getFactor() + pwd);
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
