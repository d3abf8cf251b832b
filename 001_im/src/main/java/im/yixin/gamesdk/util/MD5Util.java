/*
 * Computes MD5 digests, either as the raw 16 bytes or as a 32-character lowercase hex string,
 * returning null when digesting fails. The String overloads encode with getBytes, so in the
 * platform default charset, and pass the bytes to getMessageDigest.
 */
package im.yixin.gamesdk.util;

import java.security.MessageDigest;

/**
 * MD5摘要工具类
 *
 */
public final class MD5Util {
    /**
     * 防止外部初始化.
     */
    private MD5Util() {
    }

    /**
     * 生成数据{@code data}的MD5摘要
     *
     * @param data 待摘要的数据
     * @return 若失败则返回null
     */
    public static String getMessageDigest(byte[] data) {
        try {
            /** 生成MD5摘要*/
            MessageDigest messageDigest = MessageDigest.getInstance("MD5"); // MD5摘要算法实例
            messageDigest.update(data); // 输入待摘要的数据
            // 获取MD5编码的byte数组
            byte[] byteDigest = messageDigest.digest();

            /**将byte数组转化成16进制的String*/
            int i;
            int j = byteDigest.length;
            // Two hex characters per byte: 32 for the 16-byte MD5 digest.
            char[] charArray = new char[j << 1];
            int k = 0;
            for (int n = 0; n < j; n++) {
                // A byte such as 0xA7 widens to int -89 with its sign bits set; (i >>> 4) & 0xf
                // keeps just 0xA, giving 'a', and i & 0xf gives 7, so the byte becomes "a7", high
                // nibble first.
                i = byteDigest[n];
                charArray[k++] = hexDigitalArray[(i >>> 4) & 0xf]; // 取高四位，0xf表示二进制1111
                charArray[k++] = hexDigitalArray[i & 0xf];            // 取低四位
            }
            return new String(charArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] getRawDigest(byte[] data) {
        try {
            /** 生成MD5摘要*/
            MessageDigest messageDigest = MessageDigest.getInstance("MD5"); // MD5摘要算法实例
            messageDigest.update(data); // 输入待摘要的数据

            return messageDigest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用来换算进制的
     */
    public static final char[] hexDigitalArray = {'0', '1', '2', '3', '4',
        '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 输入string 返回MD5摘要后的字符串
     * @param oriStrig 需要摘要的字符串
     */
    public static String getEncodeMD5String(String oriStrig) {
        return getMessageDigest(oriStrig.getBytes());
    }

    /**
     * Only the concatenation is hashed, so ("ab", "c") and ("a", "bc") give the same digest, and a
     * null argument contributes the text "null".
     */
    public static String getEncodeMD5String(String str0, String str1) {
        return getMessageDigest((str0 + str1).getBytes());
    }
}
