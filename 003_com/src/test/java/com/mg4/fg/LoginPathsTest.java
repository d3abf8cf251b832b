package com.mg4.fg;

import static com.mg4.fg.GameProcess.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.symeto.hwpxz.jh.cloudgame.yxapi.YXEntryActivity;

import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.LoginLauncher;
import im.yixin.gamesdk.authorization.UrsAuthManager;
import im.yixin.gamesdk.authorization.activity.LoginSelectorActivity;
import im.yixin.gamesdk.authorization.activity.email.UrsRegisterActivity;
import im.yixin.gamesdk.authorization.activity.wap.WapOAuthActivity;
import im.yixin.gamesdk.authorization.activity.wap.WapOAuthTarget;
import im.yixin.gamesdk.authorization.activity.yx.YXWebOAuthActivity;
import im.yixin.gamesdk.cache.SdkPrefs;

import launch.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameSdkServer;
import standin.Host;
import standin.StandInRunner;

/**
 * Program 003's Login when the player has no token: the login screen's ways in. The YX authorisation (web page, or the
 * YX app) hands a code to the game's entry activity; QQ/Weibo sign-in comes back with an encrypted account-login
 * session; the registration page closes once registered; a channel app or the music app, named by the login-mode
 * query, broadcasts a code the game exchanges for a token.
 */
@RunWith(StandInRunner.class)
public class LoginPathsTest {

    private static final String GAME = "ga1003cloud";

    @Before
    public void setUp() throws Exception {
        GameProcess.restart();
    }

    @After
    public void tearDown() {
        // the game's login-mode query names no app again
        GameSdkServer.refuseLoginMode(GAME, null);
    }

    /** The next activity started for the class (other starts before it are passed over). */
    private static Intent next(String className) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        settle(() -> {
            Intent i;
            // Each pass removes one queued intent and keeps it only if it matches. With a queue of
            // [other, wanted], the first is dropped and the second found. If the queue empties
            // first, settle idles the looper and tries again.
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                found[0] = className.equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static <T extends Activity> T open(Class<T> type) {
        // Times out in settle if no start for this class ever comes.
        return Robolectric.buildActivity(type, next(type.getName())).setup().get();
    }

    /** The game starts and a player new to this device logs in: the login screen. */
    private static Activity loginScreen() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> Host.lines().contains("Print 初始化成功"));
        AuthManager.getInstance().getTokenManager().clearTokenEntry();
        SdkPrefs.setLastAccountId("");
        game.Login();
        return open(LoginSelectorActivity.class);
    }

    private static void loggedIn() {
        // The print the game makes after a successful login, which is the end of each successful
        // path here.
        settle(() -> Host.lines().contains("Print 登陆成功"));
    }

    /** The YX item with no YX app: the open platform's page, where the player approves or denies. */
    private static YXWebOAuthActivity webOAuth() {
        // No YX app package is installed before this call, and launchOAuth leads to the web page.
        LoginLauncher.launchOAuth(loginScreen());
        return open(YXWebOAuthActivity.class);
    }

    /** QQ on the login screen (once the account-login SDK has its app id): the QQ sign-in page. */
    private static WapOAuthActivity qqPage() {
        Activity screen = loginScreen();
        UrsAuthManager.initInstance();
        // WapOAuthActivity.start runs only after the account-login SDK reports itself initialised.
        settle(() -> UrsAuthManager.getInstance().isInitialized());
        WapOAuthActivity.start(screen, WapOAuthTarget.QQ);
        return open(WapOAuthActivity.class);
    }

    @Test
    public void theWebPagesCodeReachesTheEntryActivityAndLogsIn() throws Exception {
        YXWebOAuthActivity page = webOAuth();
        assertTrue(((WebView) page.findViewById(R.id.web_view)).getUrl().contains("client_id=ga1003cloud"));
        GameSdkServer.bindMobile("w003");
        // Device.browse drives the page with the given query. On approval the page is finishing
        // and the entry activity's start is queued for open().
        Device.browse(page, "account=w003");
        assertTrue(page.isFinishing());
        open(YXEntryActivity.class);
        loggedIn();
    }

    @Test
    public void aDeniedWebAuthorisationFailsWithoutLogin() throws Exception {
        YXWebOAuthActivity page = webOAuth();
        // On a denial the entry activity still opens, but it toasts a failure, finishes and leaves
        // no token.
        Device.browse(page, "deny=1");
        YXEntryActivity entry = open(YXEntryActivity.class);
        assertEquals("失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertNull(YXGameApiFactory.get().getToken());
    }

    @Test
    public void theYxAppsAnswerReachesTheEntryActivityAndLogsIn() {
        // With the YX app package installed, launchOAuth starts the app's main activity. next()
        // finds that start, and Device.yixin answers it for the player.
        Device.install(RuntimeEnvironment.getApplication(), "im.yixin");
        LoginLauncher.launchOAuth(loginScreen());
        GameSdkServer.bindMobile("y003");
        Device.yixin(RuntimeEnvironment.getApplication(), next("im.yixin.MainActivity"), "y003");
        open(YXEntryActivity.class);
        loggedIn();
    }

    @Test
    public void theYxAppsAnswerToANewProcessBeforeInitClosesTheEntryActivity() {
        // Sent to a process whose SDK was cleared by restart and never initialised; the entry
        // activity only finishes.
        Device.yixinSends(RuntimeEnvironment.getApplication(), GAME, "0", "code");
        assertTrue(open(YXEntryActivity.class).isFinishing());
    }

    @Test
    public void qqSignInComesBackAsACredentialThatLogsIn() throws Exception {
        WapOAuthActivity page = qqPage();
        Device.browse(page, "account=qq003");
        loggedIn();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aResultNotMadeWithTheAppsKeyLogsNobodyIn() {
        WapOAuthActivity page = qqPage();
        WebView view = page.findViewById(R.id.web_view);
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "http://game.example?result=00112233445566778899aabbccddeeff"));
        assertFalse(page.isFinishing());
        assertNull(YXGameApiFactory.get().getToken());
    }

    @Test
    public void theRegistrationPageClosesOnceRegistered() throws Exception {
        UrsRegisterActivity.start(loginScreen());
        UrsRegisterActivity page = open(UrsRegisterActivity.class);
        // Registering through the page with a mobile and password is enough for it to finish; no
        // login is awaited here.
        Device.browse(page, "mobile=13800000003&password=abc123");
        assertTrue(page.isFinishing());
    }

    /** The login screen of a game whose login-mode query names an app: its one item, tapped. */
    private static LoginSelectorActivity appItemTapped() {
        LoginSelectorActivity screen = (LoginSelectorActivity) loginScreen();
        GridView grid = screen.findViewById(R.id.grid_view);
        // The grid holds exactly one item once the login-mode query has named the app; position 0
        // is then tapped.
        settle(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        return screen;
    }

    @Test
    public void theChannelAppsCodeLogsIn() {
        // Makes the login-mode query name the channel app by key, package and label.
        // Device.channelApp installs that package so its item appears.
        GameSdkServer.channelAppLogin(GAME, "center", "com.example.center", "游戏中心");
        Device.channelApp(RuntimeEnvironment.getApplication(), "com.example.center");
        LoginSelectorActivity screen = appItemTapped();
        Intent request = next("com.netease.cg.center.sdk.auth.NCGAuthActivity");
        GameSdkServer.bindMobile("c003");
        // The request's app_id extra goes back with the player through Device.appAuth, which
        // delivers the code the game exchanges for a token.
        Device.appAuth(screen, "com.example.center", request.getStringExtra("app_id"), "c003");
        loggedIn();
    }

    @Test
    public void theMusicAppsAnswerLogsIn() {
        GameSdkServer.channelAppLogin(GAME, "music", "com.netease.cloudmusic", "云音乐");
        // The same flow for the music package. The value passed here differs from the one in the
        // refused test below.
        Device.cloudMusic(RuntimeEnvironment.getApplication(), "5ca1ab1e0003");
        LoginSelectorActivity screen = appItemTapped();
        Intent request = next("com.netease.cloudmusic.activity.AuthActivity");
        GameSdkServer.bindMobile("m003");
        Device.appAuth(screen, "com.netease.cloudmusic", request.getStringExtra("app_id"), "m003");
        loggedIn();
    }

    @Test
    public void aMusicAppSignedByAnotherIsRefusedAndTheLoginFails() {
        GameSdkServer.channelAppLogin(GAME, "music", "com.netease.cloudmusic", "云音乐");
        Device.cloudMusic(RuntimeEnvironment.getApplication(), "0bad0003");
        // A browser handling http is installed so the download page can be opened once the music
        // app is refused.
        Device.install(RuntimeEnvironment.getApplication(), "com.android.browser", "http");
        LoginSelectorActivity screen = appItemTapped();
        assertEquals("请先安装支持授权登录的音乐客户端", ShadowToast.getTextOfLatestToast());
        // The refused app leads to a toast and a download URL carrying this game id. The browser
        // then answers with no player, and the retry dialog appears with no token held.
        assertEquals("http://music.example/download?appId=" + GAME,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        Device.appAuth(screen, "com.android.browser", GAME, null);
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "授权失败，是否重试？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(YXGameApiFactory.get().getToken());
    }

    @Test
    public void aRetryAfterARefusedChannelAppCodeAsksTheAppAgain() {
        GameSdkServer.channelAppLogin(GAME, "center", "com.example.center", "游戏中心");
        Device.channelApp(RuntimeEnvironment.getApplication(), "com.example.center");
        LoginSelectorActivity screen = appItemTapped();
        next("com.netease.cg.center.sdk.auth.NCGAuthActivity");
        // a code the server does not take for this game
        Device.appAuth(screen, "com.example.center", "ga1003other", "c003");
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "授权失败，是否重试？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next("com.netease.cg.center.sdk.auth.NCGAuthActivity");
    }
}
