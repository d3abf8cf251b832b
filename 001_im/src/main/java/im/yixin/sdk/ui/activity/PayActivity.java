/*
 * Runs the checkout screen: it reads amount, product and order fields from the launching intent,
 * asks the server for the user's coupons and crystal balance, lets the user apply one deduction
 * and pick a channel, then creates the order. The amounts offsetStatus, couponPrice, ptbPrice and
 * mDjqId are kept mutually exclusive by clearOtherOffset and turned into the amount due by
 * getRealPayCnt. doPay checks the channel, real-name and phone status before pay() opens the
 * WeChat order page or calls createOrder. The refresh methods take server replies: they complete
 * zero-amount orders, start Alipay, and report outcomes to the YxSdk event listener.
 */
package im.yixin.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.utils.BigDecimalUtil;
import im.yixin.sdk.base.utils.DialogUtils;
import im.yixin.sdk.base.utils.DisplayUtils;
import im.yixin.sdk.base.utils.IntentUtils;
import im.yixin.sdk.base.utils.ProxyUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.RuleUtils;
import im.yixin.sdk.base.utils.SecurityUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.base.utils.SignUtil;
import im.yixin.sdk.base.utils.SpannableUtils;
import im.yixin.sdk.base.utils.StringUtils;
import im.yixin.sdk.base.utils.SystemUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.services.alipay.AlipayService;
import im.yixin.sdk.services.alipay.PayResult;
import im.yixin.sdk.services.bean.ConponInfo;
import im.yixin.sdk.services.bean.CreatOrderInfo;
import im.yixin.sdk.services.bean.CreatOrderJson;
import im.yixin.sdk.services.bean.OrderInfoBean;
import im.yixin.sdk.services.bean.SmsCaptchaBean;
import im.yixin.sdk.services.bean.SyncGameInfoBean;
import im.yixin.sdk.services.bean.YxPayFaildInfo;
import im.yixin.sdk.services.bean.YxPaySuccessInfo;
import im.yixin.sdk.services.http.ZFBOrderResult;
import im.yixin.sdk.ui.adapter.MyAdapter;
import im.yixin.sdk.ui.base.BaseActivity;
import im.yixin.sdk.ui.widget.RealNameDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener: every tappable view, including the two popup menu
 * entries, goes through onClick and is matched by view id.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PayActivity";

    private TextView mSdkTvbuttonImmediatelyRecharge;
    private RelativeLayout mSdkChargeRlExplain;
    private View mChargeMenu;
    private TextView mSdkChargeRecord;
    private TextView mSdkPayHelpExplain;
    private RelativeLayout mSdkClosePayActivity;
    private TextView mSdkPayAccount;
    private TextView mSdkPayHowMuchMoney;
    private ImageView mSdkZfbChoose;
    private ImageView mSdkWxChoose;
    private RelativeLayout mSdkPayMethodAlipay;
    private RelativeLayout mSdkPayMethodWechat;
    /**
     * Message codes handled by mHandler; both confirm codes call pay() directly and skip the
     * channel, real-name and phone checks done in doPay.
     */
    public static final int SDK_TO_PAY_PTB_CONFIRM = 5;
    public static final int SDK_TO_PAY_DJQ_CONFIRM = 6;

    /**
     * mHandler reads SDK_PAY_FLAG's obj as a PayResult string, shows SDK_CHECK_FLAG's obj in a
     * toast, and for SDK_TO_PAY_FLAG repeats the final checks of doPay before paying.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private static final int SDK_TO_PAY_FLAG = 4;
    /**
     * Compared as a string; the initial "10" is rejected by doPay whenever something is left to
     * pay, and only the Alipay and WeChat rows change it, to ALI_PAY or WX_PAY.
     */
    private String PAY_METHOD = "10"; // 10 ：不选， 3 ：支付宝支付 9： 微信支付

    /**
     * Overlay holding the coupon list; the coupon label shows it, while the close button, the
     * "don't use" button and picking a usable coupon hide it.
     */
    private RelativeLayout mRelativeLayout;
    private RelativeLayout mSdkCloseDjq;
    private TextView mSdkNoUseDjqPay;
    private TextView mSdkHowManyDjqCanuse;
    private ListView mSdkDjqList;
    private TextView mSdkNoDjq;
    /**
     * Empty whenever no coupon is applied; sent as the coupon id inside the otherInfo JSON of
     * every order.
     */
    private String mDjqId = ""; // 代金券id
    /**
     * Face value of the applied coupon, zero when none; it is one of the deductions in
     * getRealPayCnt and picks the label text in initCouponTextShow.
     */
    private double couponPrice;
    /**
     * Taken from the init reply; a parse failure falls back to 0, which leaves the coupon label
     * unselected and its text set to the "cannot use" message.
     */
    private int couponCnt;
    /**
     * Index into mData's coupon list, or -1 when no coupon is chosen.
     */
    private int mDjqPosition = -1;
    private LinearLayout mSdkPayOffsetLayout; // 水晶抵扣布局
    private TextView mSdkPayOffset; // 水晶抵扣——>文本
    private ImageView mSdkOffsetChoose; // 选中状态的图标
    /**
     * Holds the whole remaining crystal amount while crystal deduction is on, zero otherwise;
     * there is no partial use.
     */
    private double ptbPrice; // 水晶币抵金额
    /**
     * offsetStatus takes one of these three values; clearOtherOffset reads it to zero the amounts
     * of the deductions not in use.
     */
    private static final int USE_NOTHING = -1; // 没有使用任何抵金
    private static final int USE_COUPON = 161;
    private static final int USE_PTB = 162; // 使用了水晶币抵扣
    /**
     * When onActivityResult sees this request code together with BIND_SUCCESS it calls doPay
     * again, so checkout resumes after the phone is bound.
     */
    public static final int CONTINUE_PAY = 2721;
    private int offsetStatus = USE_NOTHING; // 代金券：161 水晶币：162
    /**
     * Data of the init reply; null until refreshCashCouponList stores a reply with code "1", and
     * the coupon and crystal handlers read it.
     */
    private ConponInfo.Data mData;
    private TextView mSdkPayProduct;
    /**
     * Order total after normalization through SystemUtils.getDouble; the raw "money" extra is
     * still used for labels, dialogs and the WeChat parameters.
     */
    private double totalMoney;
    /**
     * Serializes the otherInfo extras of each order and, for the log line, the WeChat parameter
     * map.
     */
    private final Gson gson = new Gson();
    private OrderInfoBean mOrderInfoBean;
    /**
     * Set from the createOrder reply and then used to complete or pay the order and in the success
     * callback and dialog.
     */
    private String mOrderId;
    private TextView mRealPayInfo;
    public static final int BIND_SUCCESS = 2722; // 绑定手机成功
    /**
     * Set from the createOrder reply or from the WeChat page's result intent; passed to each
     * success dialog.
     */
    private String czBackPtb; // 充值赠送水晶币

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before the layout is attached, since Android rejects
        // feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreateView(ResourceUtils.getLayoutId(this, "yixin_sdk_activity_pay_layout"));
    }

    @Override
    protected void findWidgets() {
        // Ids are resolved by resource name at runtime through ResourceUtils; an exception here is
        // only printed, and fields after the failing lookup stay unassigned.
        try {
            mSdkTvbuttonImmediatelyRecharge = (TextView) findViewById(ResourceUtils.getId(this, "yixin_sdk_tvbutton_immediately_recharge"));
            mSdkChargeRlExplain = (RelativeLayout) findViewById(ResourceUtils.getId(this, "yixin_sdk_charge_rl_explain"));
            mSdkClosePayActivity = (RelativeLayout) findViewById(ResourceUtils.getId(this, "yixin_sdk_close_pay_activity"));
            mSdkPayAccount = (TextView) findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_account"));
            mSdkPayHowMuchMoney = (TextView) findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_how_much_money"));
            mSdkPayMethodAlipay = (RelativeLayout) findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_method_alipay_rl"));
            mSdkPayMethodWechat = (RelativeLayout) findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_method_wechat_rl"));
            mSdkWxChoose = (ImageView) findViewById(ResourceUtils.getId(this, "yixin_sdk_wx_choose"));
            mSdkZfbChoose = (ImageView) findViewById(ResourceUtils.getId(this, "yixin_sdk_zfb_choose"));
            mRelativeLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this, "yixin_sdk_djq_relativelayout"));
            mSdkHowManyDjqCanuse = (TextView) findViewById(ResourceUtils.getId(this, "yixin_coupon_cnt_info"));
            mSdkCloseDjq = (RelativeLayout) findViewById(ResourceUtils.getId(this, "yixin_sdk_close_djq"));
            mSdkNoUseDjqPay = (TextView) findViewById(ResourceUtils.getId(this, "yixin_sdk_no_use_djq_pay"));
            mSdkNoDjq = (TextView) findViewById(ResourceUtils.getId(this, "yixin_sdk_no_djq"));
            mSdkDjqList = (ListView) findViewById(ResourceUtils.getId(this, "yixin_sdk_djq_list"));
            mSdkPayOffsetLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_offset_layout"));
            mSdkPayOffset = (TextView) findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_offset"));
            mSdkOffsetChoose = (ImageView) findViewById(ResourceUtils.getId(this, "yixin_sdk_offset_choose"));
            mSdkPayProduct = (TextView) findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_product"));
            mRealPayInfo = (TextView) findViewById(ResourceUtils.getId(this, "yixin_real_pay_info"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
        mSdkTvbuttonImmediatelyRecharge.setOnClickListener(this);
        mSdkChargeRlExplain.setOnClickListener(this);
        mSdkPayMethodAlipay.setOnClickListener(this);
        mSdkPayMethodWechat.setOnClickListener(this);
        mSdkClosePayActivity.setOnClickListener(this);
        mSdkNoUseDjqPay.setOnClickListener(this);
        mSdkCloseDjq.setOnClickListener(this);
        mSdkPayOffsetLayout.setOnClickListener(this);
        mSdkHowManyDjqCanuse.setOnClickListener(this);
        mSdkDjqList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only usable coupons react; a tap records the index, hides the overlay and
                // recomputes deductions through initPay, so mData must already be loaded.
                if (mData.getCouponList().get(i).isUsable()) {
                    mDjqPosition = i;
                    mRelativeLayout.setVisibility(View.GONE);
                    initPay(mDjqPosition);
                }
            }
        });
    }

    @Override
    protected void initComponent() {
        try {
            // Both parses sit in one try, so a missing or non-numeric "money" extra also skips the
            // account, amount and product labels and the initial due amount.
            totalMoney = Double.parseDouble(getIntent().getStringExtra("money"));
            totalMoney = Double.parseDouble(SystemUtils.getDouble(totalMoney));
            mSdkPayAccount.setText(SessionUtils.getUserAccount());
            // The label shows the raw extra as passed in, not the normalized totalMoney.
            mSdkPayHowMuchMoney.setText(String.format("￥%s", getIntent().getStringExtra("money")));
            mSdkPayProduct.setText(getIntent().getStringExtra("productName"));
            // Runs before any server data, while couponPrice and ptbPrice are still zero.
            showRealPay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void asyncRetrive() {
        /**
         * 支付初始化 1、获取用户所有代金券的列表 2、获取用户的所有水晶币数量
         */
        ProxyUtils.getHttpProxy().cashCouponList(this, "member/payInit", SessionUtils.getSession(), String.valueOf(System.currentTimeMillis()), SessionUtils.getChannelId(this), getIntent().getStringExtra("money"));
    }

    private void refreshCashCouponList(ConponInfo bean) {
        Log.d(TAG, "refreshCashCouponList() called with: bean = [" + bean + "]");
        // Only code "1" is applied; any other reply leaves mData null, so later coupon selections
        // end in the init-failed toast from initPay.
        if (TextUtils.equals("1", bean.getCode())) {
            mData = bean.getData();
            // 代金券控制信息
            try {
                couponCnt = Integer.parseInt(mData.getCouponNums());
            } catch (Exception e) {
                e.printStackTrace();
                couponCnt = 0;
            }
            // Since offsetStatus starts as USE_NOTHING, initPay(-1) keeps it there and
            // clearOtherOffset zeroes both deductions, then refreshes icon, coupon label and
            // amount due.
            initPay(-1);
            initOffsetShow();
            // 优惠券列表
            if (mData.getCouponList() != null && mData.getCouponList().size() > 0) {
                mSdkDjqList.setAdapter(new MyAdapter(mData.getCouponList(), this));
                mSdkNoDjq.setVisibility(View.GONE);
            } else {
                mSdkNoDjq.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 处理水晶币抵扣的显示
     */
    private void initOffsetShow() {
        // The row is hidden when the balance is zero or below; the same formatted value fills both
        // the crystal count and the yuan amount, so the text shows one crystal as one yuan.
        mSdkPayOffsetLayout.setVisibility(mData.getRemain() <= 0 ? View.GONE : View.VISIBLE);
        String ptbRemain = StringUtils.subZeroAndDot(String.valueOf(mData.getRemain()));
        mSdkPayOffset.setText(String.format("本单可使用%s水晶抵扣￥%s元", ptbRemain, ptbRemain));
    }

    /**
     * 处理代金券的显示
     */
    private void djqTextShow(int position) {
        // 根据选中的代金券更新抵扣状态
        mSdkHowManyDjqCanuse.setSelected(couponCnt > 0);
        // The label's selected flag mirrors couponCnt > 0; with no coupons this block is skipped
        // and offsetStatus keeps its previous value.
        if (mSdkHowManyDjqCanuse.isSelected()) {
            // Position -1 means "no coupon": crystal deduction stays on if it was on, otherwise
            // nothing is applied.
            if (position == -1 ) {
                offsetStatus = offsetStatus == USE_PTB ? USE_PTB : USE_NOTHING;
            } else {
                ConponInfo.CouponList coupon = mData.getCouponList().get(position); // 获取用户选中的代金券
                // Stays 0 when the coupon amount fails to parse, so such a coupon still sets
                // USE_COUPON but deducts nothing.
                double price = 0;
                try {
                    String couponMoney = coupon.getCouponMoney();
                    price = Double.parseDouble(couponMoney);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                offsetStatus = USE_COUPON;
                mDjqId = coupon.getCouponId();
                couponPrice = price;
            }
        }
        // Runs on every path, so the amounts of deductions not named by offsetStatus are zeroed
        // and the views redrawn.
        clearOtherOffset();
    }

    /**
     * 抵用券文本处理
     */
    private void initCouponTextShow() {
        // Example: couponCnt 3 and couponPrice 0 give "3张代金券可用"; couponCnt 3 and couponPrice 5.0
        // give "抵用代金券￥5.0", using Java's default formatting of the double.
        if (couponCnt <= 0) {
            mSdkHowManyDjqCanuse.setText("无法使用代金券");
        } else if (couponPrice == 0) {
            mSdkHowManyDjqCanuse.setText(String.format("%s张代金券可用", couponCnt));
        } else {
            mSdkHowManyDjqCanuse.setText(String.format("抵用代金券￥%s", couponPrice));
        }
    }

    /**
     * 实际支付金额显示
     */
    private void showRealPay() {
        String realPay = String.format("￥%s", getRealPayCnt());
        // Characters 0 to 1, the currency sign, are passed to SpannableUtils with a 20sp size
        // converted to pixels.
        mRealPayInfo.setText(SpannableUtils.spannableTextSize(realPay, 0, 1, DisplayUtils.sp2px(this, 20), false));
    }

    /**
     * 获取实际需要支付的金额
     */
    private double getRealPayCnt() {
        // Any result at or below zero is returned as 0, never negative; a deduction larger than
        // the total therefore sends pay() down the zero-amount branch.
        double money = BigDecimalUtil.sub(totalMoney, couponPrice, ptbPrice);
        if (money <= 0) {
            return 0;
        }
        return money;
    }

    /**
     * 支付初始化界面相关
     */
    private void initPay(int position) {
        // 检测数据是否为空
        if (mData == null) {
            ToastUtils.show("支付初始化失败");
            return;
        }
        // 代金券处理区域方法
        djqTextShow(position);
    }

    /**
     * 清空其他对象 清空的时候相当于强制清空，当另外一个选中的时候就另外一个清空（自己）
     */
    private void clearOtherOffset() {
        // Enforces one deduction at a time. Example: a 5-yuan coupon is applied and crystal
        // deduction is then switched on; offsetStatus becomes USE_PTB, so couponPrice drops to 0
        // and mDjqId to "".
        switch (offsetStatus) {
            case USE_PTB:
                couponPrice = 0;
                mDjqId = "";
                break;

            case USE_COUPON:
                ptbPrice = 0;
                break;

            default:
                ptbPrice = 0;
                couponPrice = 0;
                mDjqId = "";
                break;
        }
        // Views are refreshed after the amounts change so that the icon, coupon label and amount
        // due match the new state.
        initOffsetChoose();
        initCouponTextShow();
        showRealPay();
    }

    /**
     * 水晶币进行清空选中状态
     */
    private void initOffsetChoose() {
        mSdkOffsetChoose.setSelected(offsetStatus == USE_PTB);
    }

    /**
     * 处理支付
     */
    private void pay() {
        // The extras go as JSON in otherInfo on both branches; factPayMoney is the amount after
        // deductions.
        CreatOrderJson json = new CreatOrderJson();
        // 代金券抵消金额 + 水晶币抵消金额
        json.setCouponId(mDjqId);
        // 记录充值盘的水晶币抵扣是多少
        json.setPtbNum(String.valueOf(ptbPrice));
        json.setFactPayMoney(String.valueOf(getRealPayCnt()));
        // 如果大于0的情况下，走支付渠道进行处理
        if (getRealPayCnt() > 0) {
            // WeChat orders do not call createOrder here; they are created through the web page
            // opened below.
            if (WX_PAY.equals(PAY_METHOD)) {
                Log.e("YXSDK_ANDROID_VERSION", Build.VERSION.RELEASE);
                // Matches the exact release string; that version gets a status dialog and no order
                // is created.
                if ("4.4.4".equals(Build.VERSION.RELEASE)) {
                    DialogUtils.showWxpayState(this);
                    return;
                } else if (RuleUtils.isWeixinAvilible(this)) {
                    // 非4.4.4版本的微信支付处理逻辑
                    Map<String, String> params = new HashMap<>();
                    params.put("token", SessionUtils.getSession());
                    params.put("money", getIntent().getStringExtra("money"));
                    params.put("payway", PAY_METHOD);
                    params.put("from", "5");
                    params.put("remark", getIntent().getStringExtra("remark"));
                    params.put("appInfo", SessionUtils.getChannelId(this));
                    params.put("imei", SystemUtils.getImei(this));
                    params.put("device", SystemUtils.getDeviceInfo());
                    params.put("gameRole", getIntent().getStringExtra("gameRole"));
                    params.put("gameArea", getIntent().getStringExtra("gameArea"));
                    params.put("productName", getIntent().getStringExtra("productName"));
                    params.put("productDesc", getIntent().getStringExtra("productDesc"));
                    params.put("cpOrderNo", getIntent().getStringExtra("cpOrderNo"));
                    params.put("otherInfo", gson.toJson(json));
                    Log.d(TAG, String.format("WX param = %s", gson.toJson(params)));
                    // The signed query is opened in WebViewActivity for result with request code
                    // 200, which onActivityResult handles.
                    String wxParameter = getWxParameter(params);
                    IntentUtils.startAtyForResult(PayActivity.this, WebViewActivity.class, "wxUrl", "http://api.paysdk.example/api/finance/wx/createOrder?" + wxParameter, 200);
                    return;
                } else {
                    DialogUtils.showPayFaild(this, "调起支付失败", "您的手机尚未安装微信");
                    return;
                }
            }
            // Alipay, and any other channel code except WeChat, sends totalMoney and the chosen
            // code; the reply goes to refreshRechargeOnlinePay, which starts Alipay only for
            // ALI_PAY.
            ProxyUtils.getHttpProxy().createOrder(this, "finance/createOrder", SessionUtils.getSession(), String.valueOf(totalMoney), PAY_METHOD, "5", getIntent().getStringExtra("remark"), SessionUtils.getChannelId(this), SystemUtils.getImei(this), SystemUtils.getDeviceInfo(), getIntent().getStringExtra("gameRole"), getIntent().getStringExtra("gameArea"), getIntent().getStringExtra("productName"), getIntent().getStringExtra("productDesc"), getIntent().getStringExtra("cpOrderNo"), gson.toJson(json));
        } else {
            // 支付方式（传11：表示会走水晶币、抵金券接口）
            ProxyUtils.getHttpProxy().createOrder(this, "finance/createOrder", SessionUtils.getSession(), String.valueOf(totalMoney), "11", "5", getIntent().getStringExtra("remark"), SessionUtils.getChannelId(this), SystemUtils.getImei(this), SystemUtils.getDeviceInfo(), getIntent().getStringExtra("gameRole"), getIntent().getStringExtra("gameArea"), getIntent().getStringExtra("productName"), getIntent().getStringExtra("productDesc"), getIntent().getStringExtra("cpOrderNo"), gson.toJson(json));
        }
    }

    /**
     * 创建订单
     */
    private void refreshRechargeOnlinePay(OrderInfoBean bean) {
        // Order id and crystal bonus are read from the reply without checking its code, and the
        // game is told about the order before any payment.
        mOrderId = bean.getData().getOrderId();
        mOrderInfoBean = bean;
        /**
         * 充值返还水晶币
         */
        czBackPtb = bean.getData().getCzBackPtb();
        YxSdk.getInstance().getSdkEventListener().onCreatedOrder(new CreatOrderInfo(mOrderId, getIntent().getStringExtra("gameRole"), getIntent().getStringExtra("gameArea"), getIntent().getStringExtra("productName"), getIntent().getStringExtra("productDesc"), getIntent().getStringExtra("remark")));
        // A zero amount due completes the order through the coupon and crystal endpoint; otherwise
        // only ALI_PAY requests a signed order, and other codes do nothing here.
        if (getRealPayCnt() == 0) {
            ProxyUtils.getHttpProxy().completeOrderDjq(this, "finance/completeOrderDjq", SessionUtils.getSession(), mOrderId, String.valueOf(getRealPayCnt()), String.valueOf(couponPrice), "" + System.currentTimeMillis()); // 获取用于与服务侧交互的时间戳
        } else {

            switch (PAY_METHOD) {
                case ALI_PAY:
                    ProxyUtils.getHttpProxy().zfbPayOrder(this, "finance/zfb/payOrder/nst", SessionUtils.getSession(), mOrderId, String.valueOf(getRealPayCnt()), String.valueOf(System.currentTimeMillis()));
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 刷新支付宝签名返回参数，成功时发起支付宝支付
     */
    public void refreshZFBPayOrder(ZFBOrderResult bean) {
        // On code "1" the signed data goes to AlipayService together with mHandler, where
        // mHandler's SDK_PAY_FLAG case handles the PayResult it parses.
        if ("1".equalsIgnoreCase(bean.getCode())) {
            new AlipayService(this, bean.getData(), mHandler).pay();
        }
    }

    /**
     * 完成订单
     */

    private void refreshCompleteOrderDjq(SyncGameInfoBean bean) {
        // Success reports the order and shows the success dialog with the raw money extra and
        // czBackPtb; failure passes the server's code and message to the listener, then shows a
        // failure dialog and a toast.
        if (TextUtils.equals("1", bean.getCode())) {
            YxSdk.getInstance().getSdkEventListener().onPaySuccessCallback(new YxPaySuccessInfo(mOrderId, getIntent().getStringExtra("gameRole"), getIntent().getStringExtra("gameArea"), getIntent().getStringExtra("productName"), getIntent().getStringExtra("productDesc"), getIntent().getStringExtra("remark")));
            // 跳转到支付成功页，返回水晶币
            DialogUtils.showPaySucccess(this, getIntent().getStringExtra("money"), mOrderId, czBackPtb);
        } else {
            // 产生支付失败的结果
            YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo(bean.getCode(), bean.getMsg()));
            DialogUtils.showPayFaild(this, "支付失败", "支付未成功，请返回游戏重新下单");
            ToastUtils.show(bean.getMsg());
        }
    }

    /**
     * 完成订单
     */
    private void refreshCompleteOrderPtb(SmsCaptchaBean bean) {
        // Same handling as refreshCompleteOrderDjq, applied to a SmsCaptchaBean reply.
        if (TextUtils.equals("1", bean.getCode())) {
            YxSdk.getInstance().getSdkEventListener().onPaySuccessCallback(new YxPaySuccessInfo(mOrderId, getIntent().getStringExtra("gameRole"), getIntent().getStringExtra("gameArea"), getIntent().getStringExtra("productName"), getIntent().getStringExtra("productDesc"), getIntent().getStringExtra("remark")));
            // 跳转到支付成功页，返回水晶币
            DialogUtils.showPaySucccess(this, getIntent().getStringExtra("money"), mOrderId, czBackPtb);
        } else {
            // 产生支付失败的结果
            YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo(bean.getCode(), bean.getMsg()));
            DialogUtils.showPayFaild(this, "支付失败", "支付未成功，请返回游戏重新下单");
            ToastUtils.show(bean.getMsg());
        }
    }

    /**
     * Channel codes matching the comment on PAY_METHOD; they also select the branches in pay(),
     * refreshRechargeOnlinePay and setPayStatus.
     */
    private static final String ALI_PAY = "3";
    private static final String WX_PAY = "9";

    // 获取支付宝发起的支付的通知

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_CHECK_FLAG:
                    Toast.makeText(PayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                case SDK_PAY_FLAG:

                    // Status "9000" reports success, "8000" only shows a pending toast with no
                    // callback, and any other status reports failure with the status and result
                    // text.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 设置支付信息
                        YxSdk.getInstance().getSdkEventListener().onPaySuccessCallback(new YxPaySuccessInfo(mOrderId, getIntent().getStringExtra("gameRole"), getIntent().getStringExtra("gameArea"), getIntent().getStringExtra("productName"), getIntent().getStringExtra("productDesc"), getIntent().getStringExtra("remark")));
                        // 设置支付成功弹窗
                        DialogUtils.showPaySucccess(PayActivity.this, getIntent().getStringExtra("money"), mOrderId, czBackPtb);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtils.show("支付结果确认中", PayActivity.this);
                    } else {
                        // 产生支付失败的结果
                        YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo(resultStatus, payResult.getResult()));
                        DialogUtils.showPayFaild(PayActivity.this, "支付失败", "支付未成功，请返回游戏重新下单");
                    }
                    break;

                case SDK_TO_PAY_FLAG: {

                    // Same guard as in doPay: when the normalized total is 0 but the raw extra
                    // parses above 0, the coupon confirmation dialog is shown instead of paying.
                    if (totalMoney == 0 && Double.parseDouble(getIntent().getStringExtra("money")) > 0) {
                        DialogUtils.showConfirmConponPay(PayActivity.this, "", mHandler);
                        return;
                    }
                    // Channel "1" gets a confirmation dialog; the rows on this screen only set "3"
                    // or "9", which go straight to pay().
                    if ("1".equals(PAY_METHOD)) {
                        DialogUtils.showConfirmPay(PayActivity.this, getIntent().getStringExtra("money"), SessionUtils.getUserAccount(), mHandler);
                    } else {
                        pay();
                    }
                }
                break;

                case SDK_TO_PAY_PTB_CONFIRM:
                    pay();
                    break;

                case SDK_TO_PAY_DJQ_CONFIRM:
                    pay();
                    break;

                // Posted by doPay 4000 ms after an Alipay attempt, restoring the pay button's
                // listener.
                case 666:
                    mSdkTvbuttonImmediatelyRecharge.setOnClickListener(PayActivity.this);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports cancel code "300" but does not consume the key, so super still applies the
        // default back behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 回传游戏侧支付取消结果
            YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo("300", "放弃支付"));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Each branch matches one view id and returns; the null checks matter for the menu views,
        // which exist only after the popup has been inflated once.
        if (mSdkTvbuttonImmediatelyRecharge != null && view.getId() == mSdkTvbuttonImmediatelyRecharge.getId()) {
            doPay();
            return;
        }

        if (mSdkChargeRlExplain != null && view.getId() == mSdkChargeRlExplain.getId()) {
            // The menu is inflated anew on every tap, replacing mSdkChargeRecord and
            // mSdkPayHelpExplain so their ids can match the next clicks.
            mChargeMenu = View.inflate(this, ResourceUtils.getLayoutId(this, "yixin_sdk_charge_menu"), null);
            mSdkChargeRecord = (TextView) mChargeMenu.findViewById(ResourceUtils.getId(this, "yixin_sdk_charge_record"));
            mSdkPayHelpExplain = (TextView) mChargeMenu.findViewById(ResourceUtils.getId(this, "yixin_sdk_pay_help_explain"));
            mChargeMenu.findViewById(ResourceUtils.getId(this, "yixin_sdk_charge_record")).setOnClickListener(this);
            mSdkPayHelpExplain.setOnClickListener(this);

            PopupWindow popupWindow = new PopupWindow(this);
            popupWindow.setContentView(mChargeMenu);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // Shown below the anchor, shifted left by the anchor's width.
            popupWindow.showAsDropDown(view, -view.getWidth(), 0);
            return;
        }

        if (mSdkChargeRecord != null && view.getId() == mSdkChargeRecord.getId()) {
            // 获取充值记录
            IntentUtils.startAty(PayActivity.this, WebViewActivity.class, "URL", "http://api.paysdk.example/view/html/costRecord.html?");
            return;
        }

        // Picking a channel only updates PAY_METHOD and the icons; nothing is sent until the pay
        // button.
        if (mSdkPayMethodAlipay != null && view.getId() == mSdkPayMethodAlipay.getId()) {
            PAY_METHOD = ALI_PAY;
            setPayStatus();
            return;
        }

        if (mSdkPayMethodWechat != null && view.getId() == mSdkPayMethodWechat.getId()) {
            PAY_METHOD = WX_PAY;
            setPayStatus();
            return;
        }

        /**
         * 关闭当前支付界面的功能处理，结果返回给游戏侧
         */
        if (mSdkClosePayActivity != null && view.getId() == mSdkClosePayActivity.getId()) {
            // Reports the same cancel code "300" as the back key before finishing.
            YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo("300", "放弃支付"));
            finish();
            return;
        }

        /**
         * 关闭代金券列表功能的处理
         */
        if (mSdkCloseDjq != null && view.getId() == mSdkCloseDjq.getId()) {
            mRelativeLayout.setVisibility(View.GONE);
            return;
        }

        /**
         * 暂不使用代金券
         */
        if (mSdkNoUseDjqPay != null && view.getId() == mSdkNoUseDjqPay.getId()) {
            // Resets to "no coupon" through initPay(-1); crystal deduction stays on if it was on.
            mRelativeLayout.setVisibility(View.GONE);
            mDjqPosition = -1;
            initPay(mDjqPosition);
            return;
        }

        /**
         * 支付界面——》显示代金券列表
         */
        if (mSdkHowManyDjqCanuse != null && view.getId() == mSdkHowManyDjqCanuse.getId()) {
            // The overlay opens even when couponCnt is 0.
            mRelativeLayout.setVisibility(View.VISIBLE);
            return;
        }

        /**
         * 帮助说明界面
         */
        if (mSdkPayHelpExplain != null && view.getId() == mSdkPayHelpExplain.getId()) {
            IntentUtils.startAty(PayActivity.this, WebViewActivity.class, "URL", "http://api.paysdk.example/view/html/helpCenter.html?");
            return;
        }

        /**
         * 点击进行水晶币抵消的方式
         */
        if (mSdkPayOffsetLayout != null && view.getId() == mSdkPayOffsetLayout.getId()) {
            // Toggles by the icon's state: on sets ptbPrice to mData's full remain, off sets it to
            // 0; it reads mData, so it needs the init reply to have been stored.
            offsetStatus = !mSdkOffsetChoose.isSelected() ? USE_PTB : USE_NOTHING;
            ptbPrice = offsetStatus == USE_PTB ? mData.getRemain() : 0;
            clearOtherOffset();
        }
    }

    private void doPay() {
        // A channel is only required while something is left to pay; a fully deducted order passes
        // with "10".
        if (getRealPayCnt() > 0 && PAY_METHOD.equals("10")) {
            ToastUtils.show("请选择支付方式");
            return;
        }
        // 检查用户的实名、手机号状态
        if (!SessionUtils.isRealFlag()) {
            RealNameDialog.getInstance(this).show();
        } else if (TextUtils.isEmpty(SessionUtils.getMobile())) {
            DialogUtils.showBindPhoneTip(this);
        } else {
            // Normalized total 0 with a positive raw extra leads to the coupon confirmation
            // dialog, whose handler messages run pay() without these checks.
            if (totalMoney == 0 && Double.parseDouble(getIntent().getStringExtra("money")) > 0) {
                DialogUtils.showConfirmConponPay(PayActivity.this, "", mHandler);
                return;
            }

            if ("1".equals(PAY_METHOD)) {
                DialogUtils.showConfirmPay(PayActivity.this, getIntent().getStringExtra("money"), SessionUtils.getUserAccount(), mHandler);
            } else {
                pay();
                // Only the Alipay path locks the button: the listener is removed and message 666
                // restores it after 4000 ms.
                if (ALI_PAY.equals(PAY_METHOD)) {
                    // 防止重复点击，4秒后恢复支付按钮
                    mSdkTvbuttonImmediatelyRecharge.setOnClickListener(null);
                    mHandler.sendEmptyMessageDelayed(666, 4000);
                }
            }
        }
    }

    /**
     * 设置支付方式的选中状态
     */
    private void setPayStatus() {
        // Exactly one icon is selected for "3" or "9", and both are cleared while PAY_METHOD is
        // still "10".
        mSdkZfbChoose.setSelected(ALI_PAY.equalsIgnoreCase(PAY_METHOD));
        mSdkWxChoose.setSelected(WX_PAY.equalsIgnoreCase(PAY_METHOD));
    }

    @Override
    public void showErrorMessage(Integer code, String msg) {
        // Server errors are only toasted; no failure callback reaches the game.
        ToastUtils.show(msg);
    }

    /**
     * 微信支付参数拼接及签名
     */
    private String getWxParameter(Map<String, String> parameter) {
        // Appends key=encoded value& for each entry in HashMap iteration order, then sign computed
        // by SignUtil over the unencoded map. Example: {token=t, from=5} gives
        // token=E(t)&from=E(5)&sign=S, with the order of pairs not fixed.
        String url = "";
        for (String key : parameter.keySet()) {
            url = url + key + "=" + SecurityUtils.encodeBase64String(parameter.get(key)) + "&";
        }
        url = url + "sign=" + SignUtil.getSign(parameter, "");
        return url;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 200 is the WeChat order page: result 300 means success, 400 failure, and a null
        // intent with any other result asks the server for the cpOrderNo's status; CONTINUE_PAY
        // with BIND_SUCCESS resumes doPay.
        super.onActivityResult(requestCode, resultCode, data);

        // 和支付界面之间的数据交互
        if (requestCode == 200 && resultCode == 300) {
            // 支付成功
            czBackPtb = data.getStringExtra("czBackPtb");
            // The bonus and order id come from the returned intent, replacing any value set by an
            // earlier createOrder reply.
            Log.d("PAYSDK", String.format("czBackPtb = %s", czBackPtb));
            YxSdk.getInstance().getSdkEventListener().onPaySuccessCallback(new YxPaySuccessInfo(data.getStringExtra("orderId"), getIntent().getStringExtra("gameRole"), getIntent().getStringExtra("gameArea"), getIntent().getStringExtra("productName"), getIntent().getStringExtra("productDesc"), getIntent().getStringExtra("remark")));
            DialogUtils.showPaySucccess(this, getIntent().getStringExtra("money"), data.getStringExtra("orderId"), czBackPtb);
        } else if (requestCode == 200 && resultCode == 400) {
            // 支付失败
            DialogUtils.showPayFaild(this, "支付失败", "支付未成功，请返回游戏重新下单");
        } else if (requestCode == 200 && data == null) {
            // 支付结果拿不到，向服务侧查询支付结果
            ProxyUtils.getHttpProxy().isPaySucess(this, "member/order/isPaySucess", SessionUtils.getSession(), getIntent().getStringExtra("cpOrderNo"), "" + System.currentTimeMillis());
        } else if (requestCode == CONTINUE_PAY && resultCode == BIND_SUCCESS) {
            // 绑定手机成功后继续支付
            doPay();
        }
    }

    /**
     * 检查支付结果是否成功
     */
    private void refreshIsPaySucess(SyncGameInfoBean paySucess) {
        // Success needs both code "1" and paySuccessFlag and reports the server's order id; either
        // missing reports failure with the reply's code and message.
        if ("1".equals(paySucess.getCode())) {
            if (paySucess.getData().isPaySuccessFlag()) {
                YxSdk.getInstance().getSdkEventListener().onPaySuccessCallback(new YxPaySuccessInfo(paySucess.getData().getOrderId(), getIntent().getStringExtra("gameRole"), getIntent().getStringExtra("gameArea"), getIntent().getStringExtra("productName"), getIntent().getStringExtra("productDesc"), getIntent().getStringExtra("remark")));
                // 设置支付成功弹窗
                DialogUtils.showPaySucccess(this, getIntent().getStringExtra("money"), paySucess.getData().getOrderId(), czBackPtb);
            } else {
                // 产生支付失败的结果
                YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo(paySucess.getCode(), paySucess.getMsg()));
                DialogUtils.showPayFaild(this, "支付失败", "支付未成功，请返回游戏重新下单");
            }
        } else {
            // 产生支付失败的结果
            YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo(paySucess.getCode(), paySucess.getMsg()));
            DialogUtils.showPayFaild(this, "支付失败", "支付未成功，请返回游戏重新下单");
        }
    }
}
