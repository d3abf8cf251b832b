/*
 * Drives the YXSDK front the way a game does, through init, login and pay, and checks what reaches
 * the game's callbacks and what YXGameServer records. Before each test, @Before clears the YXSDK
 * singleton by reflection and opens a fresh game activity. Without init, login fails with the
 * InitFailure code, and pay needs a logged-in user, so the tests call initYXSDK, then login, then
 * pay. Callbacks write into results (init, failures, cancels) or into user (login success), and
 * assertions compare results.toString() with the exact list expected. Answers that come over the
 * network are awaited with waitFor, which runs the main looper until they arrive.
 */
package im.yixin.gamesdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import im.yixin.gamesdk.base.entity.GamePaymentInfo;
import im.yixin.gamesdk.base.entity.GameUserInfo;
import im.yixin.gamesdk.base.intef.IAuthMonitor;
import im.yixin.gamesdk.base.intef.IInitMonitor;
import im.yixin.gamesdk.base.intef.IPayMonitor;
import im.yixin.gamesdk.storage.UserDataStore;
import im.yixin.sdk.SdkTestSupport;
import im.yixin.sdk.ui.activity.InitdataActivity;
import im.yixin.sdk.ui.activity.PayActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;
import standin.YXGameServer;

/** The YXSDK front as a game drives it: init, login, pay, against the channel and game server stand-ins. */
@RunWith(StandInRunner.class)
public class YXSDKTest extends SdkTestSupport {

    /**
     * Every callback except login success appends here in arrival order. Tests compare its
     * toString, so an extra answer turns "[init]" into "[init, init]" and the assertion fails.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Set only by onLoginSuccess. login() polls it, so it stays null while the channel dialogs are
     * still open.
     */
    private GameUserInfo user;

    /** YXSDK is one per process; each test starts from a new one, as a new process would. */
    @Before
    public void newFront() throws Exception {
        // Clearing the private static sInstance drops the front an earlier test built, together
        // with the callbacks that test set on its monitors.
        Field instance = YXSDK.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The permission is granted before the game activity opens, so code that checks it during
        // init finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game = open(Activity.class, null);
    }

    /** The game inits YXSDK; Android opens the InitdataActivity the channel SDK starts. */
    private void initYXSDK() {
        YXSDK.get().getInitMonitor().setInitCallback(new IInitMonitor.InitCallback() {
            @Override
            public void onInitSuccess() {
                results.add("init");
            }

            @Override
            public void onInitFailure(String code, String message) {
                results.add("init failure " + code);
            }
        });
        YXSDK.get().init(game);
        // Robolectric only records the intent init starts and does not launch the activity. The
        // test therefore opens InitdataActivity itself from that intent.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        open(InitdataActivity.class, shadowOf(game).getNextStartedActivity());
        // Either callback ends the wait. A failure leaves "init failure <code>" in results for the
        // caller's assertion.
        waitFor(() -> !results.isEmpty());
    }

    /** The game asks YXSDK to log in; the answer lands in {@link #user} or {@link #results}. */
    private void startLogin() {
        YXSDK.get().getAuthMonitor().setLoginCallback(new IAuthMonitor.LoginCallback() {
            @Override
            public void onLoginSuccess(GameUserInfo userInfo) {
                user = userInfo;
            }

            @Override
            public void onLoginCancel() {
                results.add("login cancel");
            }

            @Override
            public void onLoginFailure(String code, String message) {
                results.add("login failure " + code);
            }
        });
        // Returns at once. Success arrives later in user, so callers wait on that field.
        YXSDK.get().getAuthMonitor().login(game);
    }

    /** Logs in through the channel's login dialog with a new account that passes the real-name check. */
    private void login(String account) {
        startLogin();
        // The test expects the channel's login dialog to be showing already when login returns, so
        // the latest dialog is it.
        Dialog login = dialog();
        click(login, "yixin_sdk_tvbutton_fast_register");
        type(login, "yixin_sdk_et_register_user_name", account);
        type(login, "yixin_sdk_et_register_username_password", "abc123");
        type(login, "yixin_sdk_et_register_username_password_confirm", "abc123");
        click(login, "yixin_sdv_tvbutton_register_login_username");
        // The register request goes over the network. The wait ends when a different dialog, the
        // real-name form, is showing.
        waitFor(() -> dialog() != login && dialog().isShowing());
        Dialog realName = dialog();
        type(realName, "yixin_sdk_et_user_realname", "张三");
        // The card number must pass the channel's check. YxSdkAccountTest shows one that differs
        // only in its last character being refused.
        type(realName, "yixin_sdk_et_user_cardnumber", "110105199003071239");
        click(realName, "yixin_sdk_tvbutton_realname_commit");
        waitFor(() -> user != null);
    }

    @Test
    public void loginBeforeInitFailsWithInitFailure() {
        // No init has run in this test, because @Before reset the front.
        startLogin();
        assertEquals("[login failure " + YXSDKCode.ResultCode.InitFailure.code + "]", results.toString());
    }

    @Test
    public void initAnswersOnceWhenTheGameHostCannotBeReached() {
        // Kept so the finally block can restore the JVM-wide default selector, which later tests
        // need for their network calls.
        ProxySelector system = ProxySelector.getDefault();
        // game.example goes through a proxy address nothing listens on, so its probe fails to connect
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only URIs with host game.example go to the proxy at the standin.address address.
                // All other URIs go through the saved default, so the channel calls made during
                // init still connect.
                return "game.example".equals(uri.getHost())
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                                new InetSocketAddress(System.getProperty("standin.address"), 9)))
                        : system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            initYXSDK();
        } finally {
            ProxySelector.setDefault(system);
        }
        // Runs any work still queued on the main looper. A second init answer posted after the
        // failed probe would then be in results before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[init]", results.toString());
        // Once InitdataActivity was taken, no further activity was started.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void loginSavesTheChannelAccountAtTheGameServerAndReportsItsUid() {
        initYXSDK();
        login("front01");
        // Finds the saved user by the token the game received.
        YXGameServer.User saved = savedWithToken(user.token);
        // The game server keys users by "c301:" followed by the channel account id.
        assertEquals(saved, YXGameServer.USERS.get("c301:" + saved.accountId));
        assertEquals(saved.uid, user.uid);
        // The uid reported to the game is the game server's own, not the channel account id.
        assertNotEquals(saved.accountId, user.uid);
        assertEquals(user.token, UserDataStore.get().getToken());
        // Login success adds nothing to results, so only the init entry is there.
        assertEquals("[init]", results.toString());
    }

    @Test
    public void payCreatesATradeSignedWithTheServersKeyAndOpensTheChannelPayWithItsId() {
        initYXSDK();
        login("front02");
        GamePaymentInfo payment = new GamePaymentInfo();
        payment.orderId = "cp-front02-1";
        payment.goodsName = "钻石";
        payment.goodsCode = "diamond60";
        payment.price = 6;
        payment.goodsCount = 1;
        YXSDK.get().getPayMonitor().setPayCallback(new IPayMonitor.PayCallback() {
            @Override
            public void onPaySuccess(String cpOrderId, String yxOrderId) {
                results.add("paid " + cpOrderId);
            }

            @Override
            public void onPayFailure(String cpOrderId, String code, String message) {
                results.add("pay failure " + code + " " + message);
            }
        });
        YXSDK.get().getPayMonitor().pay(game, payment);
        // The wait ends when the channel pay activity is started or a pay callback adds to
        // results. A pay failure then shows in the assertion on results just below.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null || results.size() > 1);
        Intent pay = shadowOf(game).getNextStartedActivity();
        assertEquals("[init]", results.toString());
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The cpOrderNo extra carries the game server's trade id, which is the key the trade is
        // stored under.
        YXGameServer.Trade trade = YXGameServer.TRADES.get(pay.getStringExtra("cpOrderNo"));
        assertEquals(payment.orderId, trade.cpOrderId);
        assertEquals(user.uid, trade.uid);
        // With amount unset, price 6 and count 1 give 1 × 6.0, which reaches the pay activity as
        // the string "6.0".
        assertEquals("6.0", pay.getStringExtra("money"));
    }

    /**
     * Linear scan over all users. Returns null when no user has the token, and a null token throws
     * NullPointerException at token.equals.
     */
    private static YXGameServer.User savedWithToken(String token) {
        for (YXGameServer.User u : YXGameServer.USERS.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }
}
