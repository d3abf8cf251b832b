package com.mg4.fg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.paysdk.paygate.PayGateActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.GameSdkServer;
import standin.Host;
import standin.PayGateServer;
import standin.StandInRunner;

/**
 * Program 003's Pay: the game server signs the order, the release platform opens it at the pay gate and the game SDK's
 * pay gate shows it; leaving the gate reaches the game as a pay error (3).
 */
@RunWith(StandInRunner.class)
public class PayGateFromGameTest {

    @Before
    public void setUp() throws Exception {
        Host.clear();
        // one game SDK per process: each test starts as a new process would
        Field api = YXGameApiFactory.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, null);
    }

    private static void settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts the gate's list shows in group row `index`. */
    private static String group(PayGateActivity gate, int index) {
        ExpandableListView list = gate.findViewById(R.id.yx_pay_gate_listview);
        return texts(list.getExpandableListAdapter().getGroupView(index, false, null, list));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            String t = child.getVisibility() == View.VISIBLE ? texts(child) : "";
            sb.append(sb.length() == 0 || t.isEmpty() ? "" : " ").append(t);
        }
        return sb.toString();
    }

    @Test
    public void payOpensTheGateWithTheOrderAndBackConfirmedIsAPayError() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> Host.lines().contains("Print 初始化成功"));
        // the player logs in: the YX app answers the login screen with its code
        game.Login();
        YXGameApi api = YXGameApiFactory.get();
        GameSdkServer.bindMobile("p003");
        api.login(game, GameSdkServer.authorize(api.getGameId(), "p003"));
        settle(() -> Host.lines().contains("Print 登陆成功"));
        PayGateServer.giveVoucher("p003", "v003", "满5减2", "2", "5", System.currentTimeMillis() + 86400000L);

        game.Pay("6 x order1 钻石 gem1 1");
        settle(() -> {
            Intent next = shadowOf(game).peekNextStartedActivity();
            return next != null && PayGateActivity.class.getName().equals(next.getComponent().getClassName());
        });
        PayGateActivity gate = Robolectric.buildActivity(PayGateActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        settle(() -> ((ExpandableListView) gate.findViewById(R.id.yx_pay_gate_listview)).getExpandableListAdapter() != null);
        assertEquals("钻石", ((TextView) gate.findViewById(R.id.yx_pay_gate_good_name)).getText().toString());
        assertEquals("￥6元", ((TextView) gate.findViewById(R.id.yx_pay_gate_good_price)).getText().toString());
        assertEquals("支付方式 网易支付", group(gate, 0));
        assertEquals("优惠券 已抵扣￥2元", group(gate, 1));
        assertEquals("实付金额 ￥4元", group(gate, 2));

        gate.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> Host.lines().contains("Print 支付失败 用户取消支付"));
        assertTrue(gate.isFinishing());
    }
}
