/*
 * Plays the game's part for the channel SDK tests. It opens activities under Robolectric, records
 * each YxSdkEventListener callback as a short string in events, and offers helpers that find, type
 * into and click views by resource name. initSdk sets game and registers this object as the
 * listener, so most tests call it first. Answers from the network reach a test only through
 * waitFor, which advances the main looper until a condition holds. After each test, endGame resets
 * the YxSdk singleton and destroys every activity opened through open.
 */
package im.yixin.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.interf.YxSdkEventListener;
import im.yixin.sdk.services.bean.CreatOrderInfo;
import im.yixin.sdk.services.bean.YxLoginErrorMsg;
import im.yixin.sdk.services.bean.YxLogincallBack;
import im.yixin.sdk.services.bean.YxPayFaildInfo;
import im.yixin.sdk.services.bean.YxPaySuccessInfo;
import im.yixin.sdk.ui.activity.InitdataActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The game's side for the channel SDK tests: a game activity that inits YxSdk, and the events YxSdk reports. */
public abstract class SdkTestSupport implements YxSdkEventListener {

    /**
     * One entry per callback, e.g. "loginSuccess player01 true" for the user name and real-name
     * flag. Tests match entries by exact text or by prefix.
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * Holds every controller built by open, so endGame can pause, stop and destroy each one.
     */
    protected final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Host activity for the login and pay helpers. It is set by initSdk, or by a subclass calling
     * open.
     */
    protected Activity game;

    /** The game calls YxSdk.init; InitdataActivity asks the channel server for the init token. */
    protected void initSdk() {
        game = open(Activity.class, null);
        // Passing this object as the listener makes the SDK's callbacks land in events.
        YxSdk.getInstance().init(game, this);
        // The SDK only asks to start InitdataActivity, so the test opens it from that intent.
        open(InitdataActivity.class, shadowOf(game).getNextStartedActivity());
        waitFor(() -> events.contains("initSuccess"));
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() drives create, start, resume and making the activity visible, so its views are
        // inflated when open returns.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Waits for {@code from} to start an activity of this class for a result, and returns its intent. */
    protected static Intent startedForResult(Activity from, Class<?> cls) {
        // The one-element array lets the lambda store the intent it finds.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each pass drains every pending for-result intent. When several match, the last one
            // wins, and intents that do not match are popped and not seen again.
            for (Intent i = next(from); i != null; i = next(from)) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent next(Activity from) {
        // Each call pops one queued entry, so calling it repeatedly walks the queue.
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    /** Runs the main looper (and its clock) until the condition holds, for answers that come over the network. */
    protected static void waitFor(BooleanSupplier condition) {
        // Limit of 10 000 ms of real time. Once it passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper clock forward 100 ms, so posted delays run without real
            // waiting. The 10 ms sleep gives background threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static View view(Object root, String id) {
        // Ids are looked up by name in the root's context, so the same name works on a dialog, an
        // activity or a view.
        int resId = ResourceUtils.getId(game(root), id);
        View v = root instanceof Dialog ? ((Dialog) root).findViewById(resId)
                : root instanceof Activity ? ((Activity) root).findViewById(resId) : ((View) root).findViewById(resId);
        assertTrue(id, v != null);
        return v;
    }

    /**
     * An Activity is its own context. A root that is not a Dialog, View or Activity throws
     * ClassCastException.
     */
    private static android.content.Context game(Object root) {
        return root instanceof Dialog ? ((Dialog) root).getContext() : root instanceof View ? ((View) root).getContext() : (Activity) root;
    }

    protected static void type(Object root, String id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    protected static void click(Object root, String id) {
        // performClick returns false when the view has no click listener, so a view that reacts to
        // nothing fails here.
        assertTrue(id, view(root, id).performClick());
    }

    protected static Dialog dialog() {
        // Returns the most recently shown dialog, which may have been dismissed since. Callers
        // check isShowing where that matters.
        return ShadowDialog.getLatestDialog();
    }

    /** Registers through the login dialog's register form and passes the real-name check with this ID card. */
    protected void registerAndVerify(String account, String password, String card) {
        YxSdk.getInstance().doLogin(game);
        Dialog login = dialog();
        click(login, "yixin_sdk_tvbutton_fast_register");
        type(login, "yixin_sdk_et_register_user_name", account);
        type(login, "yixin_sdk_et_register_username_password", password);
        type(login, "yixin_sdk_et_register_username_password_confirm", password);
        click(login, "yixin_sdv_tvbutton_register_login_username");
        waitFor(() -> dialog() != login && dialog().isShowing());
        Dialog realName = dialog();
        type(realName, "yixin_sdk_et_user_realname", "张三");
        type(realName, "yixin_sdk_et_user_cardnumber", card);
        click(realName, "yixin_sdk_tvbutton_realname_commit");
        // Done only when the success event for this account carries the real-name flag true.
        waitFor(() -> events.contains("loginSuccess " + account + " true"));
    }

    @After
    public void endGame() {
        // YxSdk is a singleton that outlives each test. These calls reset its timer, float view
        // and stored login dialog before the activities it used are destroyed.
        YxSdk.getInstance().outTimeout();
        YxSdk.getInstance().removeFloatView();
        YxSdk.getInstance().setLoginRegisterDialog(null);
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    @Override
    public void onGameSwitchAccount() {
        events.add("switchAccount");
    }

    @Override
    public void onLoginSuccess(YxLogincallBack loginBean) {
        events.add("loginSuccess " + loginBean.userName + " " + loginBean.isAuthenticated);
    }

    @Override
    public void onLoginFailed(YxLoginErrorMsg msg) {
        // Serialising the error object with Gson puts all its fields into one string for the test
        // to read.
        events.add("loginFailed " + new Gson().toJson(msg));
    }

    @Override
    public void onInitSuccess(String msg) {
        events.add("initSuccess");
    }

    @Override
    public void onInitFaild(String msg) {
        events.add("initFailed " + msg);
    }

    @Override
    public void onPaySuccessCallback(YxPaySuccessInfo payInfo) {
        // The orderId field is read through Gson's JSON tree by field name, not through a getter.
        events.add("paySuccess " + new Gson().toJsonTree(payInfo).getAsJsonObject().get("orderId").getAsString());
    }

    @Override
    public void onPayFaildCallback(YxPayFaildInfo errorInfo) {
        events.add("payFailed " + errorInfo.getCode() + " " + errorInfo.getMsg());
    }

    @Override
    public void onExit(String msg) {
        events.add("exit");
    }

    @Override
    public void onCancleExit(String msg) {
        events.add("cancelExit");
    }

    @Override
    public void onCreatedOrder(CreatOrderInfo orderInfo) {
        // Same "createdOrder <id>" format that YxSdkPayTest cuts the id out of.
        events.add("createdOrder " + new Gson().toJsonTree(orderInfo).getAsJsonObject().get("orderId").getAsString());
    }

    @Override
    public void onSwitchAccountSuccess(YxLogincallBack loginBean) {
        events.add("switchSuccess");
    }

    @Override
    public void onLogoutLogin() {
        events.add("logout");
    }
}
