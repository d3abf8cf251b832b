package im.yixin.paysdk.paygate.request;

import im.yixin.gamesdk.util.MD5Util;

import java.util.Arrays;

/**
 * 支付网关请求的签名: 参数值排序后依次拼接, 取 MD5 (32位小写)
 */
public class SignUtil {

    /**
     * The values are sorted first, so the sign does not depend on the order the params were put.
     */
    public static String sign(String[] values) {
        String[] sorted = values.clone();
        Arrays.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (String value : sorted) {
            sb.append(value);
        }
        return MD5Util.getMessageDigest(sb.toString().getBytes());
    }
}
