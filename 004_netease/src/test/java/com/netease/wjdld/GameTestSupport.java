package com.netease.wjdld;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.netease.wjdld.unisdk.SdkManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.base.YXSDK;
import im.yixin.gamesdk.floater.FloaterManager;
import im.yixin.sdk.YxSdk;
import im.yixin.sdk.services.manager.DownloadManager;
import im.yixin.sdk.ui.activity.InitdataActivity;
import im.yixin.sdk.ui.activity.PayActivity;
import im.yixin.sdk.ui.activity.YXBindPhoneActivity;
import standin.ChannelApiService;
import standin.Host;

/**
 * Program 004 from its launcher, for the channel jobs: Android's part (opening what the SDK starts), the Lua host's
 * (SdkManager calls; what reaches nativeCallLua) and the player's (typing, clicking in whatever window shows).
 */
public abstract class GameTestSupport {
    private final List<ActivityController<?>> opened = new ArrayList<>();
    protected AppActivity game;

    /** A new process: the launcher activity starts, the channel SDK's init screen answers, Lua hears the init. */
    protected InitdataActivity startGame() {
        newProcess();
        // as on a device, the public folders (Download, ...) are on the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        game = open(AppActivity.class, main);
        return open(InitdataActivity.class, started(game, InitdataActivity.class));
    }

    /** Once init is done, registers through the login dialog Lua's login opens, with a real name; Lua hears it. */
    protected void login(String account) {
        settle(() -> lua("cb_sdk_init_finish") != null);
        SdkManager.login();
        click("yixin_sdk_tvbutton_fast_register");
        type("yixin_sdk_et_register_user_name", account);
        type("yixin_sdk_et_register_username_password", "abc123");
        type("yixin_sdk_et_register_username_password_confirm", "abc123");
        click("yixin_sdv_tvbutton_register_login_username");
        settle(() -> shown("yixin_sdk_et_user_realname") != null);
        type("yixin_sdk_et_user_realname", "张三");
        type("yixin_sdk_et_user_cardnumber", "110105199003071239");
        click("yixin_sdk_tvbutton_realname_commit");
        settle(() -> lua("cb_sdk_login_done") != null);
    }

    /** From the pay screen's bind prompt: the bind screen sends a captcha to this phone, the player types it in. */
    protected YXBindPhoneActivity bindPhone(PayActivity pay, String mobile) {
        click("sdk_tvbutton_immediately_bind");
        YXBindPhoneActivity bind = open(YXBindPhoneActivity.class, started(pay, YXBindPhoneActivity.class));
        type("yixin_phone_et", mobile);
        click("yixin_verification_code_view");
        settle(() -> ChannelApiService.smsCode(mobile) != null);
        type("yixin_code_et", ChannelApiService.smsCode(mobile));
        click("yixin_bind_phone_submit");
        settle(() -> shown("yixin_bind_phone_success_view") != null);
        return bind;
    }

    /** The bind screen closes; Android hands its result to the pay screen, which goes on. */
    protected static void backToPay(PayActivity pay, YXBindPhoneActivity bind) {
        click("yixin_ic_back");
        shadowOf(pay).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), null);
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The intent {@code from} started for an activity of this class. */
    protected static Intent started(Activity from, Class<?> cls) {
        Intent[] found = {null};
        settle(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The last arguments Lua's function got from Java, or null. */
    protected static String lua(String function) {
        String found = null;
        for (String line : Host.lines()) {
            if (line.startsWith("nativeCallLua(" + function + ", ")) {
                found = line.substring(line.indexOf(", ") + 2, line.length() - 1);
            }
        }
        return found;
    }

    /** Runs the main looper (and waits for the stand-in server's answers) until the condition holds, 10 s at most. */
    protected static void settle(BooleanSupplier condition) {
        boolean holds = condition.getAsBoolean();
        for (int i = 0; i < 100 && !holds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            holds = condition.getAsBoolean();
        }
        assertTrue("timed out", holds);
    }

    /** The view with this id name shown in the front-most window that has one, or null. */
    protected static View shown(String id) {
        int resId = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName());
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            View v = root == null ? null : root.findViewById(resId);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    protected static void click(String id) {
        assertTrue(id, shown(id) != null && shown(id).performClick());
    }

    protected static void type(String id, String text) {
        ((TextView) shown(id)).setText(text);
    }

    protected static String text(String id) {
        return ((TextView) shown(id)).getText().toString();
    }

    /** What a new process would start from: no YXSDK front, game API, downloads or file roots yet, no channel dialog or float. */
    @After
    public void newProcess() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        YxSdk.getInstance().outTimeout();
        YxSdk.getInstance().removeFloatView();
        YxSdk.getInstance().setLoginRegisterDialog(null);
        forget(YXSDK.class, "sInstance");
        forget(DownloadManager.class, "instance");
        forget(FileProvider.class, "sCache"); // roots in the last test's folders
        forget(YXGameApiFactory.class, "api");
        forget(FloaterManager.class, "instance");
        Host.clear();
    }

    private static void forget(Class<?> cls, String singleton) {
        try {
            Field field = cls.getDeclaredField(singleton);
            field.setAccessible(true);
            if (field.get(null) instanceof Map) {
                ((Map<?, ?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
