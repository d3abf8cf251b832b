package im.yixin.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import im.yixin.common.model.ShareItem;
import im.yixin.common.task.ManagedTask;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.parser.ResultParsers;
import im.yixin.gamesdk.request.HttpRequest2;

import java.util.Random;

public class SdkUtil {

    private static final Random random = new Random();

    /**
     * The game server for SdkConfig.setConfig: url is the host, title the address requests start
     * with, selected whether it is HTTPS. The host is the app's meta-data YX_GAME_HOST when set,
     * else SdkConfig.DEFAULT_HOST.
     */
    public static ShareItem loadConfig(Context context) {
        String host = null;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            host = meta == null ? null : meta.getString("YX_GAME_HOST");
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        ShareItem config = new ShareItem();
        config.url = TextUtils.isEmpty(host) ? SdkConfig.DEFAULT_HOST : host;
        config.selected = true;
        config.title = "https://" + config.url;
        return config;
    }

    /**
     * A request for the signature the game server holds for this game; run it with TaskRunner.
     */
    public static ManagedTask fetchGameInfo(YXGameCallbackListener<String> listener) {
        HttpRequest2.HttpRequestBuilder<String> builder = new HttpRequest2.HttpRequestBuilder<>();
        builder.setUrl(SdkConfig.Urls.gameInfoUrl());
        builder.setDataKey("signature");
        builder.setParser(ResultParsers.stringParser());
        builder.setListener(listener);
        return builder.build();
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
