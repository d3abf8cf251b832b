/*
 * Holds the server domain constant and returns the https scheme string.
 */
package im.yixin.gamesdk.bootstrap;

/**
 * 服务器相关常量
 */
public class ServerConstants {
    //服务器域名
    public static final String DOMAIN = "gameserver.example";

    public static String getScheme(){
        return String.valueOf("https://");
    }

}
