package com.bradaza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bradaza.gcframework.GCActivity;
import com.bradaza.gcframework.global.GCTimeDetectionGlobalManager;
import com.bradaza.gcframework.view.LoadingManager;
import com.bradaza.wangyi.WYSplashActivity;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import im.yixin.gamesdk.base.YXSDK;
import im.yixin.sdk.YxSdk;
import standin.Host;

/** The engine's side of program 001: the launcher, the bridge it calls, and what it hears back. */
public abstract class Program001Support {
    protected final BradaZaSDKAccessImpl bridge = new BradaZaSDKAccessImpl();
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    @Before
    public void clearHost() {
        Host.clear();
        UnityPlayer.currentActivity = null;
        GCActivity.GCSplashActivity.splashShowing = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The SDKs keep their timers, float view and login dialog for the next start of the program. */
    @After
    public void endGame() {
        if (UnityPlayer.currentActivity != null) {
            if (!sent("loginCb").isEmpty()) {
                YXSDK.get().getAuthMonitor().logout(UnityPlayer.currentActivity);
            }
            LoadingManager.getInstance().dismiss(UnityPlayer.currentActivity);
            shadowOf(Looper.getMainLooper()).idle();
        }
        GCTimeDetectionGlobalManager.getInstance().timeDetectionCancel();
        YxSdk.getInstance().outTimeout();
        YxSdk.getInstance().removeFloatView();
        YxSdk.getInstance().setLoginRegisterDialog(null);
        for (ActivityController<? extends Activity> controller : STARTED) {
            controller.pause().stop().destroy();
        }
        STARTED.clear();
    }

    /** Runs the main looper and builds each activity the program starts, until done or 20 s. */
    protected static void settle(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                STARTED.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
            }
            Thread.sleep(20);
        }
    }

    /** The activity the program started last. */
    protected static Activity front() {
        return STARTED.get(STARTED.size() - 1).get();
    }

    /** The engine messages sent to this callback so far. */
    protected static List<String> sent(String callback) {
        List<String> lines = Host.lines();
        lines.removeIf(line -> !line.contains("." + callback + " "));
        return lines;
    }

    /** The launcher up to the engine's player activity. */
    protected static Activity player() throws Exception {
        STARTED.add(Robolectric.buildActivity(WYSplashActivity.class).setup());
        settle(() -> UnityPlayer.currentActivity != null);
        return UnityPlayer.currentActivity;
    }

    /** The player activity with the SDK initialised and the engine object named. */
    protected Activity started() throws Exception {
        Activity player = player();
        bridge.setUnityGameObjectName("Main");
        bridge.SDK_Init(player);
        settle(() -> !sent("initCb").isEmpty());
        // a channel user another test left logged in this JVM
        YXSDK.get().getAuthMonitor().logout(player);
        shadowOf(Looper.getMainLooper()).idle();
        Host.clear();
        return player;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    protected static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    protected static void click(Dialog dialog, String id) {
        assertTrue(id, view(dialog, id).performClick());
    }

    /** The engine's login with a channel account registered and verified on the way. */
    protected void login(Activity player, String account) throws Exception {
        login(player, account, "110105199003071239");
    }

    /** The same with the real name verified by this ID card number. */
    protected void login(Activity player, String account, String card) throws Exception {
        bridge.SDK_Login(player, "default");
        settle(() -> dialog() != null && dialog().isShowing());
        Dialog login = dialog();
        click(login, "yixin_sdk_tvbutton_fast_register");
        type(login, "yixin_sdk_et_register_user_name", account);
        type(login, "yixin_sdk_et_register_username_password", "abc123");
        type(login, "yixin_sdk_et_register_username_password_confirm", "abc123");
        click(login, "yixin_sdv_tvbutton_register_login_username");
        settle(() -> dialog() != login);
        Dialog realName = dialog();
        type(realName, "yixin_sdk_et_user_realname", "张三");
        type(realName, "yixin_sdk_et_user_cardnumber", card);
        click(realName, "yixin_sdk_tvbutton_realname_commit");
        settle(() -> !sent("loginCb").isEmpty());
    }
}
