package com.netease.epay.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PasswordPayFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInRunner;
import standin.WalletService;

/** The cashier as the pay gate's wallet tool opens it: EpayHelper, home data, short-password challenge. */
@RunWith(StandInRunner.class)
public class EpayCashierTest {
    private final List<EpayEvent> results = new ArrayList<>();

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the cashier for the account's order with card qp1 chosen; returns the password input. */
    private EditText openCashier(String account, String orderId) throws InterruptedException {
        WalletService.openAccount(account, "123456", null);
        WalletService.bindCard(account, "qp1", "招商银行", "1234");
        WalletService.addOrder(orderId, "6.00");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EpayHelper.initUser(UserCredentials.initWithAccountId(account));
        EpayHelper.initPlatform("SIGN", "1600086400000", "P1");
        EpayHelper.initSession("P1", "1600000000000");
        new EpayHelper(results::add).cashier_payQuickCard(host, orderId, "qp1");
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PayingActivity.class.getName(), started.getComponent().getClassName());
        PayingActivity cashier = Robolectric.buildActivity(PayingActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PasswordPayFragment page = (PasswordPayFragment) cashier.getSupportFragmentManager()
                .findFragmentByTag(PasswordPayFragment.class.getSimpleName());
        assertNotNull(page);
        return page.getView().findViewById(R.id.et_payshorty_pwd);
    }

    @Test
    public void paidOrderReachesEpayCallBackSuccess() throws Exception {
        EditText pwd = openCashier("acc-paid", "order-paid");
        WalletService.markPaid("order-paid");
        pwd.setText("123456");
        await(() -> !results.isEmpty());
        assertTrue(results.get(0).isSucc);
        assertEquals("qp1", results.get(0).quickPayId);
    }

    @Test
    public void wrongPasswordIsRefusedAndAnUnpaidOrderStaysProcessing() throws Exception {
        EditText pwd = openCashier("acc-unpaid", "order-unpaid");
        pwd.setText("654321");
        await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", pwd.getText().toString());
        assertTrue(results.isEmpty());
        pwd.setText("123456");
        await(() -> !results.isEmpty());
        assertEquals(false, results.get(0).isSucc);
        assertEquals("-100", results.get(0).code);
        assertNull(results.get(0).quickPayId);
    }
}
