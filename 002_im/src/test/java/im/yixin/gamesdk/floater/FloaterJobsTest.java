/*
 * Drives the SDK's floater on a Robolectric main looper. Each test resets the per-process
 * singletons by reflection, starts the SDK from a new activity, puts server data in place through
 * FloaterServer and GameSdkServer, and logs in with an authorization code. It then finds the
 * floater's windows among WindowManagerGlobal's root views. Waiting is polling: waitFor calls a
 * supplier again and again, idling the looper between calls, until the supplier returns non-null.
 * Touches, key presses and animation frames are dispatched by hand, because nothing here draws or
 * feeds input. The @After step idles until no new requests are served, so one test's background
 * work does not run into the next.
 */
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
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.common.util.ClipboardUtils;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.cache.GameSdkDatabase;
import im.yixin.gamesdk.floater.widget.bubble.BubbleFloater;
import im.yixin.gamesdk.floater.widget.bubble.BubbleTriggerView;
import im.yixin.gamesdk.floater.widget.bubble.BubbleView;
import im.yixin.gamesdk.floater.widget.invite.InviteView;
import im.yixin.gamesdk.floater.widget.message2.MessagePopupView;
import im.yixin.gamesdk.floater.widget.message2.MessagePopupWidget;
import im.yixin.gamesdk.floater.widget.panel.FloatPanelFrame;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.FloaterServer;
import standin.GameSdkServer;
import standin.StandInServer;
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
    /**
     * Codes heard by the init listener, in arrival order; the account-switch test looks for 1001
     * here.
     */
    private final List<Integer> heard = new ArrayList<>();
    private YXGameApi api;
    private ActivityController<Activity> game;

    /**
     * Clearing the factory's api and the manager's instance makes init build a new SDK and
     * floater, as a new process would. A fresh false neverShow keeps a bubble hidden by an earlier
     * test from staying hidden.
     */
    @Before
    public void newProcess() throws Exception {
        set(YXGameApiFactory.class, "api", null);
        set(FloaterManager.class, "instance", null);
        set(BubbleFloater.class, "neverShow", new AtomicBoolean(false));
        // Only created here, then started and resumed after init, so init runs where a game's
        // onCreate would call it.
        game = Robolectric.buildActivity(Activity.class).create();
        api = YXGameApiFactory.init(game.get(), (code, data) -> heard.add(code));
        game.start().resume();
    }

    /** The process's own work after login (popups, the bubble's message) is over before the next starts. */
    @After
    public void quiet() {
        // waitFor stops on any non-null value, so a false condition is mapped to null; returning a
        // plain false would end the wait at once.
        waitFor(() -> FloaterManager.getInstance().isDialogDismissed() ? true : null);
        int served;
        // Rounds of one real second of idling repeat until a round serves no new request, and that
        // quiet round is taken as the end of the process's login-time work.
        do {
            served = StandInServer.requests().size();
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
                idle(100);
            }
        } while (served != StandInServer.requests().size());
    }

    /**
     * Writes a static field by name past its access modifier; the null receiver means only static
     * fields work, and an unknown name throws NoSuchFieldException.
     */
    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Binding the mobile first lets the server accept this account's login.
     */
    private void login(String account) {
        GameSdkServer.bindMobile(account);
        // The previous token is kept so the wait ends only on a new one; if a token were already
        // set, a plain non-null check would pass at once.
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
            // Only visible roots count, so a window that is still added but set invisible or gone
            // is skipped.
            if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
                found.add(type.cast(v));
            }
        }
        return found;
    }

    private static <T extends View> T window(Class<T> type) {
        // Gives the first matching window in getViewRootNames order once one exists.
        return waitFor(() -> windows(type).isEmpty() ? null : windows(type).get(0));
    }

    /**
     * Null means not yet. The deadline is 30 seconds of wall time, not looper time.
     */
    private static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 30000;
        T v;
        while ((v = value.get()) == null) {
            List<String> served = StandInServer.requests();
            // With 12 requests served, subList(7, 12) puts the last five in the message; with 3
            // served, all three.
            assertTrue("timed out; last served " + served.subList(Math.max(0, served.size() - 5), served.size()),
                    System.currentTimeMillis() < end);
            idle(100);
        }
        return v;
    }

    /**
     * Runs the main looper's due tasks across millis of looper time. The short real sleep gives
     * work on other threads time to post back.
     */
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
        // Built from x and y alone with no offset, so the raw coordinates equal these values and
        // callers can pass screen positions.
        MotionEvent e = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle(100);
    }

    @Test
    public void afterLoginTheBubbleIsOnTheResumedActivityAndFollowsIt() {
        login("floater1");
        // The bubble is checked only after the login dialog is gone.
        waitFor(() -> FloaterManager.getInstance().isDialogDismissed() ? true : null);
        assertTrue(window(BubbleView.class).isAddedTo(game.get()));
        // Pausing removes the bubble; the next resumed activity gets it.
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
        // While a popup shows, the activity's window callback is the popup widget, so the game
        // gets no keys or touches; at 355 it is the activity again.
        assertTrue("the game gets no input", game.get().getWindow().getCallback() instanceof MessagePopupWidget);

        // Closing shows the next popup in the same view, which is why the same reference is read
        // again.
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
        // The message's window class is unknown, so every visible root is searched for the message
        // id and the first hit is used.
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
        // 29 seconds keep the message attached and 31 seconds fold it, which brackets a 30-second
        // timer.
        idle(29000);
        assertTrue(message.isAttachedToWindow());
        idle(2000);
        assertFalse(message.isAttachedToWindow());
    }

    @Test
    public void droppingTheBubbleOnTheTriggerAreaAsksAndHidesItForTheProcess() {
        login("floater4");
        BubbleView bubble = window(BubbleView.class);
        // Down at (10, 10) and a move to (100, 100) start a drag, and the drag shows the trigger
        // view. The release is at the hidden area's screen centre: at (40, 900) with size 200 by
        // 100, that is (140, 950).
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

        // A newly resumed activity still gets no bubble, so the hiding holds for the process and
        // not only for one window.
        game.pause();
        Robolectric.buildActivity(Activity.class).setup();
        idle(1000);
        assertTrue(windows(BubbleView.class).isEmpty());
    }

    @Test
    public void anInviteCodeOnTheClipboardShowsTheWelcomeBannerForTwoSeconds() {
        FloaterServer.inviteCode("QX7Z", "inviter1");
        // The code between the # marks is the one registered for inviter1, and the login then
        // records who invited floater5.
        ClipboardUtils.copy(game.get(), "来玩吧 #QX7Z# 邀请码");
        login("floater5");
        InviteView banner = window(InviteView.class);
        assertTrue(text(banner, R.id.tip).startsWith("floater5，"));
        assertEquals("inviter1", FloaterServer.invitedBy("floater5"));
        // 2.5 seconds passes the banner's two seconds of display.
        idle(2500);
        assertTrue(windows(InviteView.class).isEmpty());
    }

    private static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        // Down and up at one time and place with no move between them form a tap, not a drag.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(100);
    }

    /** Logs in with two modules at the server and opens the panel from the bubble. */
    private FloatPanelFrame openPanel(String account) {
        // The modules are registered with ids 2 and 1. The panel shows them after the account
        // entry, which sits at position 0.
        FloaterServer.module("2", "news", "资讯", "https://game.yixin.im/m/news", "3");
        FloaterServer.module("1", "gift", "礼包", "https://game.yixin.im/m/gift", "2");
        login(account);
        waitFor(() -> FloaterManager.getInstance().isDialogDismissed() ? true : null);
        tap(window(BubbleView.class));
        FloatPanelFrame panel = window(FloatPanelFrame.class);
        RecyclerView modules = panel.findViewById(R.id.modules);
        // Both counts are needed: the adapter can report 3 before layout makes the child views
        // that later getChildAt calls use.
        waitFor(() -> modules.getAdapter().getItemCount() == 3 && modules.getChildCount() == 3 ? true : null);
        return panel;
    }

    /** The last shown view of a type under root. */
    private static <T extends View> T shown(View root, Class<T> type) {
        // Pre-order walk where a later match replaces an earlier one, so the last shown match
        // wins; isShown also requires every ancestor to be visible.
        T found = type.isInstance(root) && root.isShown() ? type.cast(root) : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T inner = shown(((ViewGroup) root).getChildAt(i), type);
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    private static WebView page(View panel) {
        return waitFor(() -> shown(panel, WebView.class));
    }

    /**
     * Each shown TextView adds its text and a '|' in pre-order, so the gift and news rows give
     * "礼包|" and "资讯|3|".
     */
    private static String shownText(View root) {
        StringBuilder out = new StringBuilder();
        if (root instanceof TextView && root.isShown()) {
            out.append(((TextView) root).getText()).append('|');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(shownText(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void clickRow(View panel, String text) {
        ListView list = shown(panel, ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownText(list.getChildAt(i)).contains(text)) {
                // The child index is used as both position and id, which matches the adapter only
                // while the first row is the list's first child.
                list.performItemClick(list.getChildAt(i), i, i);
                idle(500);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The back key, then the frames a display would draw while view animations run. */
    private static void back(View window) {
        // A full press, down then up, reaches the window.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Ten frames 150 ms apart give 1.5 seconds of looper time for exit animations to end.
        for (int i = 0; i < 10; i++) {
            frame(window);
            idle(150);
        }
    }

    /** Each running view animation steps to the frame time (nothing draws the windows here). */
    private static void frame(View v) {
        if (v.getAnimation() != null) {
            // getTransformation at the current animation time moves the animation on and, once
            // past its end, finishes it and calls its end listener; without this no exit animation
            // would end.
            v.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                frame(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    @Test
    public void tappingTheBubbleOpensThePanelOnTheFirstModuleAndTappingBesideItClosesIt() {
        FloatPanelFrame panel = openPanel("floater6");
        RecyclerView modules = panel.findViewById(R.id.modules);
        // The gift row no longer shows its count now that its page is open, while news still shows
        // 3.
        assertEquals("the page opened is read", "礼包|资讯|3|", shownText(modules.getChildAt(1)) + shownText(modules.getChildAt(2)));
        assertEquals("https://game.yixin.im/m/gift", page(panel).getUrl());

        // A click on the frame itself, not the content, closes the panel once its animation ends.
        panel.performClick();
        idle(1500);
        assertTrue(windows(FloatPanelFrame.class).isEmpty());
        window(BubbleView.class);
    }

    @Test
    public void aModulesPageTalksToThePanelThroughTheBridge() throws Exception {
        FloatPanelFrame panel = openPanel("floater7");
        RecyclerView modules = panel.findViewById(R.id.modules);
        modules.getChildAt(2).performClick();
        WebView news = waitFor(() -> "https://game.yixin.im/m/news".equals(page(panel).getUrl()) ? page(panel) : null);
        // Module pages load with a user agent marked " FloatWindow ".
        assertTrue(news.getSettings().getUserAgentString().contains(" FloatWindow "));
        String call = "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"setTitle\",\"params\":{\"title\":\"游戏资讯\"}}";
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        // JsPromptResult needs a ResultReceiver; a proxy whose methods all return null fills it.
        // onJsPrompt returning true means the bridge took the prompt.
        JsPromptResult answer = ReflectionHelpers.callConstructor(JsPromptResult.class, ClassParameter.from(receiver,
                Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[] {receiver}, (p, m, a) -> null)));
        assertTrue(shadowOf(news).getWebChromeClient().onJsPrompt(news, news.getUrl(),
                "yixinjsbridge://dispatch/" + Base64.encodeToString(call.getBytes(), Base64.NO_WRAP), "", answer));
        idle(100);
        assertEquals("游戏资讯", text(panel, R.id.title));
    }

    @Test
    public void theMessageCentreListsTheAnnouncementsOpensOneAndBackGoesToTheList() {
        for (int i = 1; i <= 3; i++) {
            FloaterServer.announce("floater8", "n" + i, "公告" + i, "https://game.yixin.im/news/" + i);
        }
        // n1 and n2 are saved as read before login, so one of the three announcements is unread
        // and the badge shows 1.
        GameSdkDatabase.peekInstance().saveFloatMessage("n1");
        GameSdkDatabase.peekInstance().saveFloatMessage("n2");
        FloatPanelFrame panel = openPanel("floater8");
        waitFor(() -> panel.findViewById(R.id.message).isShown() ? true : null);
        assertEquals("1", text(panel, R.id.red_reminder_unread_message));

        panel.findViewById(R.id.message).performClick();
        waitFor(() -> shownText(panel).contains("公告3") ? true : null);
        assertEquals("消息中心", text(panel, R.id.title));
        // Opening the message centre clears the unread badge.
        assertFalse(panel.findViewById(R.id.red_reminder_unread_message).isShown());
        clickRow(panel, "公告3");
        // Opening a row saves its id as read.
        assertTrue(GameSdkDatabase.peekInstance().loadFloatMessages().contains("n3"));
        assertEquals("https://game.yixin.im/news/3", page(panel).getUrl());

        back(panel);
        // Back leaves the page for the list, and no WebView is shown.
        assertTrue(shownText(panel).contains("公告3"));
        assertEquals(null, shown(panel, WebView.class));
    }

    @Test
    public void theAccountPageListsTheAccountAndItsLinksShowsTheVersionAndBackClosesThePanel() {
        FloatPanelFrame panel = openPanel("floater9");
        RecyclerView modules = panel.findViewById(R.id.modules);
        modules.getChildAt(0).performClick();
        waitFor(() -> shownText(panel).contains("切换账号") ? true : null);
        assertEquals("账号", text(panel, R.id.title));
        String rows = shownText(panel);
        for (String row : new String[] {"floater9", "充值记录", "我的活动", "我的礼包", "关闭悬浮窗", "版本号"}) {
            assertTrue(row + " in " + rows, rows.contains(row));
        }
        // The version row answers with a toast, not a page.
        clickRow(panel, "版本号");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("GameSDK:"));
        // On the account page, back closes the whole panel, not only the page.
        back(panel);
        assertTrue(windows(FloatPanelFrame.class).isEmpty());
    }

    @Test
    public void switchingAccountFromTheAccountPageAsksThenLogsOut() {
        FloatPanelFrame panel = openPanel("floater10");
        RecyclerView modules = panel.findViewById(R.id.modules);
        modules.getChildAt(0).performClick();
        waitFor(() -> shownText(panel).contains("切换账号") ? true : null);
        clickRow(panel, "切换账号");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("a YX login is switched in the YX app", "切换游戏账号需在易信客户端退出当前账号后，登录新账号重新授权游戏",
                shadowOf(confirm).getMessage().toString());
        // Confirming logs out: the listener hears 1001, the token is cleared and the panel closes.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1500);
        assertTrue(windows(FloatPanelFrame.class).isEmpty());
        assertTrue(heard.contains(1001));
        assertEquals(null, api.getToken());
    }
}
