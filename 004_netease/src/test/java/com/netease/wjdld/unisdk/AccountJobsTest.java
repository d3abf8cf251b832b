/*
 * Runs the account jobs Lua asks for through SdkManager: registration with a real-name check,
 * password login and login history, logout, role upload, the exit view, the real-name prompt, the
 * float point and its menu, and the play-time limit for minors. Before each test, the YXSDK
 * singleton and the Host log are reset, the game is launched and the init screen it starts is
 * opened until Lua hears init. Tests then type into and click the latest dialog, or any shown
 * window, and poll until Host's log holds the expected nativeCallLua line. After each test, SDK
 * state that outlives it is dropped and every activity built is destroyed.
 */
package com.netease.wjdld.unisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.wjdld.AppActivity;

import im.yixin.gamesdk.base.YXSDK;
import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.utils.HeartbeatTask;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.ui.activity.InitdataActivity;
import im.yixin.sdk.ui.activity.WebViewActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ChannelApiService;
import standin.Host;
import standin.StandInRunner;

/** The account jobs as Lua asks for them through SdkManager, over 001's SDKs and the channel and game server stand-ins. */
@RunWith(StandInRunner.class)
public class AccountJobsTest {
    /**
     * Every controller built in a test, in build order; endGame destroys each of them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ActivityController<AppActivity> app;
    private AppActivity game;

    /** A new process: YXSDK is one per process; the game starts and the channel's init finishes. */
    @Before
    public void startGame() throws Exception {
        // YXSDK keeps one instance per process, so it is cleared by reflection so that no earlier
        // test's instance carries over.
        Field instance = YXSDK.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Empties the log so lua() matches only this test's calls.
        Host.clear();
        app = Robolectric.buildActivity(AppActivity.class).setup();
        started.add(app);
        game = app.get();
        // The game starts the init screen asynchronously; waits until an intent has been recorded.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The game is paused while the init screen is in front, and resumed once init reports code
        // 0.
        app.pause();
        open(InitdataActivity.class, shadowOf(game).getNextStartedActivity());
        waitFor(() -> lua("cb_sdk_init_finish, {\\\"code\\\":0}"));
        app.resume();
    }

    @After
    public void endGame() {
        // The YxSdk singleton outlives the test, so its float view and login/register dialog are
        // dropped before the activities are destroyed.
        YxSdk.getInstance().outTimeout();
        YxSdk.getInstance().removeFloatView();
        YxSdk.getInstance().setLoginRegisterDialog(null);
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aNewAccountLogsInAfterItsRealNameIsChecked() {
        register("lua0001", "110101199001011237");
        // The exact login callback holds the uid and session the SDK now reports; on failure the
        // message shows everything Lua heard.
        assertTrue(Host.lines().toString(), lua("cb_sdk_login_done, {\\\"code\\\":0,\\\"uid\\\":\\\"" + SdkManager.getLoginUid()
                + "\\\",\\\"session\\\":\\\"" + SessionUtils.getSession() + "\\\"}"));
        assertFalse(SdkManager.getLoginUid().isEmpty());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheAccountIsOfferedFromHistoryAfterLogin() {
        register("lua0002", "110101199001011237");
        // Logging out and clearing the log stops the first login's code-0 line from satisfying the
        // checks below.
        SdkManager.logout();
        Host.clear();
        SdkManager.login();
        Dialog login = dialog();
        // Switches the dialog from registering to account login.
        click(login, "yixin_sdk_tvbutton_back_login_username");
        type(login, "yixin_sdk_et_user_account", "lua0002");
        // Registered with abc12345, so abc12346 is refused: code 10, empty uid, session not_login.
        type(login, "yixin_sdk_et_login_password", "abc12346");
        click(login, "yixin_sdk_tv_login_commit");
        waitFor(() -> lua("cb_sdk_login_done, {\\\"code\\\":10,\\\"uid\\\":\\\"\\\",\\\"session\\\":\\\"not_login\\\"}"));
        // The same dialog stays open for the retry.
        type(login, "yixin_sdk_et_login_password", "abc12345");
        click(login, "yixin_sdk_tv_login_commit");
        waitFor(() -> lua("cb_sdk_login_done, {\\\"code\\\":0"));

        SdkManager.logout();
        Host.clear();
        SdkManager.login();
        // The fields are emptied, so the account has to come from the history list.
        type(login, "yixin_sdk_et_user_account", "");
        type(login, "yixin_sdk_et_login_password", "");
        click(login, "yixin_sdk_show_all_login_history");
        // The history list shows in its own window, not inside the dialog, so it is found through
        // window().
        waitFor(() -> window("sdk_user_accout_history") != null);
        View row = window("sdk_user_accout_history");
        assertEquals("lua0002", ((TextView) row).getText().toString());
        ((ListView) window("sdk_list_login_history")).performItemClick(row, 0, 0);
        click(login, "yixin_sdk_tv_login_commit");
        waitFor(() -> lua("cb_sdk_login_done, {\\\"code\\\":0"));
    }

    @Test
    public void theRoleInfoReachesTheChannelsGameDataRecord() {
        register("lua0003", "110101199001011237");
        // The role properties are set before upLoadUserInfo sends them.
        SdkManager.setPropStr("USERINFO_UID", "role3");
        SdkManager.setPropStr("USERINFO_NAME", "Hero");
        SdkManager.setPropStr("USERINFO_GRADE", "12");
        SdkManager.setPropStr("USERINFO_HOSTID", "s1");
        SdkManager.setPropStr("USERINFO_HOSTNAME", "East");
        SdkManager.setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEVEL_UP");
        SdkManager.upLoadUserInfo();
        // The upload is asynchronous; waits for a role record with this roleId to reach the
        // channel.
        waitFor(() -> ChannelApiService.roles().stream().anyMatch(r -> "role3".equals(r.get("roleId"))));
        Map<String, String> role = ChannelApiService.roles().stream().filter(r -> "role3".equals(r.get("roleId"))).findFirst().get();
        // Name, level, server id and server name match what was set, and the token equals the
        // current session.
        assertEquals("Hero 12 s1 East " + SessionUtils.getSession(), role.get("roleName") + " " + role.get("level") + " "
                + role.get("serverId") + " " + role.get("serverName") + " " + role.get("token"));
    }

    @Test
    public void logoutEndsTheSessionAndTheNextLoginAsksAgain() {
        register("lua0004", "110101199001011237");
        SdkManager.logout();
        waitFor(() -> lua("cb_sdk_logout_done, {\\\"code\\\":0}"));
        assertEquals("", SdkManager.getLoginUid());
        assertFalse(SessionUtils.isLogin());
        // The dialog from registering; the next login has to show a new one.
        Dialog before = dialog();
        SdkManager.login();
        assertTrue(dialog() != before && dialog().isShowing());
    }

    @Test
    public void theExitViewLetsThePlayerStayOrTellsTheGameToExit() {
        // openExitView reports true when it shows the exit dialog.
        assertTrue(SdkManager.openExitView());
        click(dialog(), "yixin_sdk_tvbutton_play_sometime");
        // Lets the dismissal posted by the click run.
        idle();
        // Staying closes the dialog and sends Lua no exit.
        assertFalse(dialog().isShowing() || lua("cb_sdk_exit"));
        SdkManager.openExitView();
        click(dialog(), "yixin_sdk_tvbutton_exit_game");
        waitFor(() -> lua("cb_sdk_exit, {}"));
    }

    @Test
    public void theRealNamePromptAnswersTheGameWhenConfirmed() {
        // Asks for the real-name prompt by its methodId.
        SdkManager.extendFunc("{\"methodId\":\"showRealnameDialog\"}");
        // Lua hears nothing until the prompt is confirmed.
        assertFalse(lua("cb_extend_func_android"));
        click(dialog(), "unisdk__alert_positive");
        // The answer echoes the methodId that was requested.
        waitFor(() -> lua("cb_extend_func_android, {\\\"methodId\\\":\\\"showRealnameDialog\\\"}"));
    }

    @Test
    public void theFloatMenuOpensTheUserCentreAndLogsOut() {
        register("lua0005", "110101199001011237");
        openFloatMenu();
        // The user item starts an activity from the game; that intent is opened below as the web
        // page.
        window("yixin_sdk_float_item_user_lay").performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The game leaves the front while the user-centre page is open.
        app.pause().stop();
        WebViewActivity page = open(WebViewActivity.class, intent);
        // The user centre's URL carries the current session as its token.
        assertEquals("http://api.games-portal.example/view/html/userCenter.html?token=" + SessionUtils.getSession(),
                ((WebView) page.findViewById(id("yixin_sdk_webview"))).getUrl());
        page.finish();
        // Brings the game back so the float point shows again.
        app.restart().resume();
        openFloatMenu();
        // Going by what follows, a click on this item ends with Lua hearing the logout and the uid
        // cleared.
        window("yixin_sdk_float_item_gift_lay").performClick();
        waitFor(() -> lua("cb_sdk_logout_done, {\\\"code\\\":0}"));
        assertEquals("", SdkManager.getLoginUid());
    }

    @Test
    public void leavingTheGameRightAfterDraggingTheFloatPointTakesItAway() {
        register("lua0007", "110101199001011237");
        // The float point appears after login.
        waitFor(() -> window("yixin_sdk_iv_float") != null);
        View point = window("yixin_sdk_iv_float");
        long now = SystemClock.uptimeMillis();
        point.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Drags the point from y = 1 to y = 201, 200 px down.
        point.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 201, 0));
        point.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 201, 0));
        // Leaves the game right after the drag ends.
        app.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // past the 300 ms slide back to the edge
        // The point is gone once the game has left.
        assertEquals(null, window("yixin_sdk_iv_float"));
    }

    @Test
    public void aMinorIsToldThePlayTimeLeftAndSentOutOfTheGameWhenItIsUsedUp() {
        // The tip asserted below shows that this card registers a minor.
        register("lua0006", "110101201201011231");
        waitFor(() -> dialog().findViewById(id("healthy_tip_info")) != null);
        // A minor is told 90 minutes are left today.
        assertEquals("您是未成年用户，今日剩余游戏时间90分钟", ((TextView) dialog().findViewById(id("healthy_tip_info"))).getText().toString());
        click(dialog(), "tip_confirm");
        Dialog tip = dialog();
        // Records 90 minutes played, which uses up the 90 left.
        ChannelApiService.played("lua0006", 90);
        // Runs one heartbeat directly rather than waiting for its schedule.
        new HeartbeatTask().run();
        waitFor(() -> dialog() != tip);
        // The new dialog has no confirm button, only the exit.
        assertEquals(View.GONE, dialog().findViewById(id("tip_confirm")).getVisibility());
        click(dialog(), "sdk_exit_game");
        waitFor(() -> lua("cb_sdk_exit, {}"));
    }

    /** Registers through the login dialog Lua's login opens and passes the real-name check with this ID card. */
    private void register(String account, String card) {
        // Lua's login opens the dialog used for registering.
        SdkManager.login();
        Dialog login = dialog();
        click(login, "yixin_sdk_tvbutton_fast_register");
        type(login, "yixin_sdk_et_register_user_name", account);
        type(login, "yixin_sdk_et_register_username_password", "abc12345");
        type(login, "yixin_sdk_et_register_username_password_confirm", "abc12345");
        click(login, "yixin_sdv_tvbutton_register_login_username");
        // After registering, the real-name dialog replaces the login dialog.
        waitFor(() -> dialog() != login);
        // No login reaches Lua before the real-name check.
        assertFalse(lua("cb_sdk_login_done"));
        type(dialog(), "yixin_sdk_et_user_realname", "张三");
        type(dialog(), "yixin_sdk_et_user_cardnumber", card);
        click(dialog(), "yixin_sdk_tvbutton_realname_commit");
        waitFor(() -> lua("cb_sdk_login_done, {\\\"code\\\":0"));
    }

    /** Taps the float point until its bar shows (a tap wakes a faded point, the next one opens the bar). */
    private void openFloatMenu() {
        // Each poll taps the point once, so a faded point gets its waking tap and then the tap
        // that opens the bar.
        waitFor(() -> {
            View point = window("yixin_sdk_iv_float");
            long now = SystemClock.uptimeMillis();
            point.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            point.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            idle();
            return window("yixin_sdk_float_item_user_lay") != null;
        });
    }

    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * A prefix match against every line Host has logged, so a call written only in part also
     * matches.
     */
    private static boolean lua(String call) {
        return Host.lines().stream().anyMatch(l -> l.startsWith("nativeCallLua(" + call));
    }

    /**
     * Resolves an id name in the app's package; getIdentifier returns 0 for an unknown name.
     */
    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    /** The shown view with this id in any window (dialogs, popups, the float windows), or null. */
    private View window(String name) {
        // Returns the first shown match in the order WindowManagerGlobal lists its roots, not
        // necessarily the front-most window.
        for (String root : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View v = WindowManagerGlobal.getInstance().getRootView(root).findViewById(id(name));
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /**
     * The most recent dialog Robolectric has recorded.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void type(Dialog dialog, String name, String text) {
        ((TextView) dialog.findViewById(id(name))).setText(text);
    }

    private void click(Dialog dialog, String name) {
        // performClick is true only when the view has a click listener, so the assertion also
        // fails on a view nobody listens to.
        assertTrue(name, dialog.findViewById(id(name)).performClick());
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms, running what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper (and waits for the stand-in server's answers) until the condition holds, 10 s at most. */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, because answers from background threads arrive in real
        // time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // On timeout, the message lists everything Lua heard.
            assertTrue("timed out; Lua heard " + Host.lines(), System.currentTimeMillis() < end);
            idle();
            try {
                // Gives background threads time to answer between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
