/*
 * Relays game calls from Unity into the GcFramework singleton and sends each outcome back as a
 * string message, addressed by the name() of a BradaZaSDKAcessUnityHelper callback constant. Most
 * methods map one to one: lifecycle hooks and analytics calls pass their arguments straight
 * through, while login, pay, share and similar calls register a callback whose outcomes all post
 * the raw result under one name. Initialization is the one stateful path: SDK_Init stores its
 * result, and if Unity has not yet named its receiving object, setUnityGameObjectName replays that
 * result once later. getChannelId and shareStatus answer at once with a JSON envelope built here,
 * and showAd turns each ad event into a numeric code.
 */
package com.bradaza;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.callback.GCADFrameworkCallback;
import com.bradaza.gcframework.callback.GCFrameworkCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges Unity calls to GcFramework. Each asynchronous result is forwarded as a raw string to a
 * named Unity callback through BradaZaSDKAcessUnityHelper. Success, failure and cancel usually
 * share one callback name, so Unity tells them apart only by the payload.
 */
public class BradaZaSDKAccessImpl extends BradaZaSDKAccessInterface {
	/**
	 * Passed unchanged as the game id argument of sdkInit; no other method here reads it.
	 */
	protected String gameId ="301";
	/**
	 * Passed unchanged as the orientation argument of sdkInit.
	 */
	protected int orientation= 0 ;
	/**
	 * Passed unchanged as the language argument of sdkInit.
	 */
	protected String lang = "en-us";

    /**
     * Set by setUnityGameObjectName and never cleared. While it is false, the init callbacks only
     * store their result, because a Unity message needs the receiving object's name first.
     */
    protected boolean hasSetUnityGameObjectName = false;
    /**
     * Holds the latest init result from any of the three init outcomes. An empty string means no
     * result has arrived yet, and setUnityGameObjectName replays only a non-empty value.
     */
    protected String initResult = "";
    /**
     * True once initCb has been sent, from either the init callback or setUnityGameObjectName.
     * This keeps the stored result from being sent a second time when the name is set after init
     * has already reported.
     */
    protected boolean hasSendInitResult = false;

    @Override
	public void SDK_Init(final Activity activity){
        // Prints to standard output only; nothing is sent to Unity here.
        System.out.println("init begin");
        // 获取版本信息
        String appVer = "";
        // If the package lookup throws, pi stays null and appVer stays "", so init still runs but
        // with an empty version string.
        PackageInfo pi = null;
        try {
            pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            appVer = pi.versionName;
        }
        // The anonymous callback captures activity, and each of its branches writes initResult
        // before checking the flag. So a result that arrives before Unity names its object is kept
        // for setUnityGameObjectName, not lost.
        GcFramework.getInstance().sdkInit(activity, gameId, appVer, orientation, lang, new GCFrameworkCallback() {
            @Override
            public void onFailed(String result) {
                infoToast(activity, "sdkInit"+result);
                initResult = result;
                // Without a Unity object name the message would have no target, so sending is
                // deferred. The hasSendInitResult flag marks that the stored result has already
                // gone out.
                if (hasSetUnityGameObjectName) {
                    BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.initCb.name(), result);
                    hasSendInitResult = true;
                }
            }
            @Override
            public void onSuccess(String result) {
                // Only the success branch forwards the create step, so sdkOnCreate runs after a
                // successful init and never after a failed or cancelled one.
                GcFramework.getInstance().sdkOnCreate(activity);
                infoToast(activity, "sdkInit"+result);
                initResult = result;
                if (hasSetUnityGameObjectName) {
                    BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.initCb.name(), result);
                    hasSendInitResult = true;
                }
                // Both float-menu listeners are registered only inside the success branch. Only
                // their onSuccess forwards to Unity; failed and cancel results from these
                // listeners are dropped.
                GcFramework.getInstance().sdkSetFloatAccountChangeCallback(new GCFrameworkCallback() {
                    @Override
                    public void onFailed(String s) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.floatAccountChangeCb.name(), s);
                    }

                    @Override
                    public void onCancel(String s) {

                    }
                });
                // Logout from the floating menu reaches Unity under floatLogoutCb, a name separate
                // from logoutCb, which SDK_Logout uses.
                GcFramework.getInstance().sdkSetFloatLogoutCallback(new GCFrameworkCallback() {
                    @Override
                    public void onFailed(String s) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.floatLogoutCb.name(), s);
                    }

                    @Override
                    public void onCancel(String s) {

                    }
                });
            }
            @Override
            public void onCancel(String result) {
                // Cancel is handled like failure: the result is logged, stored, and sent under
                // initCb, with no extra setup.
                infoToast(activity, "sdkInit"+result);
                initResult = result;
                if (hasSetUnityGameObjectName) {
                    BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.initCb.name(), result);
                    hasSendInitResult = true;
                }
            }
        });
	}

	@Override
	public void SDK_Login(final Activity act,final String loginType){
        // Success, failure and cancel all log through infoToast and then post the unchanged result
        // to loginCb.
        GcFramework.getInstance().sdkLogin(act, loginType, new GCFrameworkCallback() {
			@Override
			public void onFailed(String result) {
				infoToast(act, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.loginCb.name(), result);
			}
			@Override
			public void onSuccess(String result) {
				infoToast(act, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.loginCb.name(), result);
			}
			@Override
			public void onCancel(String result) {
				infoToast(act, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.loginCb.name(), result);
			}
		});
	}
	
	@Override
	public void SDK_GameRoleLogin(final Activity aty, final String gameRoleData) {
        // No callback is registered and aty is not passed on, so Unity gets no message for this
        // call.
        GcFramework.getInstance().sdkGameRoleLogin(gameRoleData);
	}

    @Override
    public void SDK_LoginUid(final Activity act, String channelType, String uid, String nickname, String extra) {
        // Posts to the same loginCb as SDK_Login. A Unity handler therefore cannot tell which of
        // the two login calls produced a message unless the payload says so.
        GcFramework.getInstance().sdkChannelUidLoginFun(act, channelType, uid, nickname, extra, new GCFrameworkCallback() {
            @Override
            public void onFailed(String result) {
                infoToast(act, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.loginCb.name(), result);
            }
            @Override
            public void onSuccess(String result) {
                infoToast(act, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.loginCb.name(), result);
            }
            @Override
            public void onCancel(String result) {
                infoToast(act, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.loginCb.name(), result);
            }
        });
    }

    @Override
	public void SDK_SubmitExtendData(final Activity aty,String type,String gameRoleData){
		// Logs both arguments on separate lines before they are handed on unchanged.
		System.out.println("type  > " + type + "\nroledata  >  " + gameRoleData);
        // No callback is attached, and aty is not used; type and role data go to the framework
        // exactly as received.
        GcFramework.getInstance().sdkFlushGameUserInfo(type, gameRoleData);
	}

    @Override
	public void SDK_Pay(final Activity aty,String currencyType,int productPrice,String productName,String productId,String extra,String gameUserInfoJson){
        // Every argument passes through unchanged, including the integer productPrice, whose unit
        // is whatever sdkPayment expects. Every outcome posts to payCb after logging.
        GcFramework.getInstance().sdkPayment(aty, currencyType, productPrice, productName, productId, extra, gameUserInfoJson, new GCFrameworkCallback() {
			@Override
			public void onFailed(String result) {
				infoToast(aty, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.payCb.name(), result);
			}
			@Override
			public void onSuccess(String result) {
				infoToast(aty, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.payCb.name(), result);
			}
			@Override
			public void onCancel(String result) {
				infoToast(aty, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.payCb.name(), result);
			}
		});
	}

    @Override
	public void onStart(Activity aty){
		// The lifecycle methods from here to onRequestPermissionsResult each forward one host
		// activity event to the matching sdkOn call. The host activity must call them for the
		// framework to see those events.
		GcFramework.getInstance().sdkOnStart(aty);
	}
	
	@Override
	public void onRestart(Activity aty){
		GcFramework.getInstance().sdkOnRestart(aty);
	}

	@Override
	public void onStop(Activity aty){
		GcFramework.getInstance().sdkOnStop(aty);
	}

	@Override
	public void onPause(Activity aty){
		GcFramework.getInstance().sdkOnPause(aty);
	}

	@Override
	public void onResume(Activity aty){
        GcFramework.getInstance().sdkOnResume(aty);
	}
	
	@Override	
    public void onDestroy(Activity aty) {
        GcFramework.getInstance().sdkOnDestroy(aty);
    }
	
	@Override
    public void onNewIntent(Activity aty, Intent intent) {
		GcFramework.getInstance().sdkOnNewIntent(aty,intent);
    }
	
	@Override
	public void onActivityResult(final Activity aty, int requestCode, int resultCode, Intent data){
		// The request code, result code and intent are passed through unchanged, so results of
		// activities the framework started reach it through this call.
		GcFramework.getInstance().sdkOnActivityResult(aty, requestCode, resultCode, data);
	}

    @Override
    public void onRequestPermissionsResult(final Activity act, int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Permission arrays are handed on as received, in the same order, so permissions[i] still
        // pairs with grantResults[i].
        GcFramework.getInstance().sdkOnRequestPermissionsResult(act, requestCode, permissions, grantResults);
    }

    @Override
	public void SDK_Logout(final Activity aty, String gameUserInfoJson){
        // Unlike the float logout listener, all three outcomes here post to logoutCb after
        // logging.
        GcFramework.getInstance().sdkLogout(aty, gameUserInfoJson, new GCFrameworkCallback() {
			@Override
			public void onFailed(String result) {
				infoToast(aty, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.logoutCb.name(), result);
			}
			@Override
			public void onSuccess(String result) {
				infoToast(aty, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.logoutCb.name(), result);
			}
			@Override
			public void onCancel(String result) {
				infoToast(aty, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.logoutCb.name(), result);
			}
		});
	}
	
	@Override
    public void SDK_GameExit(final Activity aty, String gameUserInfoJson) {
        // 调用渠道退出
        GcFramework.getInstance().sdkDeviceLogout(aty, gameUserInfoJson, new GCFrameworkCallback() {
            @Override
            public void onFailed(String result) {
            	infoToast(aty, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.exitCb.name(), result);
            }
            @Override
            public void onSuccess(String result) {
            	infoToast(aty, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.exitCb.name(), result);
                // Runs after the exit message is posted, so Unity is told before sdkOnDestroy is
                // forwarded. The outer-instance qualifier makes the call reach this class's
                // onDestroy from inside the anonymous callback. The framework may then receive
                // sdkOnDestroy again if the host activity later forwards its own onDestroy.
                BradaZaSDKAccessImpl.this.onDestroy(aty);
            }
            @Override
            public void onCancel(String result) {
            	infoToast(aty, result);
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.exitCb.name(), result);
            }
        });
    }

    @Override
    public void getChannelId() {
        // Answers at once, with no framework callback. The channel id goes into an inner object
        // that is stored as a string, so Unity parses twice. For example, an id of "abc" gives
        // {"code":0,"message":"","data":"{\"channelId\":\"abc\"}"}.
        JSONObject data = new JSONObject();
        try {
            data.put("channelId", GcFramework.getInstance().sdkGetChannelId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jo = new JSONObject();
        try {
            // Code 0 with an empty message is fixed, so this reply never reports failure itself.
            jo.put("code", 0);
            jo.put("message", "");
            jo.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent under getChannelIdCb right away, while still inside this call.
        BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.getChannelIdCb.name(), jo.toString());
    }

    @Override
    public void SDK_GameSendEvent(Activity context, String eventId, String uid, String params, int level, int coin) {
        // The analytics calls from here to SDK_GameDataVirtualCurrency forward their arguments
        // unchanged and ignore context. None of them registers a callback or sends anything to
        // Unity.
        GcFramework.getInstance().sdkDataEvent(eventId, uid, params, level, coin);
    }

    @Override
    public void SDK_GameCheckIn(Activity context, String label, int currDay, int level, int coin) {
        GcFramework.getInstance().sdkDataSignIn(label, currDay, level, coin);
    }

    @Override
    public void SDK_GameCampaign(Activity context, String id, String category, String type, int level, int coin) {
        GcFramework.getInstance().sdkDataActivity(id, category, type, level, coin);
    }

    @Override
    public void SDK_GameMission(Activity context, String label, String category, String otherParams, int level, String itemNumber, int onlineMinute, int offlineMinute) {
        GcFramework.getInstance().sdkDataTask(label, category, otherParams, level, itemNumber, onlineMinute, offlineMinute);
    }

    @Override
    public void SDK_GameDataVirtualProps(Activity context, String id, String order, long currencyAmount, double currencyAmountDouble, String itemNumber,
                                         int iNum, int level, int coin) {
        // Both the long and the double form of the currency amount are forwarded, and the
        // framework receives both.
        GcFramework.getInstance().sdkDataVirturalProps(id, order, currencyAmount, currencyAmountDouble, itemNumber, iNum, level, coin);
    }

    @Override
    public void SDK_GameDataVirtualCurrency(Activity context, long currencyAmount, String reason, int level, int coin) {
        GcFramework.getInstance().sdkDataVirturalVurrency(currencyAmount, reason, level, coin);
    }

    @Override
    public void getGameServerList(Activity context) {
        // Unlike login or pay, these callbacks skip infoToast and post straight to serverListCb.
        GcFramework.getInstance().sdkGetServerList(context, new GCFrameworkCallback() {
            @Override
            public void onFailed(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.serverListCb.name(), s);
            }

            @Override
            public void onSuccess(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.serverListCb.name(), s);
            }

            @Override
            public void onCancel(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.serverListCb.name(), s);
            }
        });
    }

    @Override
    public void getAvatar(Activity context, String role) {
        // The role string is forwarded unchanged. Every outcome posts to getAvatarCb with no
        // logging.
        GcFramework.getInstance().sdkGetAvatar(context, role, new GCFrameworkCallback() {
            @Override
            public void onFailed(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.getAvatarCb.name(), s);
            }

            @Override
            public void onSuccess(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.getAvatarCb.name(), s);
            }

            @Override
            public void onCancel(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.getAvatarCb.name(), s);
            }
        });
    }

    @Override
    public void uploadAvatar(Activity context) {
        // Takes no payload from the caller. Every outcome posts to uploadAvatarCb.
        GcFramework.getInstance().sdkUploadAvatar(context, new GCFrameworkCallback() {
            @Override
            public void onFailed(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.uploadAvatarCb.name(), s);
            }

            @Override
            public void onSuccess(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.uploadAvatarCb.name(), s);
            }

            @Override
            public void onCancel(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.uploadAvatarCb.name(), s);
            }
        });
    }

    @Override
    public void share(Activity context, String shareFrom, String imagePath, String title, String desc, String publicMsg) {
        // All five share strings pass through in order, and every outcome posts to shareCb.
        GcFramework.getInstance().sdkShare(context, shareFrom, imagePath, title, desc, publicMsg, new GCFrameworkCallback() {
            @Override
            public void onFailed(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.shareCb.name(), s);
            }

            @Override
            public void onSuccess(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.shareCb.name(), s);
            }

            @Override
            public void onCancel(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.shareCb.name(), s);
            }
        });
    }

    @Override
    public void shareStatus() {
        // Follows the same envelope pattern as getChannelId, with the value under shareStatus. For
        // example, a status of true gives data "{\"shareStatus\":true}", sent at once under
        // shareStatusCb.
        JSONObject data = new JSONObject();
        try {
            data.put("shareStatus", GcFramework.getInstance().sdkGetShareStatus());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", 0);
            jo.put("message", "");
            jo.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.shareStatusCb.name(), jo.toString());
    }

    @Override
    public void showQuestionnaire(Activity context) {
        // No callback is attached, so Unity gets no message when the questionnaire closes.
        GcFramework.getInstance().sdkShowQuestionnaire(context);
    }

    @Override
    public void redeemCode(Activity context, String redeemCode) {
        // The code is forwarded as entered, and every outcome posts to redeemCodeCb.
        GcFramework.getInstance().sdkRedeemCode(context, redeemCode, new GCFrameworkCallback() {
            @Override
            public void onFailed(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.redeemCodeCb.name(), s);
            }

            @Override
            public void onSuccess(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.redeemCodeCb.name(), s);
            }

            @Override
            public void onCancel(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.redeemCodeCb.name(), s);
            }
        });
    }

    @Override
    public void userCenter(Activity context) {
        // No callback is attached, so nothing returns to Unity.
        GcFramework.getInstance().userCenter(context);
    }

    @Override
    public void mashupShare(Activity context, String shareFrom, String imagePath, String shareTitle, String shareDes, String publicMsg) {
        // Takes the same parameter list as share, but outcomes post to the separate mashupShareCb.
        GcFramework.getInstance().sdkMashupShare(context, shareFrom, imagePath, shareTitle, shareDes, publicMsg, new GCFrameworkCallback() {
            @Override
            public void onFailed(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.mashupShareCb.name(), s);
            }

            @Override
            public void onSuccess(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.mashupShareCb.name(), s);
            }

            @Override
            public void onCancel(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.mashupShareCb.name(), s);
            }
        });
    }

    @Override
    public void checkSingleOrder(Activity context) {
        // Every outcome posts to checkSingleOrderCb, without logging.
        GcFramework.getInstance().checkSingleOrder(context, new GCFrameworkCallback() {
            @Override
            public void onFailed(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.checkSingleOrderCb.name(), s);
            }

            @Override
            public void onSuccess(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.checkSingleOrderCb.name(), s);
            }

            @Override
            public void onCancel(String s) {
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.checkSingleOrderCb.name(), s);
            }
        });
    }

    /**
	 * 输出回调信息
	 */
	public void infoToast(Activity act, String callbackStr){
		// Prints the text to standard output only; act is not used, and nothing is shown on
		// screen.
		System.out.println(callbackStr);
	}

    @Override
    public void setUnityGameObjectName(String unityGameObjectName) {
        System.out.println("setUnityGameObjectName" + unityGameObjectName);
        // The helper receives the name before any replay is sent, so the replayed initCb message
        // below has a target.
        BradaZaSDKAcessUnityHelper.setUnityGameObjectName(unityGameObjectName);
        hasSetUnityGameObjectName = true;
        // Replays only when init has already reported and nothing was sent yet. If init has not
        // reported, the init callback itself sends later, because the flag is now true.
        if (!"".equals(initResult) && !hasSendInitResult) {
            BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.initCb.name(), initResult);
            hasSendInitResult = true;
        }
    }

    @Override
    public void showAd(Activity activity, String adPositionId, String unitId) {
        // Each ad event sends a JSON envelope to showAdCb in which only code varies: 0 rewarded, 1
        // shown, 2 clicked, 3 completed, 4 closed before the video completed, 5 error. For
        // example, a click sends {"code":2,"message":"","data":""}.
        GcFramework.getInstance().showAd(activity, adPositionId, unitId, new GCADFrameworkCallback() {
            @Override
            public void onRewarded() {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("code", 0);
                    jo.put("message", "");
                    jo.put("data", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each ad event prints the envelope to standard output before sending it.
                System.out.println("jo.tostring:" + jo.toString());
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.showAdCb.name(),jo.toString());
            }

            @Override
            public void onAdShown() {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("code", 1);
                    jo.put("message", "");
                    jo.put("data", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("jo.tostring:" + jo.toString());
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.showAdCb.name(),jo.toString());

            }

            @Override
            public void onAdClicked() {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("code", 2);
                    jo.put("message", "");
                    jo.put("data", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("jo.tostring:" + jo.toString());
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.showAdCb.name(),jo.toString());

            }

            @Override
            public void onAdCompleted() {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("code", 3);
                    jo.put("message", "");
                    jo.put("data", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("jo.tostring:" + jo.toString());
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.showAdCb.name(),jo.toString());

            }

            @Override
            public void onAdVideoNoCompleteClosed() {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("code", 4);
                    jo.put("message", "");
                    jo.put("data", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("jo.tostring:" + jo.toString());
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.showAdCb.name(),jo.toString());

            }

            @Override
            public void onAdError(int i, String s) {
                // The error number i and text s are not copied into the envelope, so Unity sees
                // only code 5 with an empty message.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("code", 5);
                    jo.put("message", "");
                    jo.put("data", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("jo.tostring:" + jo.toString());
                BradaZaSDKAcessUnityHelper.sendUnityMessage(BradaZaSDKAcessUnityHelper.showAdCb.name(),jo.toString());
            }
        });
    }

    public enum ExtendDataType {
        payGameRole,
        levelUp,
        createRole,
        exit
    }
}
