/*
 * Holds the fixed event-name strings for game SDK screens: visits, friends, settings, activities,
 * messages, promotion, login, phone and password, and the close window. Each constant's value is
 * the exact event name, so the string, not the field name, is what identifies the event.
 */
package im.yixin.gamesdk.tracking;

/**
 * Plain constant holder with no state or behaviour. A changed value is a different event, so
 * existing strings should be left as they are.
 */
public class GameEventNames {

  //访问统计
  public static final String VISIT = "game_SDK_Visit";
  //好友
  public static final String FRIENDS_CLICKS = "game_SDK_FriendsClicks";
  /**
   * The suffix after the last underscore marks which variant of the friends click was used. All
   * three variants share the FRIENDS_CLICKS prefix.
   */
  public static final String FRIENDS_CLICKS_SOCIAL = "game_SDK_FriendsClicks_Social";
  public static final String FRIENDS_CLICKS_INVITE = "game_SDK_FriendsClicks_Invite";
  public static final String FRIENDS_CLICKS_REQUEST = "game_SDK_FriendsClicks_Request";
  //设置
  public static final String SETTING_CLICKS = "game_SDK_SettingClicks";
  /**
   * Although it sits with the settings group, its value has its own event root and no
   * SettingClicks prefix.
   */
  public static final String VIP_CLICKS = "game_SDK_VIPClicks";
  public static final String SETTING_CLICKS_TURNOFF = "game_SDK_SettingClicks_Turnoff";
  //活动
  public static final String ACTIVITY_CLICKS = "game_SDK_ActivityClicks";
  /**
   * This group mixes exposure, user-info and account-change events with activity clicks. All of
   * them use the lower-case "game_SDK_" prefix.
   */
  public static final String EXPOSURE = "game_SDK_Exposure";
  public static final String USERINFO_CLICKS = "game_SDK_UserinfoClicks";
  public static final String ACCOUNT_CHANGE_CLICKS = "game_SDK_AccountchangeClicks";
  //消息
  public static final String AD_MESSAGE_CLICKS = "game_SDK_ADMessageClicks";
  /**
   * These values start with the all-capitals "GAME_SDK_" prefix. The other groups use "game_SDK_"
   * or "Game_SDK_", and the case is kept exactly as written.
   */
  public static final String MESSAGE_CLICKS = "GAME_SDK_MessageClicks";
  public static final String MESSAGE_DETAIL_CLICKS = "GAME_SDK_MessagedetailClicks";
  //推广
  public static final String PROMOTION_CLICKS = "GAME_SDK_PromotionClicks";
  //登陆
  public static final String LOGIN_SHOW = "Game_SDK_LoginShow";
  /**
   * The lower-case suffix names the login channel chosen. The urs_mail and urs_mobile variants are
   * repeated in the next-step constants.
   */
  public static final String LOGIN_SELECT_URS_MAIL = "Game_SDK_LoginSelect_urs_mail";
  public static final String LOGIN_SELECT_URS_MOBILE = "Game_SDK_LoginSelect_urs_mobile";
  public static final String LOGIN_SELECT_QQ = "Game_SDK_LoginSelect_qq";
  public static final String LOGIN_SELECT_WEIBO = "Game_SDK_LoginSelect_weibo";
  /**
   * Next-step events exist only for the two urs channels, not for qq or weibo.
   */
  public static final String LOGIN_NEXT_STEP_CLICKS_URS_MAIL = "Game_SDK_LoginNextStepClicks_urs_mail";
  public static final String LOGIN_NEXT_STEP_CLICKS_URS_MOBILE = "Game_SDK_LoginNextStepClicks_urs_mobile";
  public static final String LOGIN_MOBILE_VERICODE_CLICKS = "Game_SDK_LoginMobileVericodeClicks";
  public static final String LOGIN_MOBILE_PWD_CLICKS = "Game_SDK_LoginMobilePwdClicks";
  public static final String LOGIN_MOBILE_PROBLEMS_CLICKS = "Game_SDK_LoginMobileProblemsClicks";
  /**
   * The _get and _retry suffixes split the first verification-code request from a repeated one.
   */
  public static final String LOGIN_MOBILE_GET_CODE_CLICKS_GET = "Game_SDK_LoginMobileGetCodeClicks_get";
  public static final String LOGIN_MOBILE_GET_CODE_CLICKS_RETRY = "Game_SDK_LoginMobileGetCodeClicks_retry";
  /**
   * Forgot-password events carry a suffix for the route taken: mobile, yxpwd or mail.
   */
  public static final String LOGIN_FORGET_PWD_CLICKS_MOBILE = "Game_SDK_LoginForgetPwdClicks_mobile";
  public static final String LOGIN_FORGET_PWD_CLICKS_YXPWD = "Game_SDK_LoginForgetPwdClicks_yxpwd";
  public static final String LOGIN_FORGET_PWD_CLICKS_MAIL = "Game_SDK_LoginForgetPwdClicks_mail";
  /**
   * Login button clicks all share the "mobile" segment and differ only in the last suffix: pwd,
   * captcha, mail or yxpwd.
   */
  public static final String LOGIN_CLICKS_MOBILE_PWD = "Game_SDK_LoginClicks_mobile_pwd";
  public static final String LOGIN_CLICKS_MOBILE_CAPTCHA = "Game_SDK_LoginClicks_mobile_captcha";
  public static final String LOGIN_CLICKS_MOBILE_MAIL = "Game_SDK_LoginClicks_mobile_mail";
  public static final String LOGIN_CLICKS_MOBILE_YXPWD = "Game_SDK_LoginClicks_mobile_yxpwd";
  public static final String LOGIN_USE_YIXIN_CLICKS = "Game_SDK_LoginUseYixinClicks";
  public static final String LOGIN_STILL_MOBILE_CLICKS = "Game_SDK_LoginStillMobileClicks";
  public static final String LOGIN_CLICKS = "Game_SDK_LoginClicks";
  //手机与密码
  public static final String PHONE_SUBMIT_CLICKS = "Game_SDK_PhoneSubmitClicks";
  /**
   * The change-phone events below split by the account type in the suffix.
   */
  public static final String RESET_PWD_CLICKS = "Game_SDK_ResetPwdClicks";
  public static final String CHANGE_PHONE_CLICKS_MAIL = "Game_SDK_ChangePhoneClicks_mail";
  public static final String CHANGE_PHONE_CLICKS_WEIBO = "Game_SDK_ChangePhoneClicks_weibo";
  public static final String CHANGE_PHONE_CLICKS_QQ = "Game_SDK_ChangePhoneClicks_qq";
  public static final String PHONE_CENTER_CLICKS = "Game_SDK_PhoneCenterClicks";
  //关闭窗口
  public static final String CLOSE_WINDOW_SHOW = "CloseWindowShow";
  public static final String CLOSE_WINDOW_SHOW_YX = "CloseWindowShowYX";
  public static final String CLOSE_WINDOW_CLOSE_BTN_CLICKS = "CloseWindowCloseBtnClicks";
  public static final String CLOSE_WINDOW_MOREGAMES_CLICKS = "CloseWindowMoregamesClicks";
  public static final String CLOSE_WINDOW_MOREGAMES_CLICKS_YX = "CloseWindowMoregamesClicksYX";
  public static final String CLOSE_WINDOW_EXIT_CLICKS = "CloseWindowExitClicks";

  /**
   * The same field names appear in PageEventNames with different values. The class a caller
   * references decides which string is sent.
   */
  public static final String PHONE_SUBMIT_SHOW = "Game_SDK_PhoneSubmitShow";
  public static final String APP_DOWNLOAD_SHOW = "Game_SDK_AppDownloadShow";
  public static final String APP_DOWNLOAD_SHOW_CLICKS = "Game_SDK_AppDownloadShowClicks";
  public static final String APP_LOGIN_SHOW = "Game_SDK_AppLoginShow";
  public static final String APP_LOGIN_SHOW_SUCCESS = "Game_SDK_AppLoginShowSuccess";
  public static final String APP_LOGIN_SHOW_FAILED = "Game_SDK_AppLoginShowFailed";
}
