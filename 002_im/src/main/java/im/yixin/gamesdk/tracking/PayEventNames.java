/*
 * Lists the payment SDK event names: entry visits, clicks per payment method, successes per
 * method, and account, coupon and exit actions. Every value starts with "Pay_SDK_", and the string
 * itself is the event name sent.
 */
package im.yixin.gamesdk.tracking;

/**
 * Constant holder only. Each value is the event name character for character, so editing a string,
 * even its suffix spelling, turns it into a different event and separates it from earlier counts.
 */
public class PayEventNames {

    /**支付入口进入次数 */
    public static final String VISIT = "Pay_SDK_Visit";
    /**网易宝点击次数 */
    public static final String WANGYIBAO_PAY = "Pay_SDK_Wangyibaopay";
    /**点卡充值点击次数 */
    public static final String CARD_PAY = "Pay_SDK_Cardpay";
    /**支付宝点击次数 */
    public static final String ALIPAY = "Pay_SDK_Alipay";
    /**银联点击次数 */
    public static final String UNIPAY = "Pay_SDK_Unipay";
    /**微信点击次数 */
    public static final String WEIXIN = "Pay_SDK_Weixin";
    /**QQ点击次数 */
    public static final String QQ = "Pay_SDK_QQ";
    /**微信扫码点击次数 */
    public static final String WX_SCAM = "Pay_SDK_WxScam";
    /**UMF微信点击次数 */
    public static final String UMF_WEIXIN = "Pay_SDK_UMF_Weixin";

    /**网易宝支付成功次数 */
    public static final String WANGYIBAO_PAY_SUCCESS = "Pay_SDK_Wangyibaopay_Sucess";
    /**点卡充值成功次数 */
    public static final String CARD_PAY_SUCCESS = "Pay_SDK_Cardpay_Sucess";
    /**支付宝支付成功次数 */
    public static final String ALIPAY_SUCCESS = "Pay_SDK_Alipay_Sucess";
    /**银联支付成功次数 */
    public static final String UNIPAY_SUCCESS = "Pay_SDK_Unipay_Sucess";
    /**微信支付成功次数 */
    public static final String WEIXIN_SUCCESS = "Pay_SDK_Weixin_Sucess";
    /**QQ支付成功次数 */
    public static final String QQ_SUCCESS = "Pay_SDK_QQ_Sucess";
    /**微信扫码支付成功次数 */
    public static final String WX_SCAM_SUCCESS = "Pay_SDK_WxScam_Success";
    /**UMF微信支付成功次数 */
    public static final String UMF_WEIXIN_SUCCESS = "Pay_SDK_UMF_Weixin_Sucess";

    /**切换账户次数 */
    public static final String URS_EXIT = "Pay_SDK_URSexit";
    /**支付方式更改次数 */
    public static final String PAYMENT_CHECK = "Pay_SDK_Paymentcheck";
    /**优惠券方式更改次数 */
    public static final String COUPON_CHECK = "Pay_SDK_Couponcheck";
    /**优惠券进入次数 */
    public static final String COUPON = "Pay_SDK_Coupon";
    /**优惠券使用次数 */
    public static final String COUPON_SUCCESS = "Pay_SDK_Coupon_Success";
    /**退出确认点击次数 */
    public static final String EXIT_CONFIRM = "Pay_SDK_Exitconfirm";
    /**退出取消点击次数 */
    public static final String EXIT_BREAK = "Pay_SDK_Exitbreak";
    /**不可使用优惠券触发次数 */
    public static final String COUPON_UNAVAILABLE_CLICKS = "Pay_SDK_CouponUnavailableClicks";
    /**网易宝H5支付点击次数 */
    public static final String WANGYIBAO_H5_PAY = "Pay_SDK_WangyibaoH5Pay";
    /**网易宝H5支付成功次数 */
    public static final String WANGYIBAO_H5_PAY_SUCCESS = "Pay_SDK_WangyibaoH5Pay_Success";

}
