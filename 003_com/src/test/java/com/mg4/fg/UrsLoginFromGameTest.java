package com.mg4.fg;

import static com.mg4.fg.GameProcess.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import im.yixin.common.widget.adapter.KeyValueItem;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.activity.SetUserMobileActivity;
import im.yixin.gamesdk.authorization.activity.email.UrsEmailLoginActivity;
import im.yixin.gamesdk.authorization.activity.mobile.UrsMobileLoginActivity;
import im.yixin.gamesdk.cache.SdkPrefs;
import im.yixin.gamesdk.floater.FloatKVTag;
import im.yixin.gamesdk.floater.FloaterManager;
import im.yixin.gamesdk.floater.widget.bubble.BubbleView;
import im.yixin.gamesdk.floater.widget.panel.FloatPanelFrame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.GameSdkServer;
import standin.Host;
import standin.StandInRunner;
import standin.UrsServer;

/**
 * Program 003's Login with an account of the account-login server: the mobile screen (SMS code), the e-mail screen
 * (password) and the bind-mobile screen the login opens when the account has no mobile. Each screen is started with
 * the intent the login selector gives it (the bind-mobile screen also from the floater's account page).
 */
@RunWith(StandInRunner.class)
public class UrsLoginFromGameTest {
    private ActivityController<MainActivity> gameScreen;
    /** The screens the test started over the game, so that finished ones go as Android takes them away. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        GameProcess.restart();
        gameScreen = Robolectric.buildActivity(MainActivity.class).setup();
        game = gameScreen.get();
        settle(() -> Host.lines().contains("Print 初始化成功"));
        AuthManager.getInstance().getTokenManager().clearTokenEntry();
        // each test is a player's first login on this device (another's would be an account switch)
        SdkPrefs.setLastAccountId("");
        game.Login();
    }

    private <T extends Activity> T start(Class<T> screen) {
        ActivityController<T> started = Robolectric.buildActivity(screen, new Intent(game, screen));
        screens.add(started);
        return started.setup().get();
    }

    /** The view of the step the login screen shows. */
    private static View step(Activity screen, int id) {
        return ((ViewAnimator) screen.findViewById(R.id.container)).getCurrentView().findViewById(id);
    }

    private static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    private static void click(View view) {
        assertTrue(view.isEnabled());
        view.performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A new mobile: the step asks the server for a code; typing it (and agreeing) logs the game in. */
    private UrsMobileLoginActivity toTheCodeStep(String mobile) {
        UrsMobileLoginActivity screen = start(UrsMobileLoginActivity.class);
        type(step(screen, R.id.urs_input_mobile), mobile);
        click(step(screen, R.id.next_btn));
        settle(() -> UrsServer.smsCode(mobile) != null && step(screen, R.id.urs_input_verify_code) != null);
        settle(() -> toast() != null);
        ((CheckBox) step(screen, R.id.agreement_check)).setChecked(true);
        return screen;
    }

    @Test
    public void aMobileAndTheCodeTheServerSentLogIn() {
        UrsMobileLoginActivity screen = toTheCodeStep("13900000191");
        type(step(screen, R.id.urs_input_verify_code), UrsServer.smsCode("13900000191"));
        click(step(screen, R.id.next_btn));
        settle(() -> Host.lines().contains("Print 登陆成功"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachWrongCodeShowsOneErrorAndTheThirdVoidsTheCode() {
        UrsMobileLoginActivity screen = toTheCodeStep("13900000192");
        for (int i = 1; i <= 3; i++) {
            ShadowToast.reset();
            type(step(screen, R.id.urs_input_verify_code), "000000");
            click(step(screen, R.id.next_btn));
            settle(() -> toast() != null);
            assertEquals(1, ShadowToast.shownToastCount());
        }
        assertEquals("验证码失败次数过多", toast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anAccountWithoutPasswordIsToldToUseAnSmsCode() {
        UrsServer.register("player19b@163.com", "");
        UrsEmailLoginActivity screen = start(UrsEmailLoginActivity.class);
        type(step(screen, R.id.urs_input_email), "player19b@163.com");
        click(step(screen, R.id.next_btn));
        settle(() -> step(screen, R.id.input_urs_pwd) != null);
        type(step(screen, R.id.input_urs_pwd), "guess");
        click(step(screen, R.id.next_btn));
        settle(() -> toast() != null);
        assertEquals("该帐号须用短信验证码登录", toast());
    }

    /** An e-mail account (which has no mobile yet) logs in with its password and is asked to bind a mobile. */
    private SetUserMobileActivity emailLogin(String email, String password) {
        UrsServer.register(email, password);
        UrsEmailLoginActivity screen = start(UrsEmailLoginActivity.class);
        type(step(screen, R.id.urs_input_email), email);
        click(step(screen, R.id.next_btn));
        settle(() -> step(screen, R.id.input_urs_pwd) != null);
        type(step(screen, R.id.input_urs_pwd), password);
        click(step(screen, R.id.next_btn));
        return bindScreen().setup().get();
    }

    /** The bind-mobile screen as started; the screens started before (the login selector) are passed over. */
    private ActivityController<SetUserMobileActivity> bindScreen() {
        Intent[] bind = new Intent[1];
        settle(() -> {
            Intent next = shadowOf(game.getApplication()).getNextStartedActivity();
            bind[0] = next != null && SetUserMobileActivity.class.getName().equals(next.getComponent().getClassName())
                    ? next : null;
            return bind[0] != null;
        });
        ActivityController<SetUserMobileActivity> started = Robolectric.buildActivity(SetUserMobileActivity.class, bind[0]);
        screens.add(started);
        return started;
    }

    /** The code the server sent to the mobile, typed and submitted. */
    private static void bindWithTheSentCode(SetUserMobileActivity bind, String mobile) {
        type(bind.findViewById(R.id.mobile), mobile);
        click(bind.findViewById(R.id.sms_code_btn));
        settle(() -> GameSdkServer.smsCode(mobile) != null);
        type(bind.findViewById(R.id.sms_code_edt), GameSdkServer.smsCode(mobile));
        click(bind.findViewById(R.id.next_btn));
    }

    /** The floater's window of a type shown over the game. */
    private static <T extends View> T floater(Class<T> type) {
        View[] found = new View[1];
        settle(() -> {
            WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
            for (String name : windows.getViewRootNames()) {
                View v = windows.getRootView(name);
                found[0] = type.isInstance(v) && v.isShown() ? v : found[0];
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The account page's change-mobile row (once the page is in): its position and its item. */
    private static KeyValueItem mobileRow(View panel, int[] at) {
        ListView rows = panel.findViewById(R.id.yx_game_sdk_list_view);
        for (int i = 0; rows != null && rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof KeyValueItem && FloatKVTag.MODIFY_MOBILE.name().equals(((KeyValueItem) item).getName())) {
                at[0] = i;
                return (KeyValueItem) item;
            }
        }
        return null;
    }

    @Test
    public void anEmailAndPasswordLogInOnceAMobileIsBoundWithTheCodeSentToIt() {
        SetUserMobileActivity bind = emailLogin("player19@163.com", "pw19");
        bind.onBackPressed();
        assertFalse(bind.isFinishing());

        type(bind.findViewById(R.id.mobile), "13900000193");
        click(bind.findViewById(R.id.sms_code_btn));
        settle(() -> GameSdkServer.smsCode("13900000193") != null);
        type(bind.findViewById(R.id.sms_code_edt), "000000");
        click(bind.findViewById(R.id.next_btn));
        settle(() -> "验证码错误".equals(toast()));
        assertFalse(bind.isFinishing());

        type(bind.findViewById(R.id.sms_code_edt), GameSdkServer.smsCode("13900000193"));
        click(bind.findViewById(R.id.next_btn));
        settle(() -> Host.lines().contains("Print 登陆成功"));
        assertTrue(bind.isFinishing());
    }

    /**
     * The floater's account page (the bubble tapped) of an e-mail player has the change-mobile row; it opens the
     * bind-mobile screen, which binds the new mobile and just closes: back in the game the page shows that mobile.
     */
    @Test
    public void theAccountPageChangesTheMobileAndShowsTheNewOneBackInTheGame() {
        bindWithTheSentCode(emailLogin("player19c@163.com", "pw19c"), "13900000194");
        settle(() -> Host.lines().contains("Print 登陆成功"));
        // the login's screens (and the floater's popups) have closed: the game is in front again
        settle(() -> FloaterManager.getInstance().isDialogDismissed());
        gameScreen.pause();
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        gameScreen.resume();
        View bubble = floater(BubbleView.class);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        }
        View panel = floater(FloatPanelFrame.class);
        int[] at = new int[1];
        settle(() -> mobileRow(panel, at) != null);
        assertEquals("13900000194", mobileRow(panel, at).getValue());
        ListView rows = panel.findViewById(R.id.yx_game_sdk_list_view);
        rows.performItemClick(rows.getChildAt(at[0]), at[0], at[0]);

        gameScreen.pause();
        ActivityController<SetUserMobileActivity> change = bindScreen();
        Host.clear();
        bindWithTheSentCode(change.setup().get(), "13900000195");
        settle(() -> change.get().isFinishing());
        change.pause();
        gameScreen.resume();
        change.stop().destroy();
        settle(() -> "13900000195".equals(mobileRow(panel, at).getValue()));
        assertFalse("no second login", Host.lines().contains("Print 登陆成功"));
    }
}
