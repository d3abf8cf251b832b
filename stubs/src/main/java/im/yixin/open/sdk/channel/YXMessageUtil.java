package im.yixin.open.sdk.channel;

import java.security.MessageDigest;

/**
 * Stand-in (YX open SDK): the checksum a YX message carries, over its content and the sending
 * package, so the receiver can tell the message was not altered.
 */
public class YXMessageUtil {

    public static String generateCheckSum(String content, String appPackage) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((content + appPackage).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
