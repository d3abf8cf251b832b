package im.yixin.gamesdk.floater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import im.yixin.common.util.ClipboardUtils;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.floater.widget.bubble.BubbleTriggerView;
import im.yixin.gamesdk.floater.widget.bubble.BubbleView;
import im.yixin.gamesdk.floater.widget.invite.InviteView;
import im.yixin.gamesdk.floater.widget.message2.MessagePopupView;
import im.yixin.gamesdk.floater.widget.message2.MessagePopupWidget;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.FloaterServer;
import standin.GameSdkServer;
import standin.StandInRunner;

/**
 * The floater's jobs after login, with the SDK started as a game starts it (once per process, so
 * the jobs run in the order a player meets them: popups, then the bubble and its message, the
 * invite banner at a later login, and hiding the bubble for good). Its own sandbox (the config
 * below) keeps the SDK of other tests away.
 */
@RunWith(StandInRunner.class)
@Config(instrumentedPackages = "im.yixin.gamesdk.floater.widget.bubble")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FloaterJobsTest {
    private static YXGameApi api;
    private static ActivityController<Activity> game;

    private static Activity game() {
        if (api == null) {
            FloaterServer.textPopup("p1", "停服公告", "今晚维护", "", "", "true");
            FloaterServer.textPopup("p2", "新活动", "登录领礼包", "https://game.yixin.im/act", "去看看", "true");
            FloaterServer.announce("m1", "新版本上线", "https://game.yixin.im/news/1");
            game = Robolectric.buildActivity(Activity.class).setup();
            api = YXGameApiFactory.init(game.get(), (code, data) -> { });
        }
        return game.get();
    }

    private static void login(String account) {
        String before = api.getToken();
        api.login(game(), GameSdkServer.authorize(api.getGameId(), account));
        waitFor(() -> api.getToken() != null && !api.getToken().equals(before) ? true : null);
    }

    /** The windows added over the activities, of a type. */
    private static <T extends View> List<T> windows(Class<T> type) {
        List<T> found = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View v = global.getRootView(name);
            if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
                found.add(type.cast(v));
            }
        }
        return found;
    }

    private static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10000;
        T v;
        while ((v = value.get()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
        }
        return v;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle(50);
    }

    @Test
    public void a_afterLoginThePopupsShowOneByOneOverTheGameThenTheBubble() {
        game();
        login("floater1");
        MessagePopupView popup = waitFor(() -> windows(MessagePopupView.class).isEmpty() ? null
                : windows(MessagePopupView.class).get(0));
        assertEquals("停服公告", text(popup, R.id.msg_title));
        assertEquals("今晚维护", text(popup, R.id.text_msg));
        assertTrue("the game gets no input while a popup shows",
                game.get().getWindow().getCallback() instanceof MessagePopupWidget);

        popup.findViewById(R.id.close).performClick();
        assertEquals("新活动", text(popup, R.id.msg_title));
        assertEquals("去看看", text(popup, R.id.known));
        popup.findViewById(R.id.close).performClick();
        idle(100);

        assertTrue(windows(MessagePopupView.class).isEmpty());
        assertSame(game.get(), game.get().getWindow().getCallback());
        waitFor(() -> windows(BubbleView.class).isEmpty() ? null : true);
    }

    @Test
    public void b_theBubbleFollowsTheResumedActivity() {
        game.pause();
        assertTrue(windows(BubbleView.class).isEmpty());
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        BubbleView bubble = waitFor(() -> windows(BubbleView.class).isEmpty() ? null : windows(BubbleView.class).get(0));
        assertTrue(bubble.isAddedTo(other.get()));
        other.pause();
        game.resume();
        assertTrue(waitFor(() -> windows(BubbleView.class).isEmpty() ? null : windows(BubbleView.class).get(0))
                .isAddedTo(game.get()));
    }

    @Test
    public void c_theBubbleOpensTheAnnouncementAndFoldsItAfterThirtySeconds() {
        TextView message = waitFor(() -> {
            for (View root : windows(View.class)) {
                View text = root.findViewById(R.id.yx_game_sdk_message);
                if (text != null) {
                    return (TextView) text;
                }
            }
            return null;
        });
        assertEquals("新版本上线", message.getText().toString());
        idle(31000);
        idle(1000);
        assertFalse(message.isAttachedToWindow());
    }

    @Test
    public void d_anInviteCodeOnTheClipboardShowsTheWelcomeBannerForTwoSeconds() {
        FloaterServer.inviteCode("QX7Z", "inviter1");
        ClipboardUtils.copy(game(), "来玩吧 #QX7Z# 邀请码");
        login("floater2");
        InviteView banner = waitFor(() -> windows(InviteView.class).isEmpty() ? null : windows(InviteView.class).get(0));
        assertTrue(text(banner, R.id.tip).startsWith("floater2，"));
        assertEquals("inviter1", FloaterServer.invitedBy("floater2"));
        idle(2500);
        assertTrue(windows(InviteView.class).isEmpty());
    }

    @Test
    public void e_droppingTheBubbleOnTheTriggerAreaAsksAndHidesItForTheProcess() {
        BubbleView bubble = waitFor(() -> windows(BubbleView.class).isEmpty() ? null : windows(BubbleView.class).get(0));
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_MOVE, 200, 200);
        BubbleTriggerView trigger = windows(BubbleTriggerView.class).get(0);
        int[] at = new int[2];
        View area = trigger.getTriggerHiddenAreaView();
        area.getLocationOnScreen(at);
        touch(bubble, MotionEvent.ACTION_UP, at[0] + area.getWidth() / 2f, at[1] + area.getHeight() / 2f);

        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertEquals("关闭悬浮窗后此次游戏进程将不再显示，确认关闭吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(windows(BubbleView.class).isEmpty());

        game.pause();
        game.resume();
        idle(100);
        assertTrue(windows(BubbleView.class).isEmpty());
    }
}
