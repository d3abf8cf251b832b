package im.yixin.gamesdk.floater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import im.yixin.gamesdk.floater.widget.bubble.BubbleFloater;
import im.yixin.gamesdk.floater.widget.bubble.BubbleTriggerView;
import im.yixin.gamesdk.floater.widget.bubble.BubbleView;
import im.yixin.gamesdk.floater.widget.invite.InviteView;
import im.yixin.gamesdk.floater.widget.message2.MessagePopupView;
import im.yixin.gamesdk.floater.widget.message2.MessagePopupWidget;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.FloaterServer;
import standin.GameSdkServer;
import standin.StandInRunner;

/**
 * The floater's jobs after login: the game starts the SDK in its activity's onCreate (which starts
 * the floater, as GameApiImpl does) and a player logs in. The SDK and its floater are one per
 * process, so each test starts a new one; the sandbox of its own (the config) keeps other tests'
 * SDK apart.
 */
@RunWith(StandInRunner.class)
@Config(instrumentedPackages = "im.yixin.gamesdk.floater.widget.bubble")
public class FloaterJobsTest {
    private YXGameApi api;
    private ActivityController<Activity> game;

    @Before
    public void newProcess() throws Exception {
        set(YXGameApiFactory.class, "api", null);
        set(FloaterManager.class, "instance", null);
        set(BubbleFloater.class, "neverShow", new AtomicBoolean(false));
        game = Robolectric.buildActivity(Activity.class).create();
        api = YXGameApiFactory.init(game.get(), (code, data) -> { });
        game.start().resume();
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private void login(String account) {
        GameSdkServer.bindMobile(account);
        String before = api.getToken();
        api.login(game.get(), GameSdkServer.authorize(api.getGameId(), account));
        waitFor(() -> api.getToken() != null && !api.getToken().equals(before) ? true : null);
    }

    /** The shown windows added over the activities, of a type. */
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

    private static <T extends View> T window(Class<T> type) {
        return waitFor(() -> windows(type).isEmpty() ? null : windows(type).get(0));
    }

    private static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 30000;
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
        idle(100);
    }

    @Test
    public void afterLoginTheBubbleIsOnTheResumedActivityAndFollowsIt() {
        login("floater1");
        waitFor(() -> FloaterManager.getInstance().isDialogDismissed() ? true : null);
        assertTrue(window(BubbleView.class).isAddedTo(game.get()));
        game.pause();
        assertTrue(windows(BubbleView.class).isEmpty());
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(window(BubbleView.class).isAddedTo(other.get()));
    }

    @Test
    public void popupsShowOneByOneOverTheGameThenTheBubble() {
        FloaterServer.textPopup("floater2", "p1", "停服公告", "今晚维护", "", "", "true");
        FloaterServer.textPopup("floater2", "p2", "新活动", "登录领礼包", "https://game.yixin.im/act", "去看看", "true");
        login("floater2");
        MessagePopupView popup = window(MessagePopupView.class);
        assertEquals("停服公告", text(popup, R.id.msg_title));
        assertEquals("今晚维护", text(popup, R.id.text_msg));
        assertTrue("the game gets no input", game.get().getWindow().getCallback() instanceof MessagePopupWidget);

        popup.findViewById(R.id.close).performClick();
        assertEquals("新活动", text(popup, R.id.msg_title));
        assertEquals("去看看", text(popup, R.id.known));
        popup.findViewById(R.id.close).performClick();
        idle(100);

        assertTrue(windows(MessagePopupView.class).isEmpty());
        assertEquals(game.get(), game.get().getWindow().getCallback());
        window(BubbleView.class);
    }

    @Test
    public void theBubbleOpensTheAnnouncementBesideItAndFoldsItAfterThirtySeconds() {
        FloaterServer.announce("floater3", "m1", "新版本上线", "https://game.yixin.im/news/1");
        login("floater3");
        window(BubbleView.class);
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
        idle(29000);
        assertTrue(message.isAttachedToWindow());
        idle(2000);
        assertFalse(message.isAttachedToWindow());
    }

    @Test
    public void droppingTheBubbleOnTheTriggerAreaAsksAndHidesItForTheProcess() {
        login("floater4");
        BubbleView bubble = window(BubbleView.class);
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_MOVE, 100, 100);
        View area = window(BubbleTriggerView.class).getTriggerHiddenAreaView();
        int[] at = new int[2];
        area.getLocationOnScreen(at);
        touch(bubble, MotionEvent.ACTION_UP, at[0] + area.getWidth() / 2f, at[1] + area.getHeight() / 2f);

        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertEquals("关闭悬浮窗后此次游戏进程将不再显示，确认关闭吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(windows(BubbleView.class).isEmpty());

        game.pause();
        Robolectric.buildActivity(Activity.class).setup();
        idle(1000);
        assertTrue(windows(BubbleView.class).isEmpty());
    }

    @Test
    public void anInviteCodeOnTheClipboardShowsTheWelcomeBannerForTwoSeconds() {
        FloaterServer.inviteCode("QX7Z", "inviter1");
        ClipboardUtils.copy(game.get(), "来玩吧 #QX7Z# 邀请码");
        login("floater5");
        InviteView banner = window(InviteView.class);
        assertTrue(text(banner, R.id.tip).startsWith("floater5，"));
        assertEquals("inviter1", FloaterServer.invitedBy("floater5"));
        idle(2500);
        assertTrue(windows(InviteView.class).isEmpty());
    }
}
