/*
 * Encodes a string's UTF-8 bytes as single-line URL-safe Base64, with '-' and '_' in place of '+'
 * and '/' and '=' padding kept.
 */
package im.yixin.sdk.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class SecurityUtils {

    private SecurityUtils() {
    }

    public static String encodeBase64String(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
