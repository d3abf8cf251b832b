/*
 * Drives the pay gate screen through PayGateSupport. Each test opens a 6-yuan trade with pay, so
 * the payer's 2-yuan voucher from 5 yuan up applies and the one from 100 up does not. The test
 * then reads the screen's texts, list rows and dialogs. Results handed to the game's pay delegate
 * are checked in the results list, and the gate's server side is set with PayGateServer calls such
 * as markPaid and givePrize.
 */
package im.yixin.paysdk.paygate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import im.yixin.game.sdk.core.R;
import im.yixin.paysdk.paygate.meta.Voucher;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import com.alipay.sdk.app.PayTask;

import standin.PayGateServer;
import standin.StandInRunner;
import standin.StandInServer;

/** The pay gate: goods, pay tools and vouchers of the trade, the total, leaving, the QR code, the voucher tip. */
@RunWith(StandInRunner.class)
public class PayGateTest extends PayGateSupport {

    @Test
    public void payShowsTheGoodsPayToolsAndVouchersOfTheTrade() {
        // The header shows the game, goods and price that pay opened the trade with; the price
        // text wraps the "6" sent to the gate.
        PayGateActivity gate = pay("T1");
        assertEquals("云游戏", ((TextView) gate.findViewById(R.id.yx_pay_gate_game_name)).getText().toString());
        assertEquals("60钻石", ((TextView) gate.findViewById(R.id.yx_pay_gate_good_name)).getText().toString());
        assertEquals("￥6元", ((TextView) gate.findViewById(R.id.yx_pay_gate_good_price)).getText().toString());
        assertEquals("支付方式 网易支付", group(gate, 0));
        ExpandableListView list = list(gate);
        // Group 0 has one child per pay tool in PayGateServer.PAY_TOOLS, so a tool added there
        // adds a row here.
        assertEquals(PayGateServer.PAY_TOOLS.size(), list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("微信扫码支付", texts(list.getExpandableListAdapter().getChildView(0, 2, false, null, list)));
        // the best usable voucher is chosen; the one from 100 up is listed, not usable
        assertEquals("优惠券 已抵扣￥2元", group(gate, 1));
        // Child 1 of the voucher group is the 100-yuan voucher: its amount and threshold show as
        // decimals, and its row carries the reason it cannot be used.
        assertEquals("￥10.0 满100.0元可用 满100减10 本单不可用 不可用原因",
                texts(list.getExpandableListAdapter().getChildView(1, 1, false, null, list)));
        // The total is the trade's 6 yuan less the chosen 2-yuan voucher: 6 - 2 = 4.
        assertEquals("实付金额 ￥4元", group(gate, 2));
    }

    @Test
    public void choosingAVoucherChangesTheTotal() {
        PayGateActivity gate = pay("T2");
        // Child 2 of the voucher group takes nothing off, so the total goes back to the full 6
        // yuan.
        click(gate, 1, 2);
        assertEquals("实付金额 ￥6元", group(gate, 2));
        // Choosing the voucher from 100 up leaves the total at 6, since the 6-yuan trade is below
        // its threshold.
        click(gate, 1, 1);
        assertEquals("实付金额 ￥6元", group(gate, 2));
        // Choosing the 2-yuan voucher again brings 6 down to 4.
        click(gate, 1, 0);
        assertEquals("实付金额 ￥4元", group(gate, 2));
    }

    @Test
    public void aVoucherSentWithoutItsActualAmountTellsWhatItTakesOff() throws Exception {
        // The JSON holds only discountAmount 2 and amount 6, with no actual-amount field; the
        // message must still come out as 2 yuan off.
        Voucher voucher = Voucher.parseListFromObject(new JSONObject(
                "{\"voucherList\":[{\"voucherId\":\"v1\",\"voucherType\":2,\"discountAmount\":2,\"amount\":6}]}")).get(0);
        assertEquals("已抵扣￥2元", voucher.getDiscountMessage());
    }

    @Test
    public void backAsksFirstAndAConfirmedExitCancelsThePay() {
        PayGateActivity gate = pay("T3");
        // The first back press only raises the confirm dialog; after the negative button the gate
        // stays and the delegate has heard nothing.
        gate.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("订单还未支付完成，确定要退出吗？", shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(results.isEmpty());
        gate.onBackPressed();
        // The positive button is pressed on the dialog object taken after the first back press; it
        // finishes the gate and the delegate receives 1.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(gate.isFinishing());
        assertEquals(List.of(1), results);
    }

    @Test
    public void aScanPayShowsItsCodeUntilTheTradeIsPaid() {
        PayGateActivity gate = pay("T4");
        // Pay tool 2 is the scan tool read at child 2 in the first test; it shows a QR code dialog
        // instead of leaving the gate.
        payWith(gate, 2);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View code = ShadowDialog.getLatestDialog().findViewById(R.id.qr_code);
        assertEquals("请使用微信扫码支付扫描二维码完成支付", texts((View) code.getParent()));
        assertEquals(View.GONE, gate.findViewById(R.id.pay).getVisibility());
        // The gate polls the trade status path; until the server marks T4 paid, the gate stays
        // open and the delegate gets nothing.
        waitFor(() -> StandInServer.requests().stream().anyMatch(r -> r.endsWith(" /pay/scan/tradestatus")));
        assertTrue(!gate.isFinishing() && results.isEmpty());

        PayGateServer.markPaid("T4");
        waitFor(gate::isFinishing);
        PaySuccessActivity success = started(gate, PaySuccessActivity.class);
        waitFor(() -> success.findViewById(R.id.yx_pay_gate_transaction_detail).getVisibility() == View.VISIBLE);
        // The detail lists the goods, the 4 yuan actually paid after the voucher, and the tool's
        // name.
        assertEquals("60钻石 4 微信扫码支付", texts(success.findViewById(R.id.yx_pay_gate_transaction_detail)));
    }

    @Test
    public void theVoucherTipExplainsVouchersAndFeedbackOpensTheGatesPage() {
        PayGateActivity gate = pay("T5");
        ExpandableListView list = list(gate);
        // The tip icon lives in the voucher group's header view, built fresh here from the
        // adapter; tapping it opens the voucher_tip dialog.
        list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.tip_icon).performClick();
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gate.getString(R.string.voucher_tip), shadowOf(tip).getMessage().toString());

        gate.findViewById(R.id.yx_pay_gate_feedback).performClick();
        // Feedback hands the gate's feedback page, keyed by the trade serial, to the SDK's web
        // page through the load_url extra.
        assertEquals("http://gate.example/pay/feedback?trade_serialid=T5", dispatched(gate));
    }

    @Test
    public void theSuccessScreenShowsThePrizeTheTradeWon() {
        PayGateActivity gate = pay("T6");
        // The prize is registered before paying, and PayTask.markPaid lets tool 1 complete T6 in
        // the wallet app.
        PayGateServer.givePrize("T6", "10元代金券", "C6");
        PayTask.markPaid("T6");
        payWith(gate, 1);
        waitFor(gate::isFinishing);
        // The gate side is marked paid only after the gate finished, and before the success screen
        // is built and asks for the result.
        PayGateServer.markPaid("T6");
        PaySuccessActivity success = started(gate, PaySuccessActivity.class);
        waitFor(() -> success.findViewById(R.id.yx_pay_gate_lottery).getVisibility() == View.VISIBLE);
        assertEquals("恭喜您！获得10元代金券 查看奖品详情", texts(success.findViewById(R.id.yx_pay_gate_lottery)));
        // The view button opens the prize page for the prize code C6 given with givePrize.
        success.findViewById(R.id.yx_pay_gate_view_btn).performClick();
        assertEquals("http://gate.example/pay/prize?code=C6", dispatched(success));
    }
}
