/*
 * Builds the URL scheme prefix, https or http, from the mutable useHttps flag.
 */
package im.yixin.gamesdk.plugin;

public class UrlScheme {
    public static final String domain = "game-host.example";
    public static boolean useHttps = true;

    public static String getScheme() {
        return useHttps ? "https://" : "http://";
    }
}
