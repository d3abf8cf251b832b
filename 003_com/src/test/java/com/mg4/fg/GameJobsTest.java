/*
 * Runs program 003's MainActivity through init and login, then checks the jobs the SDK does for a
 * running game. These are role reports to the release server, exit with and without an exit ad,
 * the upgrade prompt, play-time reports and the daily statistics upload. Each test starts and ends
 * with newInstall, which restarts GameProcess and clears the SDK's static singletons by reflection
 * so they are built again. Waits go through settle with a 30-second limit, and outcomes are read
 * from Host's printed lines and from the GameSdkServer and ReleasePlatformServer records.
 */
package com.mg4.fg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;

import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.GameTimeSynchronous;
import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.UrsAuthManager;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.cache.GameSdkDatabase;
import im.yixin.gamesdk.config.ConfigManager;
import im.yixin.gamesdk.tracker.StatsReporter;
import im.yixin.gamesdk.upgrade.UpgradeActivity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.GameSdkServer;
import standin.Host;
import standin.ReleasePlatformServer;
import standin.StandInRunner;
import standin.UrsServer;

/**
 * Program 003's role, exit, upgrade, play-time and statistics jobs, from the game's start with a logged-in player
 * (the YX app answers the login screen with its code, as in PayGateFromGameTest).
 */
@RunWith(StandInRunner.class)
public class GameJobsTest {
    /**
     * The player whose login most tests share; the play-time test uses one of its own.
     */
    private static final String PLAYER = "p003";
    /**
     * The game id under which exit ads and packages are published on GameSdkServer.
     */
    private static final String GAME = "ga1003cloud";

    /**
     * Controller of the current test's game, kept so a test can pause it.
     */
    private ActivityController<MainActivity> game;

    /** Each test starts as a new install would: one game SDK, its store, config, floater and play-time clock. */
    @Before
    @After
    public void newInstall() throws Exception {
        // Because this runs both before and after each test, no singleton or exit ad is left for
        // the next test.
        GameProcess.restart();
        // Nulling these static fields drops the cached store, config and play-time clock; a
        // renamed field makes getDeclaredField throw and fails every test.
        forget(GameSdkDatabase.class, "instance");
        forget(ConfigManager.class, "instance");
        forget(GameTimeSynchronous.class, "sInstance");
        // Clears the game's exit ad (no image, no page), so tests that set none run as a game
        // without one.
        GameSdkServer.exitAd(GAME, null, null);
    }

    private static void forget(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target is only accepted for static fields; an instance field here would throw.
        field.set(null, null);
    }

    private static void settle(BooleanSupplier done) {
        // the play-time end comes 20 s after the pause
        GameProcess.settle(done, 30000);
    }

    private static int printed(String line) {
        // Counts exact matches, so a line printed twice counts 2.
        return Collections.frequency(Host.lines(), line);
    }

    private MainActivity start() {
        game = Robolectric.buildActivity(MainActivity.class).setup();
        // The test waits for the game's init success line before going on.
        settle(() -> Host.lines().contains("Print 初始化成功"));
        // not logged in before (the SDK's store outlives a test)
        AuthManager.getInstance().getTokenManager().clearTokenEntry();
        return game.get();
    }

    /** The game's Login, answered by the YX app for the player. */
    private MainActivity login() {
        return login(PLAYER);
    }

    private MainActivity login(String player) {
        MainActivity activity = start();
        // Opens the game's login, then delivers the YX app's answer: bindMobile gives the player a
        // mobile, and authorize yields what api.login takes for that player.
        activity.Login();
        YXGameApi api = YXGameApiFactory.get();
        GameSdkServer.bindMobile(player);
        api.login(activity, GameSdkServer.authorize(api.getGameId(), player));
        // Waits for exactly one login success line; a second one would keep the condition false
        // until the time limit.
        settle(() -> printed("Print 登陆成功") == 1);
        return activity;
    }

    private static Dialog exitDialog() {
        // Waits until the latest dialog exists and is showing, then returns it.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idles the main looper so the click's effects run before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void roleReportsReachTheReleaseServerAndTheGameHearsSuccess() {
        MainActivity activity = login();
        // The release server keeps roles from earlier tests, so only entries after kept belong to
        // this test.
        int kept = ReleasePlatformServer.roles().size();
        // CreateRole carries the full role; UpdatePlayerInfo sends only a new level, yet its
        // report is expected with the role's id, name and zone.
        activity.CreateRole("{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":1,\"zoneId\":\"z1\",\"zoneName\":\"S1\",\"vip\":\"0\"}");
        settle(() -> Host.lines().contains("Print 创建角色成功"));
        activity.UpdatePlayerInfo("{\"roleLevel\":2}");
        settle(() -> Host.lines().stream().anyMatch(l -> l.startsWith("Print 调用进入游戏 setGameInfo Success")));
        activity.UpdateLevel(3);
        // Three reports in order: createRole at level 1, enterGame at level 2 and levelUp at level
        // 3.
        settle(() -> ReleasePlatformServer.roles().size() == kept + 3);

        List<Map<String, String>> roles = ReleasePlatformServer.roles().subList(kept, kept + 3);
        assertEquals("createRole r1 Hero 1 z1", describe(roles.get(0)));
        assertEquals("enterGame r1 Hero 2 z1", describe(roles.get(1)));
        assertEquals("levelUp r1 Hero 3 z1", describe(roles.get(2)));
    }

    private static String describe(Map<String, String> role) {
        // Joins type, role id, name, level and zone with spaces, e.g. "createRole r1 Hero 1 z1".
        return role.get("type") + " " + role.get("roleId") + " " + role.get("roleName") + " " + role.get("roleLevel")
                + " " + role.get("zoneId");
    }

    @Test
    public void exitWithoutAnExitAdExitsAtOnce() {
        MainActivity activity = login();
        // With the exit ad cleared by newInstall, Exit finishes the game and no dialog is showing.
        activity.Exit();
        settle(activity::isFinishing);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theBackKeyShowsTheExitAdWhereCloseStaysAndExitLeaves() {
        // An exit ad with both an image and a page makes the back key raise the exit dialog.
        GameSdkServer.exitAd(GAME, "https://game.yixin.im/ad/exit.png", "https://game.yixin.im/more");
        MainActivity activity = login();
        activity.onBackPressed();
        // Close dismisses the dialog and keeps the game; on the second back press, the exit button
        // finishes it.
        click(exitDialog(), R.id.yx_game_sdk_close);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        click(exitDialog(), R.id.exit_btn);
        settle(activity::isFinishing);
    }

    @Test
    public void theExitAdOpensItsPageWithAWebTicketForAnAccountLoginPlayer() {
        // This ad's page is expected to open with a ticket appended for the account-login player.
        GameSdkServer.exitAd(GAME, "https://game.yixin.im/ad/exit.png", "https://game.163.com/more");
        MainActivity activity = start();
        activity.Login();
        // the player logs in on the SDK's account-login screens with a mobile and its password
        UrsAuthManager.initInstance();
        // Waits for the account SDK to finish initialising before any login request.
        settle(() -> UrsAuthManager.getInstance().isInitialized());
        // Registers the mobile and password the account login below uses; that login's error
        // callback fails the test.
        UrsServer.register("13800000033", "pw0033");
        boolean[] done = new boolean[1];
        URSdk.attach(new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI api, Object data, Object tag) {
                done[0] = true;
            }

            @Override
            public void onError(URSAPI api, int code, int statusCode, String message, Object err, Object tag) {
                throw new AssertionError(message);
            }
        }).requestURSLogin("13800000033", "pw0033", new LoginOptions(LoginOptions.AccountType.MOBILE));
        settle(() -> done[0]);
        // With the account logged in, the game SDK logs in through the mobile account source.
        UrsAuthManager.getInstance().login(activity, OAuthSources.URS_MOBILE);
        settle(() -> printed("Print 登陆成功") == 1);

        // the screens the login opened are behind us: only the ad's page is started from here on
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Both the application's and the activity's queues are cleared, since the login screens
        // may have been started from either.
        shadowOf(activity).clearNextStartedActivities();
        activity.onBackPressed();
        click(exitDialog(), R.id.ad_img);
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).peekNextStartedActivity();
        // The ad's url may arrive as intent data or inside the extras, so both are joined and
        // searched.
        String url = String.valueOf(page.getDataString()) + page.getExtras();
        assertTrue(url, url.contains("https://game.163.com/more?ticket="));
        // Opening the ad's page leaves the game running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNewerPackageOnTheServerOpensTheUpgradePrompt() {
        // Publishes a package with version code 99 and name 9.9.0 before login; withdraw in
        // finally keeps it from later tests.
        GameSdkServer.publish(GAME, 99, "9.9.0", "https://game.yixin.im/download/9.9.0", false);
        try {
            login();
            settle(() -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                // Waits until the application's next started activity is UpgradeActivity.
                return next != null && UpgradeActivity.class.getName().equals(next.getComponent().getClassName());
            });
        } finally {
            GameSdkServer.withdraw(GAME);
        }
        // Builds UpgradeActivity from that intent; its prompt is then the latest dialog.
        Robolectric.buildActivity(UpgradeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您当前版本不是最新版本，建议更新到最新版本以更好体验游戏",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void playTimeStartsAtLoginAndEndsAfterTheGameStaysInTheBackground() {
        // a player of its own, whose reports begin with this game's start (other tests' games, paused, still owe theirs)
        String player = "p003time";
        login(player);
        // Waits for the first play-time report, sent at login.
        settle(() -> !GameSdkServer.playTime(player).isEmpty());
        // Pausing the controller sends the game to the background.
        game.pause();
        // the end is reported once the game stayed in the background for 20 s
        settle(() -> GameSdkServer.playTime(player).size() >= 2);
        // The first two reports are 1 at login and -1 at the end.
        assertEquals(List.of(1, -1), GameSdkServer.playTime(player).subList(0, 2));
    }

    @Test
    public void theDaysEventsAreUploadedOnce() throws Exception {
        GameSdkServer.exitAd(GAME, "https://game.yixin.im/ad/exit.png", "https://game.yixin.im/more");
        // Uploads from earlier tests stay on the server, so counts are measured from before.
        int before = GameSdkServer.statUploads().size();
        MainActivity activity = login();
        activity.onBackPressed();
        // Closing the exit dialog records CloseWindowShow and CloseWindowCloseBtnClicks.
        click(exitDialog(), R.id.yx_game_sdk_close);
        // the account is fetched again (a new login): the events recorded so far go up
        activity.Login();
        settle(() -> GameSdkServer.statUploads().size() == before + 1);
        // The new upload is the entry at index before, the first one after this test started.
        String data = GameSdkServer.statUploads().get(before);
        assertTrue(data, data.contains("CloseWindowShow") && data.contains("CloseWindowCloseBtnClicks"));

        // later the same day, the next account fetch's check leaves the new events for tomorrow
        activity.onBackPressed();
        click(exitDialog(), R.id.yx_game_sdk_close);
        // Runs the due check directly; the one-second sleep gives any upload it starts time to
        // arrive, and the count must stay at before + 1.
        StatsReporter.uploadIfDue();
        Thread.sleep(1000);
        assertEquals(before + 1, GameSdkServer.statUploads().size());
    }
}
