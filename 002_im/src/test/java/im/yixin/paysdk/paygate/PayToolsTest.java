/*
 * Pays trades at the gate with its pay tools and follows the screens each one opens, up to the
 * result code the game's delegate receives. It covers the wallet app, the wallet cashier with card
 * binding, the wallet web page, the aggregator page, the chat-app page and the test-only tool.
 * Web-page tools run in three steps: startedForResult builds the page, navigate feeds it its final
 * url through its WebViewClient, and returnTo hands the page's result back to the gate. Server
 * state is set through PayGateServer, PayTask and WalletService, and read through StandInServer's
 * request log.
 */
package im.yixin.paysdk.paygate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.card.R.id;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import im.yixin.game.sdk.core.R;
import im.yixin.paysdk.api.YXPayConstants;
import im.yixin.paysdk.paygate.paytool.h5.H5PayWebViewActivity;
import im.yixin.paysdk.paygate.paytool.netease.NeteaseH5PayActivity;
import im.yixin.paysdk.paygate.paytool.official.OfficialWeixinPayActivity;
import im.yixin.paysdk.paygate.paytool.umf.UmfH5WebViewActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.PayGateServer;
import standin.StandInServer;
import standin.WalletService;
import standin.StandInRunner;

/** Each pay tool of the gate, from its order at the gate to the result the game gets. */
@RunWith(StandInRunner.class)
public class PayToolsTest extends PayGateSupport {

    /** The phone has the chat app the chat-app tools pay through. */
    @Before
    public void installChatApp() {
        // Registers a package under that name with the shadow package manager, so any lookup of
        // the chat app in these tests finds it installed.
        PackageInfo chatApp = new PackageInfo();
        chatApp.packageName = "com.tencent.mm";
        chatApp.applicationInfo = new ApplicationInfo();
        chatApp.applicationInfo.packageName = chatApp.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chatApp);
    }

    @Test
    public void theWalletAppLeftUnpaidCancelsAndAPaidOneSucceeds() {
        // Without PayTask.markPaid the wallet app comes back unpaid: the gate closes, the delegate
        // hears 1 and the gate's trade records one cancel.
        PayGateActivity gate = pay("A1");
        payWith(gate, 1);
        waitFor(gate::isFinishing);
        assertEquals(List.of(1), results);
        waitFor(() -> PayGateServer.TRADES.get("A1").cancels == 1);

        PayGateActivity again = pay("A2");
        // A2 is marked paid in the wallet app before tool 1 is chosen, so this time the gate
        // closes toward the success screen.
        PayTask.markPaid("A2");
        payWith(again, 1);
        waitFor(again::isFinishing);
        // getPayResult requests are counted before the success screen starts, so its own queries
        // can be told apart.
        long queries = resultQueries();
        PaySuccessActivity success = started(again, PaySuccessActivity.class);
        // the gate has not heard of the money yet (250): the screen asks again
        waitFor(() -> resultQueries() > queries);
        PayGateServer.markPaid("A2");
        waitFor(() -> success.findViewById(R.id.yx_pay_gate_transaction_detail).getVisibility() == View.VISIBLE);
        // At least two queries since the count: the one awaited before markPaid and at least one
        // after it.
        assertTrue(resultQueries() > queries + 1);
        leave(success, R.id.btn_game_sdk_back);
        // After leaving by the back button, the delegate holds 1 from A1 and then 0 from A2.
        assertEquals(List.of(1, 0), results);
    }

    @Test
    public void theWalletCashierPaysTheGatesOrderWithACardItAdds() {
        // Opens a wallet account for the payer with pay password 123456, the one typed into the
        // cashier below.
        WalletService.openAccount(PAYER, "123456", null);
        PayGateActivity gate = pay("E1");
        // Tool 0 is the wallet cashier; for this account it opens AddCardActivity from the gate.
        payWith(gate, 0);
        AddCardActivity addCard = started(gate, AddCardActivity.class);
        // The trade is marked paid at the gate ahead of time, so the gate finds it paid once the
        // cashier is done.
        PayGateServer.markPaid("E1");
        ((InputItemLayout) addCard.findViewById(id.input_card)).setContent("6225880012345678");
        addCard.findViewById(id.btn_addcardnum_next_c).performClick();
        // The wait holds until the input layout has an item at index 3, and only then is the phone
        // filled in.
        waitFor(() -> addCard.findViewById(id.inputLayout) != null
                && ((InputLayout) addCard.findViewById(id.inputLayout)).getItem(3) != null);
        ((InputItemLayout) addCard.findViewById(id.input_phone)).setContent("13800000000");
        ((CheckBox) addCard.findViewById(id.cb_addcard_agree_pact)).setChecked(true);
        addCard.findViewById(id.btn_next).performClick();
        // The toast confirms the SMS was sent; after it, WalletService has the code to type.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) addCard.findViewById(id.et_input_sms)).setText(WalletService.lastSmsCode(PAYER));
        addCard.findViewById(id.btn_done).performClick();
        // The cashier is started from the gate, not from AddCardActivity.
        PayingActivity cashier = started(gate, PayingActivity.class);
        waitFor(() -> cashier.getSupportFragmentManager().findFragmentByTag("PasswordPayFragment") != null);
        ((EditText) cashier.getSupportFragmentManager().findFragmentByTag("PasswordPayFragment").getView()
                .findViewById(com.netease.epay.sdk.pay.R.id.et_payshorty_pwd)).setText("123456");
        // No button is tapped after the password: typing the six digits is enough for the pay to
        // go through and the gate to finish.
        waitFor(gate::isFinishing);
        started(gate, PaySuccessActivity.class);
    }

    @Test
    public void aFailedWalletPageCancelsTheOrderAndTheGameHearsItWhenThePlayerGivesUp() {
        PayGateActivity gate = pay("H1");
        // A return url with tradeStatus 4 ends at PayFailedActivity and cancels H1 once at the
        // gate.
        payOnTheWalletPage(gate, "4");
        PayFailedActivity failed = started(gate, PayFailedActivity.class);
        waitFor(() -> PayGateServer.TRADES.get("H1").cancels == 1);
        failed.findViewById(R.id.btn_feedback_charge_problem).performClick();
        // The failed screen's feedback url adds recharge=true to the gate's feedback page.
        assertEquals("http://gate.example/pay/feedback?trade_serialid=H1&recharge=true", dispatched(failed));
        failed.findViewById(R.id.btn_continue_pay).performClick();
        // Continue pay starts a fresh gate from the failed screen, and the delegate still has
        // heard nothing.
        PayGateActivity again = started(failed, PayGateActivity.class);
        waitFor(() -> list(again).getExpandableListAdapter() != null);
        assertEquals(List.of(), results);

        payOnTheWalletPage(again, "4");
        // The second failure is left with the return-to-game button, and only then does the
        // delegate hear -1.
        leave(started(again, PayFailedActivity.class), R.id.tv_return_back_game);
        assertEquals(List.of(-1), results);
    }

    @Test
    public void theAggregatorPageSucceedsOnItsReturnUrl() {
        PayGateActivity gate = pay("U1");
        payWith(gate, 4);
        // Tool 4 starts the aggregator page for a result; its return url finishes it, and the
        // result takes the gate to the success screen.
        H5PayWebViewActivity page = startedForResult(gate, UmfH5WebViewActivity.class);
        navigate(page, "http://gate.example/pay/umf/return?trade_serialid=U1");
        returnTo(gate, page);
        started(gate, PaySuccessActivity.class);
    }

    @Test
    public void theChatAppPayAsksTheGateUntilItGivesUp() {
        PayGateActivity gate = pay("W1");
        payWith(gate, 5);
        // Tool 5 starts the chat-app page, which finishes by itself; its result makes the gate
        // report 1.
        H5PayWebViewActivity page = startedForResult(gate, OfficialWeixinPayActivity.class);
        waitFor(page::isFinishing);
        returnTo(gate, page);
        assertEquals(List.of(1), results);
    }

    @Test
    public void theMockToolIsBuiltOnlyInTheTestEnvironment() {
        // Adds tool type 13 to the gate's tools, which the test picks at child 6. The finally
        // block removes it and restores WHICH_ENVIRONMENT, since both are static and shared with
        // later tests.
        PayGateServer.PAY_TOOLS.put(13, "测试支付");
        try {
            PayGateActivity gate = pay("M1");
            payWith(gate, 6);
            // With WHICH_ENVIRONMENT set to "online", the gate refuses the tool with a toast and
            // stays open.
            assertEquals("该游戏暂不支持使用测试支付支付，请选择其他支付方式！", ShadowToast.getTextOfLatestToast());
            YXPayConstants.WHICH_ENVIRONMENT = "test";
            // The tool stays selected, so tapping pay again after the switch to "test" sends the
            // order, and the gate's trade records type 13.
            gate.findViewById(R.id.pay).performClick();
            waitFor(() -> PayGateServer.TRADES.get("M1").payToolType == 13);
        } finally {
            PayGateServer.PAY_TOOLS.remove(13);
            YXPayConstants.WHICH_ENVIRONMENT = "online";
        }
    }

    /** The player pays on the wallet's web page, which ends on a url with this trade status. */
    private static void payOnTheWalletPage(PayGateActivity gate, String tradeStatus) {
        // Tool 3 is the wallet's web page, started for a result as NeteaseH5PayActivity.
        payWith(gate, 3);
        H5PayWebViewActivity page = startedForResult(gate, NeteaseH5PayActivity.class);
        navigate(page, "http://gate.example/pay/h5/return?tradeStatus=" + tradeStatus);
        returnTo(gate, page);
    }

    private static long resultQueries() {
        // Requests are logged as lines ending in their path; only getPayResult queries are
        // counted.
        return StandInServer.requests().stream().filter(r -> r.endsWith(" /pay/epay/getPayResult")).count();
    }

    /** The next activity `from` started for a result, created. */
    static <T extends Activity> T startedForResult(Activity from, Class<T> type) {
        // A one-slot array lets the lambda hand back the intent it found.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll drains every started-for-result intent of from and keeps the last one with
            // a non-negative request code and the wanted class. Earlier matches are overwritten
            // and non-matching intents are dropped.
            for (ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult(); i != null;
                    i = shadowOf(from).getNextStartedActivityForResult()) {
                if (i.requestCode >= 0 && type.getName().equals(i.intent.getComponent().getClassName())) {
                    found[0] = i.intent;
                }
            }
            return found[0] != null;
        });
        // The page is built from that intent and set up, but no controller is kept for it, so it
        // is never destroyed here.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** The page's web view is sent to `url`, as the page itself would. */
    static void navigate(H5PayWebViewActivity page, String url) {
        WebView web = page.findViewById(R.id.yx_game_sdk_webview);
        // Calls the page's WebViewClient directly, as the web view would on a navigation; the page
        // must finish on that url.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        assertTrue(page.isFinishing());
    }

    /** The finished page's result reaches the gate that started it. */
    static void returnTo(PayGateActivity gate, Activity page) {
        ShadowActivity shadow = shadowOf(page);
        // Delivers the page's result code and data to the gate as the answer to the intent that
        // started the page, then idles the main looper so the gate acts on it.
        shadowOf(gate).receiveResult(page.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }
}
