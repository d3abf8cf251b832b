package com.netease.wjdld;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.netease.wjdld.unisdk.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import im.yixin.sdk.ui.activity.PayActivity;
import standin.ChannelApiService;
import standin.StandInRunner;
import standin.YXGameServer;

/** Lua's order goes through the game server's trade and the channel's pay screen to the wallet. */
@RunWith(StandInRunner.class)
public class SdkPayTest extends GameTestSupport {

    @Test
    public void twoAtSixAreChargedTwelveAndStayUnpaidUntilTheWalletPays() throws Exception {
        startGame();
        login("payer01");
        SdkManager.checkOrder("ord1", "钻石", 6.00f, 2, "两颗钻石");
        PayActivity pay = open(PayActivity.class, started(game, PayActivity.class));
        settle(() -> "无法使用代金券".equals(text("yixin_coupon_cnt_info")));
        assertEquals("￥12.0", text("yixin_real_pay_info"));
        click("yixin_sdk_pay_method_alipay_rl");
        click("yixin_sdk_tvbutton_immediately_recharge");
        backToPay(pay, bindPhone(pay, "13800000011"));
        settle(() -> lua("cb_sdk_order_check_done") != null);
        assertEquals("{\\\"orderId\\\":\\\"ord1\\\",\\\"status\\\":3}", lua("cb_sdk_order_check_done"));

        click("yixin_sdk_goback_game");
        SdkManager.checkOrder("ord1", "钻石", 6.00f, 2, "两颗钻石");
        open(PayActivity.class, started(game, PayActivity.class));
        settle(() -> "无法使用代金券".equals(text("yixin_coupon_cnt_info")));
        click("yixin_sdk_pay_method_alipay_rl");
        click("yixin_sdk_tvbutton_immediately_recharge");
        // the player pays the order in the wallet before the pay screen hears it was made
        String trade = null;
        for (YXGameServer.Trade t : YXGameServer.TRADES.values()) {
            trade = "ord1".equals(t.cpOrderId) ? t.id : trade;
        }
        for (int i = 0; i < 100 && ChannelApiService.orderFor(trade) == null; i++) {
            Thread.sleep(50);
        }
        PayTask.markPaid(ChannelApiService.orderFor(trade));
        settle(() -> lua("cb_sdk_order_check_done").contains("2"));
        assertEquals("{\\\"orderId\\\":\\\"ord1\\\",\\\"status\\\":2}", lua("cb_sdk_order_check_done"));
        assertEquals("成功支付12.0元", text("yixin_sdk_pay_success_money"));
    }
}
