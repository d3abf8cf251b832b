package com.bradaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import im.yixin.sdk.ui.activity.PayActivity;
import standin.FrameworkServer;
import standin.StandInRunner;
import standin.YXGameServer;

/** Program 001's pay: a framework order the channel pays, answered on payCb; checkSingleOrder on that order. */
@RunWith(StandInRunner.class)
public class PayJobsTest extends Program001Support {
    private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"hero\",\"userLevel\":\"3\",\"gameServerId\":\"s1\",\"gameServerName\":\"S1\"}";

    /** The player's order for 6.00 in the channel's pay screen, which the player closes unpaid. */
    private Map<String, String> payAndClose(Activity player, String extra) throws Exception {
        // A role is submitted before paying, so the order is placed for a logged-in role.
        bridge.SDK_SubmitExtendData(player, "login", ROLE);
        // 600 is the amount the Javadoc reads as 6.00. The extra string is unique per test, which
        // is how the order is found later in the shared ORDERS table.
        bridge.SDK_Pay(player, "CNY", 600, "钻石", "diamond60", extra, ROLE);
        settle(() -> front() instanceof PayActivity);
        Activity pay = front();
        assertTrue(pay.findViewById(pay.getResources().getIdentifier("yixin_sdk_close_pay_activity", "id", pay.getPackageName())).performClick());
        settle(() -> !sent("payCb").isEmpty());
        // get() throws if no order carries this extra, which fails the test.
        return FrameworkServer.ORDERS.values().stream().filter(o -> extra.equals(o.get("extra"))).findFirst().get();
    }

    @Test
    public void theChannelPaysTheFrameworksOrderAndPayCbHearsItWasNotPaid() throws Exception {
        Activity player = started();
        login(player, "gcpay1");
        Map<String, String> order = payAndClose(player, "pay1");

        // Closing the pay screen without paying answers payCb with 6001, and the framework order
        // stays "unpaid".
        assertTrue(sent("payCb").get(0), sent("payCb").get(0).startsWith("Main.payCb {\"code\":6001,"));
        assertEquals("unpaid", order.get("status"));
        // The channel trade is linked by its cpOrderId, which equals the framework's gcOrderId,
        // and its price begins with the 6 of 6.00.
        assertTrue(YXGameServer.TRADES.values().stream().anyMatch(t -> t.cpOrderId.equals(order.get("gcOrderId")) && t.price.startsWith("6")));
    }

    @Test
    public void checkSingleOrderTellsWhetherTheOrderMadeLastIsPaid() throws Exception {
        Activity player = started();
        login(player, "gcpay2");
        Map<String, String> order = payAndClose(player, "pay2");

        bridge.checkSingleOrder(player);
        // Each call adds one checkSingleOrderCb message, so the waits go by count: 1 before
        // markPaid, 2 after it.
        settle(() -> sent("checkSingleOrderCb").size() == 1);
        FrameworkServer.markPaid(order.get("gcOrderId"));
        bridge.checkSingleOrder(player);
        settle(() -> sent("checkSingleOrderCb").size() == 2);
        assertTrue(sent("checkSingleOrderCb").get(0), sent("checkSingleOrderCb").get(0).contains("\"status\":\"unpaid\""));
        assertTrue(sent("checkSingleOrderCb").get(0), sent("checkSingleOrderCb").get(0).contains("\"gcOrderId\":\"" + order.get("gcOrderId")));
        assertTrue(sent("checkSingleOrderCb").get(1), sent("checkSingleOrderCb").get(1).contains("\"status\":\"paid\""));
    }
}
