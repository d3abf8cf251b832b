package com.mg4.fg;

import static com.mg4.fg.GameProcess.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.symeto.hwpxz.jh.cloudgame.yxapi.YXEntryActivity;

import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.activity.LoginSelectorActivity;
import im.yixin.gamesdk.cache.SdkPrefs;
import im.yixin.open.sdk.api.SendAuthToYX;
import im.yixin.open.sdk.channel.YXMessageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.GameSdkServer;
import standin.Host;
import standin.StandInRunner;

/**
 * Program 003's Login: the game SDK's login selector, a code the YX app returns to the game's entry activity, the
 * platform's token and wallow checks, the game server's login, and the engine hearing ON_LOGIN; LoginOut ends in
 * ON_LOGOUT.
 */
@RunWith(StandInRunner.class)
public class LoginFromGameTest {
    private static final String PLAYER = "p003";

    @Before
    public void setUp() throws Exception {
        // Clears the host's lines and the SDK and floater singletons, so the MainActivity built
        // next makes a fresh SDK.
        GameProcess.restart();
    }

    /**
     * Matches by prefix because the ON_LOGIN line carries the server's reply after the event name.
     */
    private static boolean heard(String prefix) {
        return Host.lines().stream().anyMatch(line -> line.startsWith(prefix));
    }

    /** The game starts, new to this device, and the engine calls Login. */
    private static MainActivity login() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> Host.lines().contains("Print 初始化成功"));
        // Without wiping the saved token and last account id, Login would take the saved-token
        // path and open no screen, as the second test shows.
        AuthManager.getInstance().getTokenManager().clearTokenEntry();
        SdkPrefs.setLastAccountId("");
        game.Login();
        return game;
    }

    private static LoginSelectorActivity selector() {
        // Takes and removes the next queued start; if Login skipped the selector, the failure
        // shows here instead of later.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginSelectorActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginSelectorActivity.class, next).setup().get();
    }

    /** The YX app answers the login request: the player's code, to the game's entry activity. */
    private static void yxAnswersWithCode() {
        GameSdkServer.bindMobile(PLAYER);
        yxAnswersWith(GameSdkServer.authorize(YXGameApiFactory.get().getGameId(), PLAYER));
    }

    private static void yxAnswersWith(String code) {
        YXGameApi api = YXGameApiFactory.get();
        SendAuthToYX.Resp resp = new SendAuthToYX.Resp();
        resp.code = code;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String content = "yixin://onresp?appid=" + api.getGameId();
        // Builds the message as the YX app sends it: the response bundle, SDK version, sender
        // package and content, plus a checksum over the content with the version digits appended
        // and the package.
        Intent intent = new Intent().putExtras(answer).putExtra("_yxmessage_sdkVersion", 10002L)
                .putExtra("_yxmessage_appPackage", "im.yixin").putExtra("_yxmessage_content", content)
                .putExtra("_yxmessage_checksum", YXMessageUtil.generateCheckSum(content + "10002", "im.yixin"));
        // The entry activity is built straight from this intent, not taken from the start queue.
        Robolectric.buildActivity(YXEntryActivity.class, intent).setup();
    }

    /**
     * The login methods arrive after the selector opens, so callers wait on this count (four here)
     * instead of reading it once.
     */
    private static int methods(Activity selector) {
        GridView grid = selector.findViewById(R.id.grid_view);
        return grid.getAdapter().getCount();
    }

    @Test
    public void loginFromTheSelectorReachesTheEngineAsOnLoginWithTheGameServersReply() {
        // the game moved to this SDK on 14 Nov 2023 (noon UTC): its older YX players are told
        GameSdkServer.movedToSdk("ga1003cloud", 1699963200000L);
        login();
        LoginSelectorActivity selector = selector();
        settle(() -> methods(selector) == 4);
        TextView tip = selector.findViewById(R.id.old_yx_user_tip);
        settle(() -> tip.getText().toString().equals("2023年11月14日前进入过游戏的YX老用户，请点击登录"));

        yxAnswersWithCode();
        settle(() -> heard("U3DInterface ON_LOGIN "));
        // Waiting for any ON_LOGIN first and only then asserting the code 0 prefix makes a bad
        // reply fail with all host lines instead of timing out.
        assertTrue(Host.lines().toString(), heard("U3DInterface ON_LOGIN {\"code\":0"));
        assertTrue(selector.isFinishing());
    }

    @Test
    public void aSavedTokenLogsInWithoutScreensAndLoginOutReachesTheEngineAsOnLogout() {
        MainActivity game = login();
        selector();
        yxAnswersWithCode();
        settle(() -> heard("U3DInterface ON_LOGIN "));
        // Clears the host's lines so that the next wait can only be met by a second ON_LOGIN.
        Host.clear();

        game.Login();
        settle(() -> heard("U3DInterface ON_LOGIN "));
        // An empty start queue shows that the saved token logged in without opening any screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        game.LoginOut();
        settle(() -> heard("U3DInterface ON_LOGOUT"));
        assertFalse(AuthManager.getInstance().isLoggedIn());
    }

    @Test
    public void aRefusedLoginModeOffersRetryWhichAsksAgain() {
        String game = "ga1003cloud";
        GameSdkServer.refuseLoginMode(game, "服务维护中");
        login();
        LoginSelectorActivity selector = selector();
        // Waits until the latest dialog is an AlertDialog, is showing and has its positive button,
        // which is the retry.
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("获取登录方式失败", ((TextView) retry.findViewById(android.R.id.message)).getText().toString());

        // Passing null lifts the refusal, so the query sent by the retry succeeds and the grid
        // fills to four.
        GameSdkServer.refuseLoginMode(game, null);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> methods(selector) == 4);
    }

    @Test
    public void aCodeTheServerNeverHandedOutLogsNobodyInAndOpensTheLoginScreenAgain() {
        login();
        selector();
        yxAnswersWith("c0ffee0000000000");
        // peek leaves the intent queued, so the following selector() can take it and check that it
        // is the selector again.
        settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        selector();
        assertFalse(AuthManager.getInstance().isLoggedIn());
        assertFalse(Host.lines().toString(), heard("U3DInterface ON_LOGIN "));
    }
}
