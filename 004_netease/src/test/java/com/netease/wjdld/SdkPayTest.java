/*
 * Drives Lua's orders through SdkManager.checkOrder to the pay screen the game starts, then pays
 * each one a different way: the wallet, the web page that hands off to WeChat, or coupons and
 * crystals granted through ChannelApiService. Each test starts the game, registers a new account
 * and reads what Lua last heard on cb_sdk_order_check_done; the assertions expect status 3 for an
 * order left unpaid and 2 for one that was paid. Prices are read from yixin_real_pay_info after
 * any discount. A follow-up order then shows what a spent coupon or crystals left on the account.
 */
package com.netease.wjdld;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.netease.wjdld.unisdk.SdkManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

import im.yixin.sdk.ui.activity.PayActivity;
import im.yixin.sdk.ui.activity.WebViewActivity;
import launch.Device;
import standin.ChannelApiService;
import standin.StandInRunner;
import standin.YXGameServer;

/**
 * Lua's order goes through the game server's trade and the channel's pay screen to the wallet, the web pay page or the
 * account's coupons and crystals.
 */
@RunWith(StandInRunner.class)
public class SdkPayTest extends GameTestSupport {

    @Test
    public void twoAtSixAreChargedTwelveAndStayUnpaidUntilTheWalletPays() throws Exception {
        startGame();
        login("payer01");
        // Two items at 6.00 each, so the pay screen's real price is 2 × 6.00 = ￥12.0.
        SdkManager.checkOrder("ord1", "钻石", 6.00f, 2, "两颗钻石");
        PayActivity pay = open(PayActivity.class, started(game, PayActivity.class));
        // The coupon line is filled in only once the account's coupons have arrived; an account
        // with none reads as asserted.
        settle(() -> "无法使用代金券".equals(text("yixin_coupon_cnt_info")));
        assertEquals("￥12.0", text("yixin_real_pay_info"));
        click("yixin_sdk_pay_method_alipay_rl");
        click("yixin_sdk_tvbutton_immediately_recharge");
        // Paying first brings up the bind prompt. After binding, the pay screen goes on with the
        // order, but the wallet never pays it, so Lua hears status 3.
        backToPay(pay, bindPhone(pay, "13800000011"));
        settle(() -> lua("cb_sdk_order_check_done") != null);
        // lua() returns the payload as the host logged it, with its quotes escaped, hence the
        // backslashes.
        assertEquals("{\\\"orderId\\\":\\\"ord1\\\",\\\"status\\\":3}", lua("cb_sdk_order_check_done"));

        // Back in the game, the same order id is sent again, and this time it gets paid.
        click("yixin_sdk_goback_game");
        SdkManager.checkOrder("ord1", "钻石", 6.00f, 2, "两颗钻石");
        open(PayActivity.class, started(game, PayActivity.class));
        settle(() -> "无法使用代金券".equals(text("yixin_coupon_cnt_info")));
        click("yixin_sdk_pay_method_alipay_rl");
        click("yixin_sdk_tvbutton_immediately_recharge");
        // the player pays the order in the wallet before the pay screen hears it was made
        String trade = null;
        // Finds the game server's trade for ord1; if several match, the last one wins.
        for (YXGameServer.Trade t : YXGameServer.TRADES.values()) {
            trade = "ord1".equals(t.cpOrderId) ? t.id : trade;
        }
        // The channel's order for this trade is made off the main thread, so this polls for up to
        // 100 × 50 ms before the wallet marks it paid.
        for (int i = 0; i < 100 && ChannelApiService.orderFor(trade) == null; i++) {
            Thread.sleep(50);
        }
        PayTask.markPaid(ChannelApiService.orderFor(trade));
        // Waits for the newer callback, the one whose status is 2.
        settle(() -> lua("cb_sdk_order_check_done").contains("2"));
        assertEquals("{\\\"orderId\\\":\\\"ord1\\\",\\\"status\\\":2}", lua("cb_sdk_order_check_done"));
        // The success view repeats the ￥12.0 that was charged.
        assertEquals("成功支付12.0元", text("yixin_sdk_pay_success_money"));
    }

    @Test
    public void webPayEndsPaidOnlyWhenWeChatPaid() throws Exception {
        startGame();
        login("payer02");
        // Binds this mobile, then leaves the WeChat order unpaid.
        webPay(payScreen("ord2", 6.00f), "13800000012", false);
        assertEquals("{\\\"orderId\\\":\\\"ord2\\\",\\\"status\\\":3}", done("ord2"));

        click("yixin_sdk_goback_game");
        // The phone is already bound, so a null mobile skips binding; WeChat charges the full 6.0.
        assertEquals(6.0, webPay(payScreen("ord3", 6.00f), null, true), 0);
        assertEquals("{\\\"orderId\\\":\\\"ord3\\\",\\\"status\\\":2}", done("ord3"));
    }

    @Test
    public void aCouponTakesItsWorthOffTheWebPayAndIsSpent() throws Exception {
        startGame();
        login("payer03");
        // Two coupons, worth 5 and 3; both are usable on a 12.00 order.
        ChannelApiService.giveCoupon("payer03", 5);
        ChannelApiService.giveCoupon("payer03", 3);
        PayActivity pay = payScreen("ord4", 12.00f);
        assertEquals("2张代金券可用", text("yixin_coupon_cnt_info"));
        click("yixin_coupon_cnt_info");
        ListView coupons = (ListView) shown("yixin_sdk_djq_list");
        assertEquals(2, coupons.getCount());
        // Takes the first row: 12 − 5 = ￥7.0, so the first row is the 5 coupon.
        coupons.performItemClick(null, 0, 0);
        assertEquals("￥7.0", text("yixin_real_pay_info"));
        // The web pay charges the discounted 7.0, not 12.0.
        assertEquals(7.0, webPay(pay, "13800000013", true), 0);
        assertEquals("{\\\"orderId\\\":\\\"ord4\\\",\\\"status\\\":2}", done("ord4"));

        click("yixin_sdk_tv_button_goback_game");
        payScreen("ord5", 12.00f);
        // The 5 coupon was spent, so only the 3 coupon is left.
        assertEquals("1张代金券可用", text("yixin_coupon_cnt_info"));
    }

    @Test
    public void crystalsThatCoverTheOrderPayItAndFall() {
        startGame();
        login("payer04");
        // 20 crystals cover a 12.00 order: the price falls to ￥0.0 and the order is paid with no
        // web page.
        ChannelApiService.giveCrystals("payer04", 20);
        PayActivity pay = payScreen("ord6", 12.00f);
        click("yixin_sdk_pay_offset_layout");
        assertEquals("￥0.0", text("yixin_real_pay_info"));
        click("yixin_sdk_tvbutton_immediately_recharge");
        backToPay(pay, bindPhone(pay, "13800000014"));
        assertEquals("{\\\"orderId\\\":\\\"ord6\\\",\\\"status\\\":2}", done("ord6"));

        click("yixin_sdk_tv_button_goback_game");
        payScreen("ord7", 12.00f);
        // 20 − 12 = 8 crystals are left, so the next 12.00 order is offered an 8 offset.
        assertEquals("本单可使用8水晶抵扣￥8元", text("yixin_sdk_pay_offset"));
    }

    @Test
    public void turningDownTheCouponsKeepsTheCrystalsTaken() {
        startGame();
        login("payer05");
        ChannelApiService.giveCoupon("payer05", 5);
        ChannelApiService.giveCrystals("payer05", 4);
        payScreen("ord8", 12.00f);
        // 4 crystals give 12 − 4 = ￥8.0.
        click("yixin_sdk_pay_offset_layout");
        assertEquals("￥8.0", text("yixin_real_pay_info"));
        click("yixin_coupon_cnt_info");
        // Declining the coupons leaves the crystal offset in place, so the price stays ￥8.0.
        click("yixin_sdk_no_use_djq_pay");
        assertEquals("￥8.0", text("yixin_real_pay_info"));
    }

    @Test
    public void anOrderOpensThePayScreenOnAPhoneThatWritesDecimalsWithAComma() {
        startGame();
        login("payer06");
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma. The pay screen is built under it, and
        // the old locale comes back in finally so other tests keep theirs.
        Locale.setDefault(Locale.GERMANY);
        try {
            payScreen("ord9", 6.00f);
        } finally {
            Locale.setDefault(locale);
        }
        // Read after the locale is restored, but the text was set while the screen opened under
        // the German locale.
        assertEquals("￥6.0", text("yixin_real_pay_info"));
    }

    /** Lua's order for one item at this price, on the pay screen once it has the account's coupons and crystals. */
    private PayActivity payScreen(String order, float price) {
        // One item at this price.
        SdkManager.checkOrder(order, "钻石", price, 1, "钻石");
        PayActivity pay = open(PayActivity.class, started(game, PayActivity.class));
        // A non-empty coupon line means the account's coupons and crystals have reached the
        // screen.
        settle(() -> !text("yixin_coupon_cnt_info").isEmpty());
        return pay;
    }

    /**
     * With WeChat on the phone, the player picks it and pays (first binding this mobile, if given); the pay screen's
     * web page makes the order and opens WeChat, where the player pays it (or not: answers what was charged); then
     * back on the pay screen, which asks whether it was paid.
     */
    private double webPay(PayActivity pay, String mobile, boolean paid) throws Exception {
        // Installs the WeChat package so the pay screen offers that method.
        Device.install(game, "com.tencent.mm", "weixin");
        click("yixin_sdk_pay_method_wechat_rl");
        click("yixin_sdk_tvbutton_immediately_recharge");
        if (mobile != null) {
            backToPay(pay, bindPhone(pay, mobile));
        }
        WebViewActivity web = open(WebViewActivity.class, started(pay, WebViewActivity.class));
        // Device.browse gives the URL the web page went to; its prepayid names the channel order.
        String order = Uri.parse(Device.browse(web)).getQueryParameter("prepayid");
        // markPaid returns the amount charged; an order left unpaid counts as 0.
        double charged = paid ? ChannelApiService.markPaid(order) : 0;
        web.onBackPressed();
        // Hands the closed web page's result to the pay screen, which then asks whether the order
        // was paid.
        shadowOf(pay).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), null);
        return charged;
    }

    /** What Lua heard when the game's order was done. */
    private static String done(String order) {
        // String.valueOf turns a missing callback into "null", so contains can be called before
        // Lua has heard anything.
        settle(() -> String.valueOf(lua("cb_sdk_order_check_done")).contains(order));
        return lua("cb_sdk_order_check_done");
    }
}
