/*
 * Drives the checkout screen for one trade. It takes a gate URL from the launching intent, adds
 * the logged-in account to it and requests the gate data through PayApiImpl. The response fills
 * the goods header, an optional list of promotional activities and an expandable list whose groups
 * hold pay types, vouchers and a total row. Tapping pay reads the selected pay type and voucher
 * from that list and hands them to a pay tool built by PayToolFactory along with this activity's
 * handler. The handler routes a result code or a QR code URL back here, and the exit paths report
 * a code to the pay delegate when one is set.
 */
package im.yixin.paysdk.paygate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.common.image.ImageLoader2;
import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.util.AppEnvironment;
import im.yixin.common.util.ListUtil;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.widget.ViewId;
import im.yixin.common.widget.adapter.ItemViewHolder;
import im.yixin.common.widget.adapter.expandable.AdapterData;
import im.yixin.common.widget.adapter.expandable.SelectableGroup;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.activity.BaseActivity;
import im.yixin.gamesdk.api.YXGameRequestListener;
import im.yixin.gamesdk.authorization.AccountCallback;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.UrsAuthManager;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.authorization.source.ResOAuthSource;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;
import im.yixin.paysdk.PayLogger;
import im.yixin.paysdk.PayUtils;
import im.yixin.paysdk.api.YXPayApi;
import im.yixin.paysdk.paygate.adapter.AdapterHeader;
import im.yixin.paysdk.paygate.adapter.ChildItem;
import im.yixin.paysdk.paygate.adapter.CouponAdapter;
import im.yixin.paysdk.paygate.adapter.PayGateAdapter;
import im.yixin.paysdk.paygate.adapter.PayTypeAdapter;
import im.yixin.paysdk.paygate.adapter.QRCodeItem;
import im.yixin.paysdk.paygate.adapter.TotalAmountItem;
import im.yixin.paysdk.paygate.meta.GateInfo;
import im.yixin.paysdk.paygate.meta.PayActivity;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.meta.VoucherHintItem;
import im.yixin.paysdk.paygate.paytool.AbsPayTool;
import im.yixin.paysdk.paygate.paytool.PayToolFactory;
import im.yixin.paysdk.paygate.request.PayApiImpl;
import im.yixin.paysdk.paygate.request.PayGateRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are bound through the ViewId annotations, and the layout id comes from layout(). List
 * groups use fixed ids: 1 for pay types, 2 for vouchers, 3 for the total row and 4 for a QR code
 * row added after paying starts.
 */
public class PayGateActivity extends BaseActivity implements View.OnClickListener {
    @ViewId(id = R2.id.yx_pay_gate_main_container)
    private LinearLayout mMainContainer;
    @ViewId(id = R2.id.yx_pay_gate_bt_back)
    private View mBack;
    @ViewId(id = R2.id.yx_pay_gate_feedback)
    private View mFeedback;
    @ViewId(id = R2.id.yx_pay_gate_listview)
    private ExpandableListView mListView;
    @ViewId(id = R2.id.yx_pay_gate_game_name)
    private TextView mGameNameView;
    @ViewId(id = R2.id.yx_pay_gate_good_name)
    private TextView mGoodNameView;
    @ViewId(id = R2.id.yx_pay_gate_good_detail)
    private TextView mGoodDetailView;
    @ViewId(id = R2.id.yx_pay_gate_good_image)
    private ImageView mGoodImage;
    @ViewId(id = R2.id.yx_pay_gate_good_price)
    private TextView mGoodPriceView;
    @ViewId(id = R2.id.yx_pay_gate_lottery_container)
    private View mLotteryContainer;
    @ViewId(id = R2.id.yx_pay_gate_lottery_info)
    private ViewGroup mLotteryListView;
    @ViewId(id = R2.id.pay)
    private Button mPay;
    /**
     * Null until the first pay attempt and replaced on each one. onActivityResult, the exit
     * dialog, handlePayResult and the QR code views all use the most recent tool.
     */
    private AbsPayTool mPayTool;

    /**
     * Created on the first updateListView call and then kept, so pay() and the QR code steps can
     * look groups up by id.
     */
    private PayGateAdapter mAdapter;
    private PayGateRequest mPayRequest;

    /**
     * Holds the last gate response. mGoods is taken from it in updateGoodView and can be null even
     * when this is not.
     */
    private GateInfo mGateInfo;
    private PayGoods mGoods;
    private Dialog mExitDialog;
    private Dialog mQRCodeDialog;

    /**
     * Starts as the intent extra, then onCreate substitutes the host and appends an account query
     * parameter. The final string is also passed to the pay-failed screen.
     */
    private String mGateUrl;
    private ProgressDialog mProgressDialog;

    // 1000: pay result in arg1, 1001: QR code url in obj
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The handler is given to PayToolFactory in pay(PayType, Voucher), so messages posted on
        // it run here on the thread that created the activity. Any other what value is ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    handlePayResult(msg.arg1);
                    break;
                case 1001:
                    handleQRCode((String) msg.obj);
                    break;
            }
        }

    };

    @Override
    public int layout() {
        return R.layout.pay_gate_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        mPayRequest = PayApiImpl.getInstance();
        // The extra is read only when it is non-empty. An empty or missing URL leaves mGateUrl
        // null, and the activity closes before any account lookup or request.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("yxtradeGateUrl"))) {
            mGateUrl = getIntent().getStringExtra("yxtradeGateUrl");
        }
        if (TextUtils.isEmpty(mGateUrl)) {
            PayLogger.debug(PayGateActivity.class, "GateUrl is empty !");
            finish();
            return;
        }
        // When a custom host is configured, every occurrence of the fixed host fragment in the URL
        // is replaced by the configured url.
        if (SdkConfig.customHost) {
            mGateUrl = mGateUrl.replace("gate.example", SdkConfig.config.url);
        }
        // Must run before the request below, because the account parameter is part of the URL sent
        // to the gate.
        appendAccountInfo();
        PayLogger.debug(PayGateActivity.class, "GateUrl=" + mGateUrl);
        getPayGateDataAndUpdateView();
        StatsReporter.recordEvent("Pay_SDK_Visit");
    }

    // Appends the logged-in account to the gate url according to the login source.
    private void appendAccountInfo() {
        // With no token state the URL gets no account parameter. Sources matched by isYixin add
        // yxAccount, URS sources add ursAccount and every other source adds thirdAccount, each
        // value URI-encoded.
        OAuthSource currentSource = AuthManager.getInstance().getTokenManager().getTokenState();
        if (currentSource != null) {
            if (OAuthSources.isYixin(currentSource)) {
                mGateUrl += "&yxAccount=" + Uri.encode(AuthManager.getInstance().getAccount((AccountCallback) null).getAccountId());
            } else if (OAuthSources.isUrsSource(currentSource)) {
                ResOAuthSource src = (ResOAuthSource) currentSource;
                String ursAccount;
                // For URS logins the account is the SSN from the URS config on mobile logins and
                // the user name otherwise.
                if (src.isMobile()) {
                    ursAccount = UrsAuthManager.getInstance().getConfig().getSSN();
                } else if (src.isEmail()) {
                    ursAccount = UrsAuthManager.getInstance().getConfig().getUserName();
                    // An email login name that has no '@' gets the fixed suffix appended. Names
                    // that already contain '@' are sent unchanged.
                    if (!ursAccount.contains("@")) {
                        ursAccount += "@163.com";
                    }
                } else {
                    ursAccount = UrsAuthManager.getInstance().getConfig().getUserName();
                }
                mGateUrl += "&ursAccount=" + Uri.encode(ursAccount);
            } else {
                mGateUrl += "&thirdAccount=" + Uri.encode(AuthManager.getInstance().getAccount((AccountCallback) null).getAccountId());
            }
        }

    }

    private void initViews() {
        mProgressDialog = DialogFactory.createProgressDialog(this);
        // Not cancelable, so the wait dialog stays up during the gate request until handleResult
        // dismisses it.
        mProgressDialog.setCancelable(false);
        mBack.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mPay.setOnClickListener(this);
    }

    private void getPayGateDataAndUpdateView() {
            mProgressDialog.setMessage("请稍后...");
            mProgressDialog.show();
            PayLogger.debug(PayGateActivity.class, "直接查询");
            getPayGateInfo();
    }

    private void getPayGateInfo() {
        // onPreRequest shows the progress dialog that getPayGateDataAndUpdateView has already
        // shown. callback only forwards to handleResult, which does all the work.
        mPayRequest.requestPay(mGateUrl, new YXGameRequestListener<GateInfo>() {

            @Override
            public void onPreRequest() {
                mProgressDialog.show();
            }

            public void handleResult(int resultCode, GateInfo result) {
                mProgressDialog.dismiss();
                mGateInfo = result;
                // A null result means the gate data could not be used. The delegate, if any,
                // receives -1 and the screen closes.
                if (mGateInfo != null) {
                    PayGoods goods = mGateInfo.getGoods();
                    if(goods!=null) {
                        HubbleTracker.getInstance().trackEventWithProperties("orderCheck",
                                HubbleTracker.toMap(new Pair<String, String>("price", goods.getGoodsAmount()),
                                        new Pair<String, String>("orderid", goods.getTradeSerialId())));
                    }
                    // updateGoodView must run before updateListView, because the total row built
                    // there reads mGoods.
                    updateGoodView();
                    updateLottery();
                    updateListView();
                } else {
                    PayLogger.logError(PayGateActivity.class, "解析UI信息出错");
                    if(YXPayApi.getPayDelegate()!=null) {
                        YXPayApi.getPayDelegate().onTradeComplete(-1);
                    }
                    finish();
                }
            }

            @Override
            public void callback(int resultCode, GateInfo data) {
                handleResult(resultCode, (GateInfo) data);
            }
        });
    }

    private void updateListView() {
        List<SelectableGroup<AdapterHeader<ChildItem>, ChildItem>> data = new ArrayList<SelectableGroup<AdapterHeader<ChildItem>, ChildItem>>();

        // The adapter is created only on the first call and then reused. Later calls only replace
        // its groups through setItems.
        if (mAdapter == null) {
            mAdapter = new PayGateAdapter(mListView, this, data);
            mAdapter.setListener(new PayGateAdapter.SelectListener() {
                @Override
                public void onItemSelected(int groupId) {
                    if (groupId == 2) {
                        showVoucherTip();
                    }
                }
            });
            mListView.setAdapter(mAdapter);
        }

        List<PayType> payList = mGateInfo.getPayTypes();
        // Raw list, because it mixes Voucher objects with a trailing VoucherHintItem.
        List couponList = new ArrayList();

        if (!ListUtil.isEmpty(mGateInfo.getVouchers())) {
            couponList.addAll(mGateInfo.getVouchers());
        }

        // With no pay types, group 1 is never added, and pay() later treats the missing group as a
        // failure.
        if (!ListUtil.isEmpty(payList)) {
            AdapterHeader<ChildItem> payHeader = new AdapterHeader<ChildItem>(1, getString(R.string.choose_pay_type));
            PayTypeAdapter childAdapter = new PayTypeAdapter(this, mAdapter, payList);
            data.add(new SelectableGroup<AdapterHeader<ChildItem>, ChildItem>
                    (1, payHeader, childAdapter));
        }
        if (!ListUtil.isEmpty(couponList)) {
            // The hint row goes after the vouchers, so three vouchers give four rows. pay() counts
            // a selected child only if it is a Voucher, so choosing the hint means paying without
            // a voucher.
            couponList.add(new VoucherHintItem(mGateInfo.getVoucherNumber()));
            AdapterHeader<ChildItem>  couponHeader = new AdapterHeader<ChildItem>(2, getString(R.string.choose_voucher), R.drawable.icon_qa);
            CouponAdapter coponAdapter = new CouponAdapter(this, mAdapter, couponList);
            data.add(new SelectableGroup<AdapterHeader<ChildItem>, ChildItem>
                    (2, couponHeader, coponAdapter));
        }
        TotalAmountItem summary = new TotalAmountItem(getString(R.string.actual_pay_amount_label), mGoods.getGoodsAmount(), mGoods);
        // The total group (id 3) is always added, so the list has at least one group even when the
        // gate offers no pay types or vouchers.
        data.add(new SelectableGroup(3, summary));
        mAdapter.setItems(data);
        // Runs after setItems and before autoOrder, which may start paying at once.
        mAdapter.applyCouponSelection();
        autoOrder();
    }

    // Starts paying right away when only a QR code pay type is offered and there are no vouchers.
    private void autoOrder() {
        // Beyond the conditions in the comment above, the shortcut runs only when AppEnvironment
        // reports a debuggable build. Otherwise the user must press pay.
        if (!AppEnvironment.getDebuggable()) {
            return;
        }
        if (!onlyOneQRPayType()) {
            return;
        }
        if (!ListUtil.isEmpty(mGateInfo.getVouchers())) {
            return;
        }
        // The pay button is hidden first so no second payment can be started while the automatic
        // one runs.
        hidePayButton();
        pay();
    }

    /**
     * True only for exactly one pay type that supports QR codes. Example: [QR type] gives true,
     * [QR type, other] gives false, and a null or empty list gives false.
     */
    private boolean onlyOneQRPayType() {
        List<PayType> payTypes = mGateInfo.getPayTypes();
        if (!ListUtil.isEmpty(payTypes)) {
            if (payTypes.size() > 1) {
                return false;
            } else {
                return payTypes.get(0).isSupportQRCode();
            }
        }
        return false;
    }

    private void updateLottery() {
        List<PayActivity> data = mGateInfo.getActivities();
        // A null or empty list hides the whole section. Otherwise old rows are removed first, so
        // repeated updates do not stack duplicates.
        if (data == null || (data.size() == 0)) {
            mLotteryContainer.setVisibility(View.GONE);
            return;
        }
        mLotteryContainer.setVisibility(View.VISIBLE);
        mLotteryListView.removeAllViews();
        int total = data.size();
        for (int i = 0; i < total; i++) {
            LotteryItem item = new LotteryItem();
            mLotteryListView.addView(item.getRootView());
            // Each row gets its index and the total count: three activities give indexes 0, 1 and
            // 2, each with total 3.
            item.bindData2(i, total, data.get(i));
        }
    }

    private void updateGoodView() {
        mGoods = mGateInfo.getGoods();
        // Without goods the header keeps its layout defaults and mGoods stays null. The tracking
        // calls and the pay-failed screen then skip their work.
        if(mGoods==null) return;
        mGameNameView.setText(mGoods.getGameName());
        mGoodNameView.setText(mGoods.getDescWithCount());
        mGoodDetailView.setText(String.format("(兑换比率：1元=%s%s)", mGoods.getCoinPerYuan(), mGoods.getGoodsDesc4Coin()));
        // The exchange-rate text is filled in, but the view is then hidden.
        mGoodDetailView.setVisibility(View.GONE);
        mGoodPriceView.setText(String.format("￥%s元", mGoods.getGoodsAmount()));
        ImageLoader2.load(mGoods.getBigIcon(), mGoodImage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the current pay tool, which is set only after
        // pay(PayType, Voucher) has run.
        mPayTool.onActivityResult(this, requestCode, resultCode, data);
    }

    private void showExitDialog() {
        // Built once and reused for back presses, the back button and the back key on the QR code
        // dialog.
        if (mExitDialog == null) {
            AlertDialog.Builder builder = DialogFactory.createAlertDialog(this);
            builder.setTitle(R.string.exit_pay_dialog_title);
            builder.setMessage(R.string.exit_pay_dialog_message);
            builder.setPositiveButton(R.string.confirm_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming exit closes any open QR code dialog, calls beginPay on the
                    // current tool and closes the screen. The delegate receives 1, the same code
                    // handlePayResult reports for a cancelled payment.
                    if (mQRCodeDialog != null) {
                        mQRCodeDialog.dismiss();
                    }
                    dialog.dismiss();
                    StatsReporter.recordEvent("Pay_SDK_Exitconfirm");

                    if (mPayTool != null)
                        mPayTool.beginPay(PayGateActivity.this);

                    finish();
                    if(YXPayApi.getPayDelegate()!=null) {
                        YXPayApi.getPayDelegate().onTradeComplete(1);
                    }
                }
            });
            builder.setNegativeButton(R.string.go_on_pay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatsReporter.recordEvent("Pay_SDK_Exitbreak");
                    dialog.dismiss();
                }
            });
            mExitDialog = builder.create();
        }
        mExitDialog.show();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yx_pay_gate_bt_back) {
            showExitDialog();
        } else if (v.getId() == R.id.yx_pay_gate_feedback) {
            feedback();
        } else if (v.getId() == R.id.pay) {
            pay();
        }
    }

    private void feedback() {
        if(mGoods!=null) {
            String price = mGoods.getGoodsAmount();
            String orderid = mGoods.getTradeSerialId();
            HubbleTracker.getInstance().trackEventWithProperties("feedback",
                    HubbleTracker.toMap(new Pair<String, String>("price", price),
                            new Pair<String, String>("orderid", orderid),
                            new Pair<String, String>("page", "checkout")));
        }
        // The feedback URL is dispatched whether or not goods are present. The tracking event is
        // sent only with goods.
        UrlDispatcher.getInstance().dispatch(this, mGateInfo.getFeedBackUrl());
    }

    private void pay() {
        // A missing pay-type group means the gate sent no pay types. The failure screen opens and
        // the activity closes without creating a pay tool.
        SelectableGroup<AdapterHeader<ChildItem>, ChildItem> payGroup = (SelectableGroup) mAdapter.findGroupById(1);
        Voucher selectedCoupon = null;
        if (payGroup == null) {
            startPayFailedActivity();
            finish();
            return;
        }
        PayType payType = (PayType) payGroup.getSelectedChild();

        SelectableGroup<AdapterHeader<ChildItem>, ChildItem> couponGroup = (SelectableGroup) mAdapter.findGroupById(2);
        if (couponGroup != null) {
            AdapterData couponChild = couponGroup.getSelectedChild();
            // Only a Voucher counts as a selected coupon. A selected hint row, or no selection,
            // leaves selectedCoupon null.
            if (couponChild instanceof Voucher) {
                selectedCoupon = (Voucher) couponChild;
                StatsReporter.recordEvent("Pay_SDK_Coupon");
            }
        }

        if(mGoods!=null) {
            String price = mGoods.getGoodsAmount();
            String orderid = mGoods.getTradeSerialId();
            // Without a voucher the event carries usecouple "0" and an empty couponid; with one it
            // carries "1" and the voucher id. The pay type name is looked up by the selected
            // type's pay tool type.
            String paytypeName = PayConfig.PAY_TYPE_NAMES.get(payType.getPayToolType());
            String couponid = selectedCoupon==null?"":selectedCoupon.getVoucherId();
            String usecoupon = selectedCoupon==null?"0":"1";
            HubbleTracker.getInstance().trackEventWithProperties("paySubmit",
                    HubbleTracker.toMap(new Pair<String, String>("price", price),
                            new Pair<String, String>("orderid", orderid),
                            new Pair<String, String>("usecouple", usecoupon),
                            new Pair<String, String>("couponid", couponid),
                            new Pair<String, String>("paytype", paytypeName)));

        }
        pay(payType, selectedCoupon);
    }

    // code: 0 success, 1 cancelled, -2 failed, anything else error
    private void handlePayResult(int code) {
        // beginPay is called on the current tool before any result branch runs.
        if (mPayTool != null) {
            mPayTool.beginPay(this);
        }
        // Without a pay delegate the screen just closes and the code is ignored, so no success or
        // failure screen opens.
        if(YXPayApi.getPayDelegate()==null) {
            finish();
            return;
        }
        if (code == 0) {
            // A success with goods opens the success screen instead of calling onTradeComplete;
            // without goods the delegate gets 0 directly. Example: code -2 opens the failure
            // screen, code 5 reports -1, and every branch ends in finish().
            if (mGoods != null) {
                PayLogger.debug(PayGateActivity.class, "pay success");
                startPaySuccessActivity();
            } else {
                YXPayApi.getPayDelegate().onTradeComplete(0);
            }
        } else if (code == 1) {
            YXPayApi.getPayDelegate().onTradeComplete(1);
        } else if(code == -2) {
            startPayFailedActivity();
        } else {
            YXPayApi.getPayDelegate().onTradeComplete(-1);
        }
        finish();
    }

    private void startPayFailedActivity() {
        // -1 is passed as the pay type id when no tool exists yet, for example when pay() found no
        // pay-type group.
        int payType = mPayTool == null ? -1 : mPayTool.getPayTypeId();
        if(mGoods!=null) {
            PayUtils.openPayFailed(this, mGateInfo.getFeedBackRechargeUrl(), mGateUrl, mGoods.getGoodsAmount(), mGoods.getTradeSerialId(), payType);
        }
    }

    private void startPaySuccessActivity() {
        PayUtils.openPaySuccess(this, mGoods.getTradeSerialId());
    }

    private void pay(PayType payType, Voucher coupon) {
        // The new tool replaces the previous one. If the factory returns null, mPayTool becomes
        // null and no payment starts.
        mPayTool = PayToolFactory.createPayTool(payType, mHandler, mGoods, coupon);
        if (mPayTool != null)
        mPayTool.startPay(this);
    }

    private void handleQRCode(String qrcodeUrl) {
        // Once a QR code arrives, group taps are swallowed and the pay button is hidden, so the
        // selection can no longer change.
        makeListGroupDisable();
        hidePayButton();
        // With a single QR-capable pay type the code is shown as a new list group. Otherwise it is
        // shown in a dialog.
        if (onlyOneQRPayType()) {
            addQRCodeToList(qrcodeUrl);
        } else {
            showQRCodeDialog(qrcodeUrl);
        }
    }

    private void hidePayButton() {
        mPay.setVisibility(View.GONE);
    }

    private void addQRCodeToList(String url) {
        // Adds group id 4 and scrolls to the last group index. With the pay and total groups
        // present the count becomes 3, so the list scrolls to position 2.
        QRCodeItem item = new QRCodeItem("", mPayTool.getPayType().getName(), url);
        SelectableGroup<AdapterHeader<ChildItem>, ChildItem> group = new SelectableGroup<AdapterHeader<ChildItem>, ChildItem>(4, item);
        mAdapter.addGroup(group);
        mListView.smoothScrollToPosition(mAdapter.getGroupCount() - 1);
    }

    private void showQRCodeDialog(String url) {
        // An earlier QR code dialog is dismissed before the new one is built, so only the latest
        // code is on screen.
        if (mQRCodeDialog != null) {
            mQRCodeDialog.dismiss();
        }
        AlertDialog.Builder builder = DialogFactory.createAlertDialog(this);
        View qrcodeView = ViewUtil.inflateView(this, R.layout.qrcode_dialog_layout);
        ImageView qrcode = (ImageView) ViewUtil.findView(qrcodeView, R.id.qr_code);
        TextView message = (TextView) ViewUtil.findView(qrcodeView, R.id.message);
        message.setText(String.format(getString(R.string.scan_qrcode_finish_pay), mPayTool.getPayType().getName()));
        ImageLoader2.load(url, qrcode);
        builder.setView(qrcodeView);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key down events pass on unhandled. The up event, when not cancelled, opens
                // the exit dialog and is consumed, so the QR dialog stays open.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    }
                    if (!event.isCanceled()) {
                        showExitDialog();
                        return true;
                    }
                }
                return false;
            }

        });
        mQRCodeDialog = builder.create();
        mQRCodeDialog.show();
    }

    private void makeListGroupDisable() {
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true marks each group click as handled, so ExpandableListView skips
                // its default expand and collapse handling.
                return true;
            }
        });
    }

    /**
     * A new dialog is built each time the voucher group (id 2) is selected.
     */
    private void showVoucherTip() {
        AlertDialog.Builder builder = DialogFactory.createAlertDialog(this);
        builder.setMessage(R.string.voucher_tip);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * One row of the activities section, bound to a PayActivity. updateLottery adds it to
     * mLotteryListView, and the whole row is the click target.
     */
    class LotteryItem extends ItemViewHolder<PayActivity> implements View.OnClickListener {
        @ViewId(id = R2.id.yx_pay_gate_lottery_desc)
        TextView lotteryDesc;
        @ViewId(id = R2.id.yx_game_sdk_arrow)
        TextView arrowView;
        public LotteryItem() {
            super(PayGateActivity.this, mLotteryListView, false);
            getRootView().setOnClickListener(this);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.pay_gate_lottery_item;
        }

        @Override
        public void onBind(int position, int total, PayActivity data) {
            String lottry = data.getDescription();
            // The arrow is shown only when the activity has a link, which matches onClick ignoring
            // rows without one.
            arrowView.setVisibility(TextUtils.isEmpty(data.getActivityLink()) ? View.GONE : View.VISIBLE);
            lotteryDesc.setText(lottry);
        }

        @Override
        public void onClick(View v) {
            PayActivity activity = getData();
            // Rows without a link do nothing on tap. With goods present, an activityCheck event is
            // sent before the link is dispatched.
            if (TextUtils.isEmpty(activity.getActivityLink())) {
                return;
            }
            if(mGoods!=null) {
                String price = mGoods.getGoodsAmount();
                String orderid = mGoods.getTradeSerialId();
                String activityid = activity.getId();
                HubbleTracker.getInstance().trackEventWithProperties("activityCheck",
                        HubbleTracker.toMap(new Pair<String, String>("price", price),
                                new Pair<String, String>("orderid", orderid),
                                new Pair<String, String>("activityid", activityid)));
            }
            UrlDispatcher.getInstance().dispatch(PayGateActivity.this, activity.getActivityLink());
        }

    }
}
