/*
 * Adapts the channel SDK behind YXSDK and YXGameApiFactory to the SdkBase contract: init, login,
 * payment, logout, exit, role reporting, lifecycle forwarding and one extended function. Each call
 * is asynchronous, and the channel answers through callbacks that fill the UIN and SESSION
 * properties, set the login state and call loginDone, logoutDone, exitDone, checkOrderDone or
 * finishInit. init must run first, because it sends onCreate to the channel lifecycle monitor and
 * registers the logout and exit callbacks only once initialisation succeeds. myCtx is cast to
 * Activity throughout, so the object must be built with an Activity. Channel failures are written
 * to the client log as JSON through saveClientLog.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ResUtils;
import com.netease.ntunisdk.base.view.Alerter;

import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.base.YXSDK;
import im.yixin.gamesdk.base.entity.GamePaymentInfo;
import im.yixin.gamesdk.base.entity.GameRoleInfo;
import im.yixin.gamesdk.base.entity.GameUserInfo;
import im.yixin.gamesdk.base.intef.IAuthMonitor;
import im.yixin.gamesdk.base.intef.IInitMonitor;
import im.yixin.gamesdk.base.intef.IPayMonitor;
import im.yixin.gamesdk.meta.GameAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkYixin extends SdkBase{

	private static final String TAG = "UniSDK yixin";
	private static final String CHANNEL = "yixin";
	private static final String SDK_VERSION = "5.3.2";

	public SdkYixin(Context activity) {
		super(activity);
	}
	
	/**
	 * Reports 0 to the listener when the channel init callback succeeds and 1 when it fails. The
	 * callback is set before YXSDK init is started, so a handler is in place before initialisation
	 * begins.
	 */
	public void init(final OnFinishInitListener initListner) {
		UniSdkUtils.d(TAG, "try yixin init");

		// 设置用户信息功能参数
		setPropInt("FEATURE_EXIT_VIEW", 1);
		setPropInt("FEATURE_HAS_LOGOUT", 1);	// 支持切换账号
		setPropInt("APP_VERSION", 16);
		setJFPayMap("pay_version", "2", false);

		final Activity activity = (Activity)myCtx;
		YXSDK.get().getLifecycleMonitor().onCreate(activity);

		YXSDK.get().getInitMonitor().setInitCallback(new IInitMonitor.InitCallback() {
			@Override
			public void onInitSuccess() {
				// Logout and exit callbacks are registered only after a successful init, so
				// results from logout and openExitView reach logoutDone and exitDone only in that
				// case.
				YXSDK.get().getAuthMonitor().setLogoutCallback(new IAuthMonitor.LogoutCallback() {
					@Override
					public void onLogoutSuccess() {
						UniSdkUtils.d(TAG, "onLogoutSuccess");
						resetCommonProp();	// 重置用户信息
						logoutDone(0);		// 通知界面退出登录
					}
					@Override
					public void onLogoutFailure(String code, String message) {
						UniSdkUtils.d(TAG, "onLogoutFailure : code = " + code);
						UniSdkUtils.d(TAG, "onLogoutFailure : message = " + message);
						saveClientLog("logout", message, code);
					}
				});
				YXSDK.get().getInitMonitor().setSDKExitCallback(new IInitMonitor.SDKExitCallback() {
					@Override
					public void onExitSuccess() {
						UniSdkUtils.d(TAG, "onExitSuccess");
						exitDone();
					}

					@Override
					public void onExitFailure(String code, String message) {
						UniSdkUtils.d(TAG, "onExitFailure : code = " + code);
						UniSdkUtils.d(TAG, "onExitFailure : message = " + message);
						saveClientLog("exit", message, code);
					}
				});
				initListner.finishInit(0);
			}

			@Override
			public void onInitFailure(String code, String message) {
				UniSdkUtils.d(TAG, "onInitFailure : code = " + code);
				UniSdkUtils.d(TAG, "onInitFailure : message = " + message);
				saveClientLog("init", message, code);
				initListner.finishInit(1);
			}
		});

		// Runs after the init callback is in place.
		YXSDK.get().init(activity);
		// 002's game API, for what the YX app sends the entry activity (yxapi.YXEntryActivity); code 1000: its login is done
		YXGameApiFactory.init(activity, new YXGameCallbackListener<Void>() {
			@Override
			public void callback(int code, Void data) {
				// Only code 1000 leads to fetching the account; every other code returns without
				// any login report.
				if (code != 1000) {
					return;
				}
				try {
					YXGameApiFactory.get().getAccountInfo(new YXGameCallbackListener<GameAccount>() {
						@Override
						public void callback(int code, GameAccount account) {
							// A nonzero code or a null account counts as a failed login, reported
							// as 10 with the user properties cleared. Otherwise the account id and
							// the factory's token become UIN and SESSION, the same keys that
							// login's own callback fills.
							if (code != 0 || account == null) {
								saveClientLog("login", "account", String.valueOf(code));
								resetCommonProp();	// 重置用户信息
								loginDone(10);
								return;
							}
							setPropStr("UIN", account.getAccountId());
							setPropStr("SESSION", YXGameApiFactory.get().getToken());
							setLoginStat(1);
							loginDone(0);
						}
					});
				} catch (Exception e) {
					UniSdkUtils.d(TAG, "getAccountInfo : " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Registers the login callback before asking the channel to log in. Outcomes map to loginDone
	 * codes: 0 with UIN and SESSION set, 1 on cancel, and 10 on failure or null user info. Both
	 * non-success cases clear the user properties first.
	 */
	public void login() {
		UniSdkUtils.d(TAG, "try yixin login");
		
		final Activity activity = (Activity) myCtx;
		YXSDK.get().getAuthMonitor().setLoginCallback(new IAuthMonitor.LoginCallback() {
			@Override
			public void onLoginSuccess(GameUserInfo info) {
				if(info==null){
					saveClientLog("login", "infonull", "");
					resetCommonProp();	// 重置用户信息
					loginDone(10);
					return;
				}
				UniSdkUtils.d(TAG, "onLoginSuccess : " + info.toString());
				setPropStr("UIN", info.uid);
				setPropStr("SESSION", info.token);
				setLoginStat(1);
				loginDone(0);
			}
			@Override
			public void onLoginCancel() {
				UniSdkUtils.d(TAG, "onLoginCancel");
				saveClientLog("login", "cancel", "0");
				resetCommonProp();	// 重置用户信息
				loginDone(1);
			}
			@Override
			public void onLoginFailure(String code, String message) {
				UniSdkUtils.d(TAG, "onLoginFailure : code = " + code);
				UniSdkUtils.d(TAG, "onLoginFailure : message = " + message);
				saveClientLog("login", message, code);
				resetCommonProp();	// 重置用户信息
				loginDone(10);
			}
		});
		YXSDK.get().getAuthMonitor().login(activity);
	}
	
	/**
	 * Before login this returns the placeholder "not_login" instead of the stored token;
	 * getLoginUid returns an empty string in the same case.
	 */
	public String getLoginSession() {
		return hasLogin() ? getPropStr("SESSION") : "not_login";
	}
	
	public String getLoginUid() {
		return hasLogin() ? getPropStr("UIN") : "";
	}
	
	/**
	 * Builds the payment request from the order and the stored role properties, registers the pay
	 * callback, then opens the channel payment screen. The order status becomes 2 on success and 3
	 * on failure, and checkOrderDone is called either way. Failures are also logged with the order
	 * attached.
	 */
	public void checkOrder(final OrderInfo orderInfo) {
		UniSdkUtils.d(TAG, "begin checkOrder ... ");

		// 商品信息参数
		final GamePaymentInfo paymentInfo = new GamePaymentInfo();
		paymentInfo.orderId = orderInfo.getOrderId();
		// Unit price, rounded to two decimals through the formatted string; GamePaymentInfo
		// charges goodsCount times this price. For example, 6.0 gives "6.00", which is then 6.0.
		paymentInfo.price = Double.parseDouble(String.format(java.util.Locale.US, "%.2f",orderInfo.getProductCurrentPrice()));
		paymentInfo.goodsCount = orderInfo.getCount();
		paymentInfo.orderTime = System.currentTimeMillis();
		// The product name serves as both goods code and goods name. The description falls back to
		// it when the order description is null or empty.
		paymentInfo.goodsCode = orderInfo.getProductName();
		paymentInfo.goodsName = orderInfo.getProductName();
		String goodDesc = orderInfo.getOrderDesc();
		paymentInfo.goodsDesc = TextUtils.isEmpty(goodDesc)?orderInfo.getProductName():goodDesc;

		// 增加对游戏服务器信息的支持
		paymentInfo.serverId = getPropStr("USERINFO_HOSTID","0");
		paymentInfo.serverName = getPropStr("USERINFO_HOSTNAME","0");
		paymentInfo.gameRoleId = getPropStr("USERINFO_UID","0");
		paymentInfo.gameRoleName = getPropStr("USERINFO_NAME","0");
		paymentInfo.roleLevel = getPropStr("USERINFO_GRADE","0");
		paymentInfo.vipLevel = getPropStr("USERINFO_VIP","0");
		
		final Activity activity = (Activity)myCtx;
		//	设置支付回调
		YXSDK.get().getPayMonitor().setPayCallback(new IPayMonitor.PayCallback() {
			@Override
			public void onPaySuccess(String orderId, String cpOrderId) {
				UniSdkUtils.d(TAG, "onPaySuccess,orderId = " + orderId);
				UniSdkUtils.d(TAG, "onPaySuccess,cpOrderId = " + cpOrderId);
				orderInfo.setOrderStatus(2);
				checkOrderDone(orderInfo);
			}
			@Override
			public void onPayFailure(String cpOrderId, String code, String message) {
				UniSdkUtils.d(TAG, "onPayFailure,cpOrderId = " + cpOrderId);
				UniSdkUtils.d(TAG, "onPayFailure,code = " + code);
				UniSdkUtils.d(TAG, "onPayFailure,message = " + message);
				saveClientLog("pay", message, code, orderInfo);
				orderInfo.setOrderStatus(3);
				checkOrderDone(orderInfo);
			}
		});
		//	拉起SDK支付界面
		YXSDK.get().getPayMonitor().pay(activity, paymentInfo);
	}
	
	/**
	 * The result comes back through the logout callback registered in init, which clears the user
	 * properties and calls logoutDone(0).
	 */
	public void logout() {
		UniSdkUtils.d(TAG, "begin logout ... ");
		
		YXSDK.get().getAuthMonitor().logout((Activity)myCtx);
	}
	
	/**
	 * Returns true to report that the channel shows its own exit view. exitDone is called later,
	 * from the exit callback that init registers on success.
	 */
	public boolean openExitView() {
		UniSdkUtils.d(TAG, "begin openExitView ... ");
		
		final Activity activity = (Activity) myCtx;
		YXSDK.get().getInitMonitor().exit(activity);
		return true;
	}
	
	/**
	 * Empty; calling it has no effect.
	 */
	public void openManager() {

	}
	
	/**
	 * Sends every role property to the channel together with a type derived from the stage. Unset
	 * strings go as "0" and unset times as 0.
	 */
	public void upLoadUserInfo() {
		UniSdkUtils.d(TAG, "begin upLoadUserInfo ... ");
		
		// 设置数据统计接口参数
		GameRoleInfo roleInfo = new GameRoleInfo();
		roleInfo.gameRoleId = getPropStr("USERINFO_UID", "0");// 游戏角色ID(服务器内唯一，不可空，不确定传“0”)。
		roleInfo.gameRoleName = getPropStr("USERINFO_NAME", "0");// 游戏角色名(不可空，不确定传“0”)。
		roleInfo.gameRoleLevel = getPropStr("USERINFO_GRADE", "0");// 角色等级(不可空，不确定传“0”)。
		roleInfo.serverId = getPropStr("USERINFO_HOSTID", "0");// 服务器ID(不确定传“0”非空)。
		roleInfo.serverName = getPropStr("USERINFO_HOSTNAME", "0");// 服务器名称(不确定传“0”非空)。
		roleInfo.vipLevel = getPropStr("USERINFO_VIP", "0");			// VIP等级(不确定传“0”非空)。
		roleInfo.gameBalance = getPropStr("USERINFO_BALANCE", "0");	// 游戏内虚拟币余额(不确定传“0”非空)。
		roleInfo.experience = getPropStr("USERINFO_EXP", "0");		// 经验值(不确定传“0”非空)。
		roleInfo.roleCreateTime = getPropInt("USERINFO_ROLE_CTIME", 0);		// 角色创建时间(Unix时间戳)
		roleInfo.roleLevelUpTime = getPropInt("USERINFO_ROLE_LEVELMTIME", 0);   //角色等级变化时间(Unix时间戳)
		roleInfo.partyId = getPropStr("USERINFO_GANG_ID", "0"); 		// 帮派id(不确定传“0”非空)、
		roleInfo.partyName = getPropStr("USERINFO_GANG_NAME", "0"); 	// 帮派名字(不确定传“0”非空)。

		roleInfo.roleGender = getPropStr("UGENDER", "0");			// 角色性别
		roleInfo.rolePower = getPropStr("USERINFO_CAPABILITY", "0"); 	// 角色战力
		roleInfo.partyRoleId = getPropStr("USERINFO_GANG_ROLE_ID", "0"); // 角色帮派中的职位ID
		roleInfo.partyRoleName = getPropStr("USERINFO_GANG_ROLE_NAME", "0"); // 角色帮派中的职位名
		roleInfo.professionId = getPropStr("USERINFO_MENPAI_ID", "0"); 	// 角色职业ID
		roleInfo.profession = getPropStr("USERINFO_MENPAI_NAME", "0"); 	// 角色职业名

		// Mapping: enter server gives 1, create role 0, leave server 2 and level up 3. Any other
		// value, including the empty default, stays 0. The match is case-sensitive, so a
		// lowercased stage name also gives 0.
		String stage = getPropStr("USERINFO_STAGE", "");
		UniSdkUtils.d(TAG, "stage = " + stage);
		int type = 0;
		if(stage.equals("USERINFO_STAGE_ENTER_SERVER"))
			type = 1;	// 如果为1则为用户角色信息开始接入（进入游戏服务器、选择服务器等情况）。
		else if(stage.equals("USERINFO_STAGE_CREATE_ROLE"))
			type = 0;
		else if(stage.equals("USERINFO_STAGE_LEAVE_SERVER"))
			type = 2;	// 如果为2则为用户角色信息退出接入（游戏服务器退出、切换服务器等情况）。
		else if (stage.equals("USERINFO_STAGE_LEVEL_UP")) {
			type = 3;	//如果为3则为用户角色信息等级变化（成功完成服务器战斗、任务等情况）
		}
		UniSdkUtils.d(TAG, "type = " + type);
		final Activity activity = (Activity) myCtx;
		YXSDK.get().getAuthMonitor().saveGameInfo(activity,roleInfo,type);
	}
	
	/**
	 * Only methodId "showRealnameDialog", compared ignoring case, is handled, and other ids are
	 * ignored. Malformed or null JSON throws inside the try and is swallowed without a log line.
	 */
	public void extendFunc(final String jsonData) {
        UniSdkUtils.d(TAG, "extendFunc ," + "json : " + jsonData);
		try {
			JSONObject dataJson = new JSONObject(jsonData);

			String method = dataJson.optString("methodId");
			if ("showRealnameDialog".equalsIgnoreCase(method)) {
				showRealnameDialog(dataJson);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the base Alerter, with title and button text taken from string resources, when the base
	 * version string compares at or above "1.4.6" as plain text or when the request sets
	 * unisdkChannelAAS. Otherwise it builds a non-cancelable AlertDialog with fixed text. In both
	 * dialogs the button forwards the same JSON object.
	 */
	private void showRealnameDialog(final JSONObject obj) {
		UniSdkUtils.d(TAG, "showRealnameDialog");

		if("1.4.6".compareToIgnoreCase(SdkMgr.getBaseVersion())<=0 || obj.optBoolean("unisdkChannelAAS")) {
			String message = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_tips", "string"));
			String realVerify = "请重新登录完成实名认证";
			String buttonText = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_positive", "string"));
			new Alerter(myCtx).showDialog(message, realVerify, buttonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
                    showRealnameDialogOnclick(obj);
				}
			}, null);
		} else {
			new AlertDialog.Builder(myCtx)
					.setMessage("请重新登录完成实名认证")
					.setCancelable(false)
					.setTitle("提示")
					.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
                            showRealnameDialogOnclick(obj);
						}
					}).show();
		}

	}

	/**
	 * When unisdkChannelAAS is set, the JSON is changed in place before going to ntExtendFunc:
	 * methodId becomes "unisdkChannelAAS" and the original id is kept in sourceMethodId. Without
	 * the flag, the unchanged JSON goes back to the game through extendFuncCall.
	 */
	private void showRealnameDialogOnclick(JSONObject obj) {
		if(obj.optBoolean("unisdkChannelAAS")){
			try{
				obj.put("methodId","unisdkChannelAAS");
				obj.put("sourceMethodId","showRealnameDialog");
				ntExtendFunc(obj.toString());
			} catch (JSONException e) {
				UniSdkUtils.d(TAG, "unisdkChannelAAS JSONException:"+e.getMessage());
			}
		}else{
			UniSdkUtils.d(TAG, "showRealnameDialog extendFuncCall to game");
			extendFuncCall(obj.toString());
		}
	}

	// 保存错误信息到客户端日志中,以便追查问题
	public void saveClientLog(String func,String rawMsg, String rawCode) {
		// Non-payment failures are logged with a null order.
		saveClientLog(func,rawMsg, rawCode, null);
	}
	
	/*
	 * @param rawMsg 原始错误
	 * 
	 * @param rawCode 原始error码
	 * 
	 * @param func 函数
	 */
	private void saveClientLog(String func,String rawMsg, String rawCode,
			OrderInfo orderInfo) {
		// putOpt skips null values, so a null message or code is left out of the JSON rather than
		// written as null.
		JSONObject extraJson = new JSONObject();
		try {
			extraJson.putOpt("func", func);
			extraJson.putOpt("raw_msg", rawMsg); // 从各渠道获取的原始错误信息
			extraJson.putOpt("raw_code", rawCode); // 原始错误码（渠道返回）
		} catch (JSONException e) {
			UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
		}
		saveClientLog(orderInfo, extraJson.toString());
	}


	// ******** implements android lifecycle ***********
	public void sdkOnStart() {
		// Each lifecycle hook forwards the same event to the channel lifecycle monitor, with myCtx
		// as the activity.
		final Activity act = (Activity) myCtx;
		YXSDK.get().getLifecycleMonitor().onStart(act);
	}
	public void sdkOnRestart() {
		final Activity act = (Activity) myCtx;
		YXSDK.get().getLifecycleMonitor().onRestart(act);
	}
	public void sdkOnResume() {
		Activity act = (Activity) myCtx;
		YXSDK.get().getLifecycleMonitor().onResume(act);
	}
	public void sdkOnPause() {
		Activity act = (Activity) myCtx;
		YXSDK.get().getLifecycleMonitor().onPause(act);
	}
	public void sdkOnStop() {
		Activity act = (Activity) myCtx;
		YXSDK.get().getLifecycleMonitor().onStop(act);
	}
	/**
	 * Sends onDestroy to the channel before the base exit runs.
	 */
	public void exit() {
		Activity act = (Activity) myCtx;
		YXSDK.get().getLifecycleMonitor().onDestroy(act);
		super.exit();
	}
	public void sdkOnConfigurationChanged(Configuration newConfig) {

		Activity act = (Activity) myCtx;

		// This hook receives the Application rather than the activity.
		YXSDK.get().getLifecycleMonitor().onConfigurationChanged(act.getApplication(), newConfig);
	}
	public void sdkOnWindowFocusChanged(final boolean hasFocus) {
		YXSDK.get().getLifecycleMonitor().onWindowFocusChanged(hasFocus);
	}
	public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Activity act = (Activity) myCtx;
		YXSDK.get().getLifecycleMonitor().onRequestPermissionsResult(act, requestCode, permissions, grantResults);
	}
	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
		Activity act = (Activity) myCtx;
		YXSDK.get().getLifecycleMonitor().onActivityResult(act, requestCode, resultCode, data);
	}

	/**
	 * Does nothing; visibility requests are ignored.
	 */
	@Override
	public void setFloatBtnVisible(boolean b) {

	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}

	public String getSDKVersion() {
		return SDK_VERSION;
	} //渠道SDK版本号

	/**
	 * Returns the same text as SDK_VERSION but written as a literal, so the two values must be
	 * changed together.
	 */
	public String getUniSDKVersion() {
		return "5.3.2";
	}

}
