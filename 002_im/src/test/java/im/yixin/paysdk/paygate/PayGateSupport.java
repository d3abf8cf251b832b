package im.yixin.paysdk.paygate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.authorization.AccountCallback;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.paysdk.api.YXPayApi;
import im.yixin.paysdk.api.YXTrade;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.GameSdkServer;
import standin.PayGateServer;

/** A game that pays through YXPayApi a trade its server opened at the pay gate, and the pay screens that follow. */
public abstract class PayGateSupport {
    static final long NEXT_YEAR = System.currentTimeMillis() + 365L * 24 * 3600 * 1000;
    static final String PAYER = "payer";
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();
    /** What the pay delegate was told. */
    final List<Integer> results = new ArrayList<>();
    Activity game;

    /** The game inits the SDK and the player "payer" logs in with the YX app (once: the SDK is built once per process). */
    @Before
    public void login() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        YXGameApi api = YXGameApiFactory.init(game, (code, v) -> { });
        GameAccount account = AuthManager.getInstance().getAccount((AccountCallback) null);
        if (account == null || !PAYER.equals(account.getAccountId())) {
            GameSdkServer.bindMobile(PAYER);
            api.login(game, GameSdkServer.authorize(api.getGameId(), PAYER));
            waitFor(() -> AuthManager.getInstance().getAccount((AccountCallback) null) != null
                    && PAYER.equals(AuthManager.getInstance().getAccount((AccountCallback) null).getAccountId()));
        }
    }

    /** A game server opened trade `serial` (6 yuan); the payer holds a 2-yuan voucher from 5 yuan up and one from 100 up. */
    PayGateActivity pay(String serial) {
        String gateUrl = PayGateServer.openTrade(serial, "云游戏", "60钻石", "6", 1);
        PayGateServer.giveVoucher(PAYER, "v1", "满5减2", "2", "5", NEXT_YEAR);
        PayGateServer.giveVoucher(PAYER, "v2", "满100减10", "10", "100", NEXT_YEAR);
        YXTrade trade = new YXTrade();
        trade.setId(serial);
        trade.setGateUrl(gateUrl);
        trade.setResult(0);
        new YXPayApi(game, results::add).pay(trade);
        PayGateActivity gate = started(game, PayGateActivity.class);
        waitFor(() -> list(gate).getExpandableListAdapter() != null);
        return gate;
    }

    /** The next activity `from` started, of this class, created. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** The user taps `button` on a result screen, which closes it. */
    static void leave(Activity screen, int button) {
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        CONTROLLERS.remove(screen).pause().stop().destroy();
    }

    static ExpandableListView list(Activity gate) {
        return gate.findViewById(R.id.yx_pay_gate_listview);
    }

    /** The texts the group row `index` of the gate shows. */
    static String group(Activity gate, int index) {
        ExpandableListView list = list(gate);
        return texts(list.getExpandableListAdapter().getGroupView(index, false, null, list));
    }

    /** The user opens group `group` and taps its child `child`. */
    static void click(Activity gate, int group, int child) {
        ExpandableListView list = list(gate);
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        idle();
    }

    /** The user chooses pay tool `index` and taps pay. */
    static void payWith(Activity gate, int index) {
        click(gate, 0, index);
        gate.findViewById(R.id.pay).performClick();
    }

    /** The url a screen handed to the SDK's web page. */
    static String dispatched(Activity from) {
        return shadowOf(from).getNextStartedActivity().getStringExtra("load_url");
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** The visible texts of a view, joined by spaces. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) {
                    sb.append(sb.length() == 0 ? "" : " ").append(t);
                }
            }
        }
        return sb.toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until the condition holds, for answers that come over the network. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
