package com.bradaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import im.yixin.sdk.base.utils.DialogUtils;
import standin.FrameworkServer;
import standin.StandInRunner;

/** Program 001's account jobs, from the engine's calls to the callbacks it hears. */
@RunWith(StandInRunner.class)
public class AccountJobsTest extends Program001Support {
    private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"hero\",\"userLevel\":\"3\",\"gameServerId\":\"s1\",\"gameServerName\":\"S1\"}";

    /**
     * REPORTS is a shared list filled as the program runs, so it is read under its own lock; the
     * method is true if any record of this report type has the given value under the key.
     */
    private static boolean reported(String report, String key, String value) {
        synchronized (FrameworkServer.REPORTS) {
            return FrameworkServer.REPORTS.stream().anyMatch(r -> report.equals(r.get("report")) && value.equals(r.get(key)));
        }
    }

    @Test
    public void loginBindsTheChannelAccountToAFrameworkAccount() throws Exception {
        login(started(), "gcplayer1");
        String loginCb = sent("loginCb").get(0);
        assertTrue(loginCb, loginCb.startsWith("Main.loginCb {\"code\":0,"));
        // The expected gcUserName is the channel id plus "_" plus the account typed at
        // registration: "Wangyi" and "gcplayer1" give "Wangyi_gcplayer1".
        assertTrue(loginCb, loginCb.contains("\"gcUserName\":\"Wangyi_gcplayer1\"") && loginCb.contains("\"action\":\"register\""));
    }

    @Test
    public void aMinorRegisteredOnTheChannelScreensGetsTheFrameworksPlayTimeLimit() throws Exception {
        // The three-argument login registers with this card number in place of the default one.
        login(started(), "gckid2", "110105201806011248");
        assertTrue(sent("loginCb").get(0), sent("loginCb").get(0).contains("\"remainingTime\":3600,"));
    }

    @Test
    public void uidLoginBindsTheGamesOwnChannelAccount() throws Exception {
        bridge.SDK_LoginUid(started(), "Wangyi", "u700", "nick", "{}");
        settle(() -> !sent("loginCb").isEmpty());
        // A uid login names the framework account after the nick, not the uid: "u700" with nick
        // "nick" gives "Wangyi_nick".
        assertTrue(sent("loginCb").get(0), sent("loginCb").get(0).contains("\"gcUserName\":\"Wangyi_nick\""));
    }

    @Test
    public void aLoginTypeWithNoChannelIsRefusedAfterAnEarlierLogin() throws Exception {
        Activity player = started();
        login(player, "gcplayer7");
        bridge.SDK_Login(player, "qq");
        // The first loginCb came from the earlier login, so the wait is for a second message,
        // which carries 2003.
        settle(() -> sent("loginCb").size() == 2);
        assertTrue(sent("loginCb").get(1), sent("loginCb").get(1).startsWith("Main.loginCb {\"code\":2003,"));
    }

    @Test
    public void aRefusedBindAnswersLoginCbOnceThePlayerHasReadWhy() throws Exception {
        FrameworkServer.GAMES.get("301").put("allowNewAccount", "0");
        try {
            bridge.SDK_LoginUid(started(), "Wangyi", "u701", "late", "{}");
            settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("暂停新用户注册", shadowOf(refusal).getMessage().toString());
            // loginCb is held back while the refusal dialog is open, and only the positive button
            // plus a looper pass releases code 2001.
            assertTrue(sent("loginCb").isEmpty());

            refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(sent("loginCb").get(0), sent("loginCb").get(0).startsWith("Main.loginCb {\"code\":2001,"));
        } finally {
            FrameworkServer.GAMES.get("301").put("allowNewAccount", "1");
        }
    }

    @Test
    public void roleReportsReachTheFrameworkServer() throws Exception {
        Activity player = started();
        login(player, "gcplayer2");
        bridge.SDK_SubmitExtendData(player, "login", ROLE);
        bridge.SDK_GameRoleLogin(player, ROLE);
        // Both reports must appear before the check. The two calls should leave a role/login
        // record for r1 and a role/info record with roleAction "login".
        settle(() -> reported("role/login", "roleId", "r1") && reported("role/info", "roleAction", "login"));
        assertTrue(reported("role/login", "roleName", "hero"));
    }

    @Test
    public void logoutEndsTheRoleAndAnswersLogoutCb() throws Exception {
        Activity player = started();
        login(player, "gcplayer3");
        bridge.SDK_Logout(player, ROLE);
        settle(() -> !sent("logoutCb").isEmpty());
        assertTrue(sent("logoutCb").get(0), sent("logoutCb").get(0).startsWith("Main.logoutCb {\"code\":0,"));
        // logoutCb can arrive before the server has the role/logout record, so there is a second
        // wait for the record.
        settle(() -> reported("role/logout", "gcUserName", "Wangyi_gcplayer3"));
        assertTrue(reported("role/logout", "gcUserName", "Wangyi_gcplayer3"));
    }

    /** The float menu's logout item, while the float view is shown over the player activity. */
    private static View floatGift(Activity player) {
        View gift = null;
        // Scans every window root. A later match replaces an earlier one, and the result is null
        // when nothing matches.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            View found = root.findViewById(root.getResources().getIdentifier("yixin_sdk_float_item_gift_lay", "id", root.getContext().getPackageName()));
            // Only a clickable item whose context is this player activity counts, so float views
            // tied to other activities are skipped.
            gift = found != null && found.hasOnClickListeners() && found.getContext() == player ? found : gift;
        }
        return gift;
    }

    @Test
    public void floatMenuLogoutAnswersFloatLogoutCb() throws Exception {
        Activity player = started();
        login(player, "gcplayer4");
        assertTrue(floatGift(player).performClick());
        settle(() -> !sent("floatLogoutCb").isEmpty());
        assertTrue(sent("floatLogoutCb").get(0), sent("floatLogoutCb").get(0).startsWith("Main.floatLogoutCb {\"code\":0,"));
    }

    @Test
    public void lifecycleReachesTheChannelsFloatView() throws Exception {
        Activity player = started();
        login(player, "gcplayer6");
        // Stopping the activity and running the looper removes the float view. Resuming shows it
        // again at once, with no looper pass before the check.
        bridge.onStop(player);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(floatGift(player));
        bridge.onResume(player);
        assertNotNull(floatGift(player));
    }

    @Test
    public void exitAnswersExitCbOnceThePlayerConfirms() throws Exception {
        Activity player = started();
        login(player, "gcplayer5");
        bridge.SDK_GameExit(player, ROLE);
        // Waits until the latest dialog is the exit dialog, which has the exit-game button.
        settle(() -> dialog() != null && view(dialog(), "yixin_sdk_tvbutton_exit_game") != null);
        click(dialog(), "yixin_sdk_tvbutton_exit_game");
        settle(() -> !sent("exitCb").isEmpty());
        assertTrue(sent("exitCb").get(0), sent("exitCb").get(0).startsWith("Main.exitCb {\"code\":0,"));
    }

    @Test
    public void theChannelsAntiAddictionExitEndsTheGame() throws Exception {
        Activity player = started();
        // The anti-addiction tip is shown directly with no login, and its exit button alone is
        // expected to finish the player activity.
        click(DialogUtils.showFangChenMiTip(player, "901", "您今日的游戏时间已用完"), "sdk_exit_game");
        assertTrue(player.isFinishing());
    }

    @Test
    public void aMinorWhosePlayTimeIsUsedUpIsStoppedBehindADialog() throws Exception {
        Map<String, String> kid = new ConcurrentHashMap<>();
        kid.put("gcOpenId", "gckid");
        kid.put("gcUserName", "Wangyi_kid");
        kid.put("age", "15");
        kid.put("played", "3599");
        // The key is channel id, "/", uid, so the uid login below with "kid1" finds this seeded
        // 15-year-old. "played" is one below the 3600 remainingTime a fresh minor gets above, so
        // the limit runs out right after login.
        FrameworkServer.ACCOUNTS.put("Wangyi/kid1", kid);
        Activity player = started();
        bridge.SDK_LoginUid(player, "Wangyi", "kid1", "kid", "{}");
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您今日的游戏时间已用完", shadowOf(tip).getMessage().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
