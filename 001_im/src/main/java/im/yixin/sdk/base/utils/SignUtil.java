/*
 * Builds a request signature: the parameters in sorted key order, then the key appended, hashed
 * with MD5 into lowercase hex.
 */
package im.yixin.sdk.base.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class SignUtil {

    private SignUtil() {
    }

    /**
     * 参数按名字排序后拼成 k1=v1&k2=v2，再接上 key，取 MD5（32位小写）。
     */
    public static String getSign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in String order; e.g. {b=2, a=1} with key k hashes 'a=1&b=2k', with
        // no separator before the key.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // %032x restores leading zeros that BigInteger drops, so the result is always 32
            // characters; any failure yields an empty string instead.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
