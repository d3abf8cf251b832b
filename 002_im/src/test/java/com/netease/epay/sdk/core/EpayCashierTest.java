/*
 * Drives the pay SDK's cashier end to end under Robolectric. Each test seeds WalletService with an
 * account, an order and sometimes a card, then sets up EpayHelper. It then asks EpayHelper, from a
 * bare host activity, to pay or to add a card. Each activity the host or cashier asks to start is
 * built with started, and the test works its views. Results arrive through the EpayEvent callback
 * into the shared results list, which tests poll with await while idling the main looper.
 * startHost must run before any cashier call, because it sets the user, platform and session on
 * EpayHelper.
 */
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

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.ChoosePayMethodFragment;
import com.netease.epay.sdk.pay.ui.EbankPayFragment;
import com.netease.epay.sdk.pay.ui.H5OnLineBankPayActivity;
import com.netease.epay.sdk.card.R.id;
import com.netease.epay.sdk.pay.ui.PasswordPayFragment;
import com.netease.epay.sdk.pay.ui.PayVerifyFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInRunner;
import standin.WalletService;

/**
 * The cashier as the pay gate's wallet tool opens it: EpayHelper, home data, short-password challenge, and the
 * add-card pages before it.
 */
@RunWith(StandInRunner.class)
public class EpayCashierTest {
    /**
     * Every EpayEvent the helper hands back, in arrival order. JUnit builds a new test instance
     * per test, so the list starts empty, and tests read only its first entry.
     */
    private final List<EpayEvent> results = new ArrayList<>();

    /**
     * Polls up to 500 times, running queued main-looper work and sleeping 10 ms between checks,
     * which gives about 5 s of wall time. The final assertTrue fails the test if the condition
     * never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // With Robolectric's paused main looper, posted callbacks and UI updates run only when
            // it is idled; sleeping alone would let only background threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Seeds an account whose short password is 123456 and a 6.00 order, then sets user, platform
     * and session on EpayHelper. The returned activity only serves as the context that starts the
     * SDK's pages.
     */
    private Activity startHost(String account, String orderId) {
        WalletService.openAccount(account, "123456", null);
        WalletService.addOrder(orderId, "6.00");
        EpayHelper.initUser(UserCredentials.initWithAccountId(account));
        EpayHelper.initPlatform("SIGN", "1600086400000", "P1");
        EpayHelper.initSession("P1", "1600000000000");
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity the host was asked to start next, created. */
    private static <T extends Activity> T started(Activity host, Class<T> type) throws InterruptedException {
        // The start may be requested after a background step, so wait until Robolectric has
        // recorded it before taking it.
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the recorded intent, so a second call on the same host
        // waits for a later start.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the activity from the same intent so its extras reach onCreate as in a real
        // launch; setup drives it to resumed.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idles once more so fragments committed during setup are attached before callers look
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The short password input of the cashier the host opened. */
    private static EditText cashierPassword(Activity host) throws InterruptedException {
        // Consumes the host's next started activity, so call this once per cashier launch.
        PayingActivity cashier = started(host, PayingActivity.class);
        // Fragments are found by their class's simple name used as the tag.
        PasswordPayFragment page = (PasswordPayFragment) cashier.getSupportFragmentManager()
                .findFragmentByTag(PasswordPayFragment.class.getSimpleName());
        assertNotNull(page);
        // Tests submit by setting six digits on this field alone, without pressing any button.
        return page.getView().findViewById(R.id.et_payshorty_pwd);
    }

    /** Opens the cashier for the account's order with its card qp1 chosen; returns the password input. */
    private EditText openCashier(String account, String orderId) throws InterruptedException {
        Activity host = startHost(account, orderId);
        // The card is bound after startHost, so the account it belongs to already exists.
        WalletService.bindCard(account, "qp1", "招商银行", "1234");
        // Passing qp1 as the chosen card makes the cashier open on the password page; openBankPage
        // passes null and gets the method list instead.
        new EpayHelper(results::add).cashier_payQuickCard(host, orderId, "qp1");
        return cashierPassword(host);
    }

    @Test
    public void paidOrderReachesEpayCallBackSuccess() throws Exception {
        EditText pwd = openCashier("acc-paid", "order-paid");
        // The order is marked paid before the password is typed, so the pay that follows finds it
        // paid.
        WalletService.markPaid("order-paid");
        pwd.setText("123456");
        await(() -> !results.isEmpty());
        assertTrue(results.get(0).isSucc);
        // A successful result carries the id of the card that paid.
        assertEquals("qp1", results.get(0).quickPayId);
    }

    @Test
    public void wrongPasswordIsRefusedAndAnUnpaidOrderStaysProcessing() throws Exception {
        EditText pwd = openCashier("acc-unpaid", "order-unpaid");
        pwd.setText("654321");
        // Waits for the refusal toast; after it the field has been cleared and no result has been
        // delivered.
        await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", pwd.getText().toString());
        assertTrue(results.isEmpty());
        // The right password now, but the order was never marked paid, so the pay ends as a
        // failure with code -100 and no card id.
        pwd.setText("123456");
        await(() -> !results.isEmpty());
        assertEquals(false, results.get(0).isSucc);
        assertEquals("-100", results.get(0).code);
        assertNull(results.get(0).quickPayId);
    }

    @Test
    public void cardAddedFromTheCashierPaysTheOrder() throws Exception {
        Activity host = startHost("acc-new-card", "order-new-card");
        // Marked paid up front, so the pay after the new card is added succeeds.
        WalletService.markPaid("order-new-card");
        new EpayHelper(results::add).cashier_AddCard(host, "order-new-card");
        AddCardActivity addCard = started(host, AddCardActivity.class);
        ((InputItemLayout) addCard.findViewById(id.input_card)).setContent("6225880012345678");
        // Next moves to the details step; the phone field appears only once that step is shown.
        addCard.findViewById(id.btn_addcardnum_next_c).performClick();
        await(() -> addCard.findViewById(id.input_phone) != null);
        // The input layout's fourth item (index 3) is filled after the step change with the bank
        // name for the entered card, so wait for it before reading.
        await(() -> ((InputLayout) addCard.findViewById(id.inputLayout)).getItem(3) != null);
        assertEquals("招商银行", ((InputLayout) addCard.findViewById(id.inputLayout)).getItem(3).getContent());
        ((InputItemLayout) addCard.findViewById(id.input_phone)).setContent("13800000000");
        ((CheckBox) addCard.findViewById(id.cb_addcard_agree_pact)).setChecked(true);
        addCard.findViewById(id.btn_next).performClick();
        // Agreeing and pressing next requests an SMS code; the toast the test waits for marks that
        // it was sent.
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) addCard.findViewById(id.et_input_sms)).setText(WalletService.lastSmsCode("acc-new-card"));
        addCard.findViewById(id.btn_done).performClick();
        // Finishing the card makes the host start the cashier. The new card's id is assigned by
        // WalletService, so only its qp prefix is checked.
        cashierPassword(host).setText("123456");
        await(() -> !results.isEmpty());
        assertTrue(results.get(0).isSucc);
        assertTrue(results.get(0).quickPayId.startsWith("qp"));
    }

    @Test
    public void smsCodePageIsRebuiltWhenTheActivityIsRecreated() throws Exception {
        Activity host = startHost("acc-card-recreate", "order-card-recreate");
        new EpayHelper(results::add).cashier_AddCard(host, "order-card-recreate");
        // The add-card activity is built by hand instead of through started, so that its
        // controller is kept for recreate.
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        ActivityController<AddCardActivity> controller =
                Robolectric.buildActivity(AddCardActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        AddCardActivity addCard = controller.get();
        ((InputItemLayout) addCard.findViewById(id.input_card)).setContent("6225880012345678");
        addCard.findViewById(id.btn_addcardnum_next_c).performClick();
        await(() -> addCard.findViewById(id.input_phone) != null);
        ((InputItemLayout) addCard.findViewById(id.input_phone)).setContent("13800000000");
        ((CheckBox) addCard.findViewById(id.cb_addcard_agree_pact)).setChecked(true);
        addCard.findViewById(id.btn_next).performClick();
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // recreate destroys and rebuilds the activity through saved state, and controller.get then
        // returns the new instance, which must still show the SMS input.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().findViewById(id.et_input_sms));
    }

    @Test
    public void accountWithoutShortPasswordPaysByCardWithAnSmsCode() throws Exception {
        Activity host = startHost("acc-sms", "order-sms");
        // Opening the account again with a null password leaves it without a short password, so
        // the cashier opens PayVerifyFragment instead of the password page.
        WalletService.openAccount("acc-sms", null, null);
        WalletService.bindCard("acc-sms", "qp1", "招商银行", "1234");
        WalletService.markPaid("order-sms");
        new EpayHelper(results::add).cashier_payQuickCard(host, "order-sms", "qp1");
        View page = started(host, PayingActivity.class).getSupportFragmentManager()
                .findFragmentByTag(PayVerifyFragment.class.getSimpleName()).getView();
        page.findViewById(R.id.btnSendSms).performClick();
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page.findViewById(R.id.et_pay_input)).setText(WalletService.lastSmsCode("acc-sms"));
        page.findViewById(R.id.btnPay).performClick();
        await(() -> !results.isEmpty());
        assertTrue(results.get(0).isSucc);
    }

    @Test
    public void backOnTheAddCardPageAbortsThePay() throws Exception {
        Activity host = startHost("acc-card-back", "order-card-back");
        new EpayHelper(results::add).cashier_AddCard(host, "order-card-back");
        AddCardActivity addCard = started(host, AddCardActivity.class);
        // Backing out before any pay ends with code -102 and finishes the page.
        addCard.onBackPressed();
        await(() -> !results.isEmpty());
        assertEquals("-102", results.get(0).code);
        assertTrue(addCard.isFinishing());
    }

    /** The cashier opened without a card shows the pay methods; the player pays on CMB's online-bank page. */
    private H5OnLineBankPayActivity openBankPage(String account, String orderId) throws InterruptedException {
        Activity host = startHost(account, orderId);
        // No card is chosen (null), so the cashier opens on the pay method list.
        new EpayHelper(results::add).cashier_payQuickCard(host, orderId, null);
        PayingActivity cashier = started(host, PayingActivity.class);
        View methods = cashier.getSupportFragmentManager()
                .findFragmentByTag(ChoosePayMethodFragment.class.getSimpleName()).getView();
        // balance, then the online banks
        ((LinearLayout) methods.findViewById(R.id.llPayMethods)).getChildAt(1).performClick();
        // Idle so the online-bank fragment is committed before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        cashier.getSupportFragmentManager().findFragmentByTag(EbankPayFragment.class.getSimpleName())
                .getView().findViewById(R.id.btnPay).performClick();
        // The bank page is started by the cashier, not by the host, so its start is read from the
        // cashier's shadow.
        H5OnLineBankPayActivity bank = started(cashier, H5OnLineBankPayActivity.class);
        // The page's fragment is added later into the content view; wait for it before findWebView
        // reads it.
        await(() -> bank.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        return bank;
    }

    @Test
    public void onlineBankPageClosedOnAPaidOrderSucceeds() throws Exception {
        H5OnLineBankPayActivity bank = openBankPage("acc-ebank", "order-ebank");
        // The bank page loads an address carrying the order id as its query.
        assertEquals("https://pay.example/ebank/CMB?orderId=order-ebank", shadowOf(findWebView(bank)).getLastLoadedUrl());
        WalletService.markPaid("order-ebank");
        // Closing the bank page once the order is paid yields success; the next test closes it
        // unpaid and gets -102.
        bank.onBackPressed();
        await(() -> !results.isEmpty());
        assertTrue(results.get(0).isSucc);
    }

    @Test
    public void onlineBankPageClosedUnpaidIsAUserAbort() throws Exception {
        openBankPage("acc-ebank-left", "order-ebank-left").onBackPressed();
        await(() -> !results.isEmpty());
        assertEquals("-102", results.get(0).code);
    }

    @Test
    public void theBankPagesFailureMessageEndsThePay() throws Exception {
        // Simulates the bank page's script posting a pay result through the Hybrid bridge; its
        // code and description reach the EpayEvent unchanged.
        WebView page = findWebView(openBankPage("acc-ebank-fail", "order-ebank-fail"));
        ((Hybrid) shadowOf(page).getJavascriptInterface(Hybrid.NAME))
                .send("cyberBankPayResult", "{\"code\":\"070001\",\"desc\":\"银行扣款失败\"}", "onPayResult");
        await(() -> !results.isEmpty());
        assertEquals("070001", results.get(0).code);
        assertEquals("银行扣款失败", results.get(0).desp);
    }

    /** The bank's page (under its title bar). */
    private static WebView findWebView(H5OnLineBankPayActivity bank) {
        // The fragment's root holds the title bar first and the web view last, so the last child
        // is taken.
        ViewGroup root = (ViewGroup) bank.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        return (WebView) root.getChildAt(root.getChildCount() - 1);
    }
}
