package com.mg4.fg;

import static com.mg4.fg.GameProcess.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.card.R.id;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.paysdk.paygate.PayFailedActivity;
import im.yixin.paysdk.paygate.PayGateActivity;
import im.yixin.paysdk.paygate.PaySuccessActivity;
import im.yixin.paysdk.paygate.paytool.netease.NeteaseH5PayActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameSdkServer;
import standin.Host;
import standin.PayGateServer;
import standin.StandInRunner;
import standin.WalletService;

/**
 * Program 003's Pay: the game server signs the order, the release platform opens it at the pay gate and the game SDK's
 * pay gate shows it; leaving the gate reaches the game as a pay error (3).
 */
@RunWith(StandInRunner.class)
public class PayGateFromGameTest {
    /**
     * The same player in every test, for the reason given on pay().
     */
    private static final String PLAYER = "p003";

    @Before
    public void setUp() throws Exception {
        GameProcess.restart();
    }

    /** The texts the gate's list shows in group row `index`. */
    private static String group(PayGateActivity gate, int index) {
        ExpandableListView list = gate.findViewById(R.id.yx_pay_gate_listview);
        // Builds a fresh group view from the adapter rather than reading a row already on screen.
        return texts(list.getExpandableListAdapter().getGroupView(index, false, null, list));
    }

    private static String texts(View view) {
        // A TextView ends the walk with its text. Any other view that is not a ViewGroup yields an
        // empty string, because the loop never runs.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            // Hidden children add nothing, and a space goes only between two non-empty parts: an
            // empty first child, then "优惠券", then "", then "已抵扣￥2元" gives "优惠券 已抵扣￥2元".
            String t = child.getVisibility() == View.VISIBLE ? texts(child) : "";
            sb.append(sb.length() == 0 || t.isEmpty() ? "" : " ").append(t);
        }
        return sb.toString();
    }

    /**
     * The game starts, the player logs in (the YX app answers the login screen with its code) and pays `order`. One
     * player for all: another one's login would be an account switch, which the platform reports as a logout.
     */
    private static PayGateActivity pay(String order) {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> Host.lines().contains("Print 初始化成功"));
        // not logged in before (the SDK's store outlives a test)
        AuthManager.getInstance().getTokenManager().clearTokenEntry();
        game.Login();
        YXGameApi api = YXGameApiFactory.get();
        GameSdkServer.bindMobile(PLAYER);
        api.login(game, GameSdkServer.authorize(api.getGameId(), PLAYER));
        settle(() -> Host.lines().contains("Print 登陆成功"));
        // The voucher is valid for 86400000 ms (a day) from now. On the order of 6 the gate shows
        // ￥2 off and ￥4 to pay.
        PayGateServer.giveVoucher(PLAYER, "v003", "满5减2", "2", "5", System.currentTimeMillis() + 86400000L);

        // Of this order line, the tests check that 6 becomes the price ￥6, the order id comes back
        // in the success print and 钻石 is the good's name.
        game.Pay("6 x " + order + " 钻石 gem1 1");
        PayGateActivity gate = started(game, PayGateActivity.class).get();
        // The list's adapter is only there once the gate has its data, so tests wait for it before
        // reading rows.
        settle(() -> ((ExpandableListView) gate.findViewById(R.id.yx_pay_gate_listview)).getExpandableListAdapter() != null);
        return gate;
    }

    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // Peeks instead of taking, so an unrelated start at the head of the queue stays there and
        // the wait times out rather than skipping it.
        settle(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** The player chooses pay tool `index` at the gate and taps pay. */
    private static void payWith(PayGateActivity gate, int index) {
        ExpandableListView list = gate.findViewById(R.id.yx_pay_gate_listview);
        // Group 0 holds the pay tools. It is expanded so that child index maps to a flat list
        // position the click can use.
        list.expandGroup(0);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, index)), 0);
        gate.findViewById(R.id.pay).performClick();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posted to the main looper before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payOpensTheGateWithTheOrderAndBackConfirmedIsAPayError() {
        PayGateActivity gate = pay("order1");
        assertEquals("钻石", ((TextView) gate.findViewById(R.id.yx_pay_gate_good_name)).getText().toString());
        assertEquals("￥6元", ((TextView) gate.findViewById(R.id.yx_pay_gate_good_price)).getText().toString());
        assertEquals("支付方式 网易支付", group(gate, 0));
        assertEquals("优惠券 已抵扣￥2元", group(gate, 1));
        assertEquals("实付金额 ￥4元", group(gate, 2));

        gate.onBackPressed();
        // Back asks for confirmation. Its positive button leaves the gate, which the game hears as
        // a pay failure for a cancel.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        settle(() -> Host.lines().contains("Print 支付失败 用户取消支付"));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void anOrderThePlatformRefusesIsAPayError() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> Host.lines().contains("Print 初始化成功"));
        // not logged in: the platform has checked no session of this player
        AuthManager.getInstance().getTokenManager().clearTokenEntry();
        // With no token, the platform refuses the order, and the game prints the refusal's message
        // as a pay failure.
        game.Pay("6 x order5 钻石 gem1 1");
        settle(() -> Host.lines().contains("Print 支付失败 session not checked"));
        assertTrue(Host.lines().contains("Print 支付失败 session not checked"));
    }

    @Test
    public void aScanPaidAtTheGateEndsOnTheSuccessScreenAndTheGameHearsPaySuccess() {
        PayGateActivity gate = pay("order2");
        payWith(gate, 2);
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String trade = gate.getIntent().getStringExtra("yxtradeGateUrl").replaceAll(".*trade_serialid=", "");
        PayGateServer.markPaid(trade);
        ActivityController<PaySuccessActivity> success = started(gate, PaySuccessActivity.class);
        settle(() -> success.get().findViewById(R.id.yx_pay_gate_transaction_detail).getVisibility() == View.VISIBLE);
        success.get().findViewById(R.id.btn_game_sdk_back).performClick();
        // The success screen is run down to destroy before the wait for the game's success print.
        success.pause().stop().destroy();
        settle(() -> Host.lines().contains("Print 支付成功 orderId = order2"));
    }

    @Test
    public void aWalletPageThatFailsEndsOnTheFailedScreenAndTheGameHearsAPayError() {
        PayGateActivity gate = pay("order3");
        payWith(gate, 3);
        ShadowActivity.IntentForResult[] page = new ShadowActivity.IntentForResult[1];
        // The holder is set inside the lambda. Any start for result that is not the wallet page is
        // consumed and passed over.
        settle(() -> (page[0] = shadowOf(gate).getNextStartedActivityForResult()) != null
                && NeteaseH5PayActivity.class.getName().equals(page[0].intent.getComponent().getClassName()));
        NeteaseH5PayActivity wallet = Robolectric.buildActivity(NeteaseH5PayActivity.class, page[0].intent).setup().get();
        WebView web = wallet.findViewById(R.id.yx_game_sdk_webview);
        // Plays the wallet page loading its return URL with tradeStatus=4. receiveResult then
        // hands the wallet's result code back to the gate, which opens the failed screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://gate.example/pay/h5/return?tradeStatus=4");
        shadowOf(gate).receiveResult(page[0].intent, shadowOf(wallet).getResultCode(), null);
        ActivityController<PayFailedActivity> failed = started(gate, PayFailedActivity.class);
        failed.get().findViewById(R.id.tv_return_back_game).performClick();
        failed.pause().stop().destroy();
        settle(() -> Host.lines().contains("Print 支付失败 支付异常"));
    }

    @Test
    public void theWalletPaysWithACardItAddsAndTheGameHearsPaySuccess() {
        // The wallet account's pay password is 123456, which the cashier accepts at the end of
        // this test.
        WalletService.openAccount(PLAYER, "123456", null);
        PayGateActivity gate = pay("order4");
        payWith(gate, 0);
        AddCardActivity addCard = started(gate, AddCardActivity.class).get();
        PayGateServer.markPaid(gate.getIntent().getStringExtra("yxtradeGateUrl").replaceAll(".*trade_serialid=", ""));
        ((InputItemLayout) addCard.findViewById(id.input_card)).setContent("6225880012345678");
        addCard.findViewById(id.btn_addcardnum_next_c).performClick();
        // The phone field is filled only once the card form's input layout has its fourth item.
        settle(() -> addCard.findViewById(id.inputLayout) != null
                && ((InputLayout) addCard.findViewById(id.inputLayout)).getItem(3) != null);
        ((InputItemLayout) addCard.findViewById(id.input_phone)).setContent("13800000000");
        ((CheckBox) addCard.findViewById(id.cb_addcard_agree_pact)).setChecked(true);
        addCard.findViewById(id.btn_next).performClick();
        settle(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) addCard.findViewById(id.et_input_sms)).setText(WalletService.lastSmsCode(PLAYER));
        addCard.findViewById(id.btn_done).performClick();
        PayingActivity cashier = started(gate, PayingActivity.class).get();
        settle(() -> cashier.getSupportFragmentManager().findFragmentByTag("PasswordPayFragment") != null);
        EditText password = cashier.getSupportFragmentManager().findFragmentByTag("PasswordPayFragment").getView()
                .findViewById(com.netease.epay.sdk.pay.R.id.et_payshorty_pwd);
        password.setText("654321");
        // A wrong password first makes the cashier toast the error. The right one, set next, leads
        // to the success screen.
        settle(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        password.setText("123456");
        ActivityController<PaySuccessActivity> success = started(gate, PaySuccessActivity.class);
        settle(() -> success.get().findViewById(R.id.yx_pay_gate_transaction_detail).getVisibility() == View.VISIBLE);
        success.get().findViewById(R.id.btn_game_sdk_back).performClick();
        success.pause().stop().destroy();
        settle(() -> Host.lines().contains("Print 支付成功 orderId = order4"));
    }
}
