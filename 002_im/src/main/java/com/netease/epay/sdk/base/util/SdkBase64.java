/*
 * Converts between bytes and standard Base64 text using the '+' and '/' alphabet with '=' padding
 * and no line breaks. Encoding packs each three bytes into four six-bit indexes into the alphabet
 * and pads a one- or two-byte tail. Decoding reverses this in a private stream method that skips
 * whitespace between four-character groups and stops at the first padded group. The public wrapper
 * then collects the decoded bytes into an array.
 */
package com.netease.epay.sdk.base.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SdkBase64 {

    private static final char[] legalChars
            = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * Translates a Base64 character to its 6-bit value; '=' maps to 0 and
     * any other character outside the alphabet throws.
     */
    private static int decode(char c) {
        if (c >= 'A' && c <= 'Z') {
            return ((int) c) - 65;
        } else if (c >= 'a' && c <= 'z') {
            return ((int) c) - 97 + 26;
        } else if (c >= '0' && c <= '9') {
            return ((int) c) - 48 + 26 + 26;
        } else {
            switch (c) {
                case '+':
                    return 62;
                case '/':
                    return 63;
                case '=':
                    return 0;
                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
        }
    }

    /**
     * Decodes the passed in string.
     */
    private static void decode(String in, OutputStream out) throws IOException {
        int iLen = in.length();
        int ip = 0;

        while (true) {
            // skip whitespace and control characters between quads
            while (ip < iLen && in.charAt(ip) <= ' ') {
                ip++;
            }
            if (ip == iLen) {
                return;
            }

            // Each group must be complete: fewer than four characters left makes charAt throw, and
            // an invalid character throws from decode(char).
            int i0 = decode(in.charAt(ip));
            int i1 = decode(in.charAt(ip + 1));
            int i2 = decode(in.charAt(ip + 2));
            int i3 = decode(in.charAt(ip + 3));

            // For "TWFu" the indexes 19, 22, 5 and 46 give 0x4D616E, which is written as bytes 77,
            // 97 and 110 ("Man").
            int tri = (i0 << 18) + (i1 << 12) + (i2 << 6) + i3;

            out.write((tri >> 16) & 0xff);
            // A '=' in the third position means the group holds one byte, and in the fourth
            // position two bytes; anything after it is ignored.
            if (in.charAt(ip + 2) == '=') {
                return;  //already the end
            }
            out.write((tri >> 8) & 0xff);
            if (in.charAt(ip + 3) == '=') {
                return;  //already the end
            }
            out.write(tri & 0xff);

            ip += 4;
        }
    }

    /**
     * ByteArrayOutputStream does not throw IOException here; a RuntimeException from an illegal
     * character reaches the caller.
     */
    public static byte[] decode(String in) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            decode(in, o);
        } catch (IOException e) {
            //impossible
            throw new RuntimeException();
        }

        byte[] b = o.toByteArray();
        try {
            o.close();
        } catch (IOException e) {
            //impossible in fact
            LogUtil.e("Error while decoding BASE64: " + e.toString());
        }

        return b;
    }

    public static String encode(byte[] in) {
        int iLen = in.length;
        StringBuffer buf = new StringBuffer(in.length * 3 / 2);

        int i = 0;
        for (; i <= iLen - 3; i += 3) {
            int i0 = in[i];
            int i1 = in[i + 1];
            int i2 = in[i + 2];

            // Masking with 0xff undoes sign extension, so byte -1 counts as 255 rather than -1.
            int o0 = (i0 & 0xff) << 16 | (i1 & 0xff) << 8 | (i2 & 0xff);
            int o1 = (o0 >> 18) & 0x3f;
            int o2 = (o0 >> 12) & 0x3f;
            int o3 = (o0 >> 6) & 0x3f;
            int o4 = (o0) & 0x3f;
            buf.append(legalChars[o1]);
            buf.append(legalChars[o2]);
            buf.append(legalChars[o3]);
            buf.append(legalChars[o4]);
        }
        // pad the trailing one or two bytes
        if (i == iLen - 2) {
            int i0 = in[i];
            int i1 = in[i + 1];
            int o0 = (i0 & 0xff) << 16 | (i1 & 0xff) << 8;
            int o1 = (o0 >> 18) & 0x3f;
            int o2 = (o0 >> 12) & 0x3f;
            int o3 = (o0 >> 6) & 0x3f;
            buf.append(legalChars[o1]);
            buf.append(legalChars[o2]);
            buf.append(legalChars[o3]);
            buf.append("=");
        } else if (i == iLen - 1) {
            int i0 = in[i];
            int o0 = (i0 & 0xff) << 16;
            int o1 = (o0 >> 18) & 0x3f;
            int o2 = (o0 >> 12) & 0x3f;
            buf.append(legalChars[o1]);
            buf.append(legalChars[o2]);
            buf.append("==");
        }
        return buf.toString();
    }
}
