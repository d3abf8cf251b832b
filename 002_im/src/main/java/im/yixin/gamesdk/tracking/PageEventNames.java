/*
 * Declares the camel-case page event names for the SDK's bubble, messages, login, account and exit
 * screens, payment, popups and app-download screens. Each constant's value is the literal event
 * name passed to the tracker. HubbleTracker sends LOGIN_SUCCESS with a "type" parameter on every
 * login that has an OAuth source.
 */
package im.yixin.gamesdk.tracking;

/**
 * Fields in an interface are implicitly public static final, so each entry is a compile-time
 * constant shared by all users.
 */
public interface PageEventNames {

    /**App初始化时*/
    String SDK_INIT = "sdkInit";
    /**悬浮气泡显示时*/
    String BUBBLE_SHOW = "bubbleShow";
    /**悬浮框位置单击时*/
    String BUBBLE_CLICK = "bubbleClick";
    /**单击关闭时*/
    String CLOSE_CLICK = "closeClick";
    /*点击隐藏气泡的时候*/
    String HIDE_BUBBLE_CLICK = "hideBubbleClick";
    /*点击确认按钮后*/
    String HIDE_BUBBLE_CONFIRM = "hideBubbleConfirm";
    /*点击邀请有礼按钮后*/
    String INVITE_FRIEND = "inviteFriend";
    /*消息中心的弹出界面单击时*/
    String MSG_CLICK = "msgClick";
    /*点击单个消息后*/
    String MSG_DETAIL_CLICK = "msgDetailClick";
    /**显示可领取优惠卷的红点后*/
    String COUPON_AVAILABLE = "couponAvailable";
    /**点击修改资料按钮后*/
    String USER_INFO_CLICK = "userInfoClick";
    /*不同的 Tab 被单击时*/
    String TAB_CLICK = "tabClick";
    /*用户点击登录时的登陆类型，如：通过易信登录、通过密码登录等*/
    String LOGIN_TYPE = "loginType";
    /*登录成功时*/
    String LOGIN_SUCCESS = "loginSuccess";
    /*登录页面显示*/
    String LOGIN_SHOW = "loginShow";
    /*点击关闭按钮时*/
    String LOGIN_CLOSE = "loginClose";
    /*输完账号后点击下一步时*/
    String NEXT_STEP_CLICK = "nextstepClick";
    /*验证码登录时点击登录按钮时*/
    String VERIFICATION_CODE_LOGIN = "verificationCodeLogin";
    /*密码登录时点击登录按钮时*/
    String PWD_LOGIN = "pwdLogin";
    /*短信验证有问题时点击*/
    String SM_PROBLEMS = "smProblems";
    /*获取验证码时点击*/
    String GET_VERIFICATION_CODE = "getVerificationCode";
    /*忘记密码时点击*/
    String FORGET_PWD = "forgetPwd";
    /*点击账号页面的登陆时点击*/
    String LOGIN_BUTTON = "loginButton";
    /*点击易信手机选择的时候触发*/
    String USE_YIXIN = "useYixin";
    /*点击还是用手机号码登陆后*/
    String STILL_MOBILE = "stillMobile";

    /**
     * Like its neighbours, this value is used verbatim as the event name. Changing its case or
     * spelling creates a different event.
     */
    String EMAIL_REG = "emailReg";

    /**
     * Its value differs from GameEventNames.PHONE_SUBMIT_CLICKS, so the two are counted as
     * separate events.
     */
    String MOBILE_SUBMIT = "mobileSubmit";
    /*修改密码点击时*/
    String RESET_PWD = "resetPwd";
    /*修改绑定手机点击时*/
    String CHANGE_PHONE = "changePhone";
    /*退出界面点击账号中心时*/
    String ACCOUNT_CENTER = "accountCenter";

    /*退出界面显示时*/
    String EXIT_WINDOW_SHOW = "exitWindowShow";
    /*点击退出界面右上角的关闭按钮时*/
    String CLOSE_EXIT = "closeExit";
    /*点击退出界面退出按钮时*/
    String EXIT_BTN = "exitBtn";

    /**单击订单查询*/
    String ORDER_CHECK = "orderCheck";
    /**单击活动查询*/
    String ACTIVITY_CHECK = "activityCheck";
    /**点击支付渠道切换的时候统计一下*/
    String PAY_TYPE_SELECT = "payTypeSelect";
    /**点击支付渠道的type*/
    String PAY_TYPE_CLICK = "payTypeClick";
    /**点击优惠券切换时   发送 */
    String COUPON_SELECT = "couponSelect";
    /**点击优惠券时 发送*/
    String COUPON_CLICK = "couponClick";
    /**点击购买时的提交*/
    String PAY_SUBMIT = "paySubmit";
    /**点击反馈*/
    String FEEDBACK = "feedback";
    /**点击返回游戏*/
    String BACK_TO_GAME = "backtoGame";
    /**点击历史订单，用于查看详情*/
    String ORDER_DETAIL = "orderDetail";

    /**弹框出现*/
    String POPUP_SHOW = "popupShow";
    /**弹框关闭*/
    String POPUP_CLOSE = "popupClose";
    /**弹框点击*/
    String POPUP_CLICK = "popupClick";
    /**支付成功统计*/
    String PAY_SUCCESS = "paySuccess";
    /**支付失败统计*/
    String PAY_FAILED = "payFailed";


    /**
     * These six share field names with GameEventNames but have no "Game_SDK_" prefix. Their
     * Click/Success/Failed variants are joined with an underscore.
     */
    String PHONE_SUBMIT_SHOW = "PhoneSubmitShow";
    String APP_DOWNLOAD_SHOW = "AppDownloadShow";
    /**
     * The underscore form "_Click" here contrasts with "ShowClicks" in GameEventNames.
     */
    String APP_DOWNLOAD_SHOW_CLICK = "AppDownloadShow_Click";
    String APP_LOGIN_SHOW = "AppLoginShow";
    String APP_LOGIN_SHOW_SUCCESS = "AppLoginShow_Success";
    String APP_LOGIN_SHOW_FAILED = "AppLoginShow_Failed";


}
