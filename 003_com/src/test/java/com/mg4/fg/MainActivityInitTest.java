/*
 * Checks init from the launcher. After restart, MainActivity is built, the test waits for its init
 * print, and then inspects the Wangyi_Platform held by the release SDK. On success the platform
 * holds the same GameApiImpl as the factory, and the game config loads. A YX_GAME_ID without the
 * ga prefix ends in the failure print with -2 and no api on the platform.
 */
package com.mg4.fg;

import static com.mg4.fg.GameProcess.settle;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dralato.release.YYReleaseSDK;
import com.dralato.release.platform.Wangyi_Platform;

import im.yixin.gamesdk.api.GameApiImpl;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.config.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.StandInRunner;

/**
 * Program 003 from its launcher: the release SDK's init through Wangyi_Platform into the game SDK
 * (YXGameApiFactory, GameApiImpl), answered on the game's ICallback (MainActivity prints it).
 */
@RunWith(StandInRunner.class)
public class MainActivityInitTest {

    @Before
    public void setUp() throws Exception {
        GameProcess.restart();
    }

    private static Wangyi_Platform platform() {
        // The cast fails if the release SDK's platform for this app is another class.
        return (Wangyi_Platform) YYReleaseSDK.getInstance().getPlatform();
    }

    @Test
    public void startInitialisesTheGameSdk() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();

        settle(() -> Host.lines().contains("Print 初始化成功"));
        assertTrue(platform().yxGameApi() instanceof GameApiImpl);
        assertSame(YXGameApiFactory.get(), platform().yxGameApi());
        // The game config is waited for with settle rather than read once after the init print.
        settle(() -> ConfigManager.getInstance().getGameConfig() != null);
    }

    @Test
    public void aGameIdNotStartingWithGaFailsInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Rewrites YX_GAME_ID in the installed package's metadata before MainActivity is built, so
        // init reads the changed id.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("YX_GAME_ID", "1003cloud");
        Robolectric.buildActivity(MainActivity.class).setup();

        settle(() -> Host.lines().contains("Print 初始化失败 -2"));
        assertNull(platform().yxGameApi());
    }
}
