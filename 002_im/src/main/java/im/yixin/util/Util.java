package im.yixin.util;

import android.text.TextUtils;

public final class Util {

    /**
     * Compares dotted version names part by part as numbers: "1.10" is newer than "1.9" and "1.2.1"
     * newer than "1.2". A missing or non-numeric name is never newer.
     */
    public static boolean isNewVersion(String newVersion, String currentVersion) {
        if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(currentVersion)) {
            return false;
        }
        String[] news = newVersion.split("\\.");
        String[] currents = currentVersion.split("\\.");
        try {
            for (int i = 0; i < Math.max(news.length, currents.length); i++) {
                int n = i < news.length ? Integer.parseInt(news[i].trim()) : 0;
                int c = i < currents.length ? Integer.parseInt(currents[i].trim()) : 0;
                if (n != c) {
                    return n > c;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }
}
