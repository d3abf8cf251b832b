/*
 * Connects the Unity game to the YYReleaseSDK singleton. The Unity-facing overrides (Login, Pay,
 * CreateRole, UpdateLevel and others) each call the superclass and then forward to the SDK, and
 * every SDK call receives the same callback object. When login succeeds, the callback posts the
 * encoded session data to the game server on a worker thread and passes the decoded reply to
 * Unity. Pay fetches a signature from the server before it hands the order to the SDK on the UI
 * thread. onCreate must run first, because it stores the static activity and initialises the SDK.
 */
package com.mg4.fg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;

import com.fkcq.common.CommonActivityWithJPush;
import com.fkcq.common.J8Util;
import com.fkcq.common.MessageType;
import com.fkcq.common.U3DInterface;
import com.unity3d.player.UnityPlayer;
import com.dralato.release.ICallback;
import com.dralato.release.YYReleaseSDK;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CommonActivityWithJPush {
    /**
     * Static reference set in onCreate. The UI-thread runnables in Login, LoginOut and Pay pass it
     * to the SDK, so those calls rely on onCreate having run.
     */
    protected static Activity activity = null;
    /**
     * Sent as the protocol field of the login verification request only.
     */
    private String protocol = "11200";
    /**
     * Sent as the package field of both the login request and the pay-sign request, and used as
     * the prefix of the pay extInfo.
     */
    private String zPackage = "2112001";
    /**
     * One callback shared by every SDK call in this class. Results arrive here and are logged;
     * logout and login results are also forwarded to Unity, and exit finishes the activity.
     */
    private ICallback callback = new ICallback() {
        private String userId;

        @Override
        public void setGameInfoSuccess(String loginTime) {
            MainActivity.Print("调用进入游戏 setGameInfo Success  loginTime =" + loginTime);
        }

        @Override
        public void paySuccess(String orderId) {
            MainActivity.Print("支付成功 orderId = " + orderId);
        }

        @Override
        public void logoutSuccess() {
            MainActivity.Print("登出成功");
            U3DInterface.SendMessage(MessageType.ON_LOGOUT, "");
        }

        @Override
        public void loginSuccess(final UserInfoModel userInfoModel) {
            // Captured as finals so the worker thread started below can read them after this
            // callback returns.
            final String sessionId = userInfoModel.sessionId;
            final String platformId = userInfoModel.pid;
            MainActivity.Print("登陆成功");
            MainActivity.Print("登陆成功,  platformId = " + userInfoModel.pid);
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The HTTP post below blocks, so it runs on a new worker thread started from
                    // the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jObject = null;
                            try {
                                jObject = new JSONObject();
                                jObject.put("protocol", MainActivity.this.protocol);
                                jObject.put("appId", "YOUR_APP_ID");
                                jObject.put("sessionId", sessionId);
                                jObject.put("platformId", platformId);
                                jObject.put("package", MainActivity.this.zPackage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String userInfo = jObject.toString();
                            // The JSON holds protocol, appId, sessionId, platformId and package
                            // (for example "11200" and "2112001"). It is encoded with J8Util and
                            // sent as the single form field data, and the reply is decoded the
                            // same way.
                            String userInfoEncode = J8Util.encodeString(userInfo);
                            String httpUrl = "http://game-server.example/api";
                            MainActivity.Print("请求链接:" + httpUrl);
                            MainActivity.Print("请求密文:" + userInfoEncode);
                            Map<String, String> params = new HashMap<>();
                            params.put("data", userInfoEncode);
                            String result = J8Util.submitPostData(httpUrl, params, "utf-8");
                            MainActivity.Print("PHP返回密文===" + result);
                            MainActivity.Print("PHP返回明文===" + J8Util.decodeString(result));
                            // Unity receives the decoded server reply, not the SDK's session
                            // fields, as the ON_LOGIN payload.
                            U3DInterface.SendMessage(MessageType.ON_LOGIN, J8Util.decodeString(result));
                        }
                    }).start();
                }
            });
        }

        @Override
        public void initSuccess() {
            MainActivity.Print("初始化成功");
        }

        @Override
        public void exitSuccess() {
            MainActivity.this.finish();
        }

        @Override
        public void onError(int type, String message) {
            // Type codes 1 to 5 are logged as init, login, pay, create-role and update-role
            // failures. Any other type logs the raw code together with the message.
            switch (type) {
                case 1:
                    MainActivity.Print("初始化失败 " + message);
                    break;
                case 2:
                    MainActivity.Print("登陆失败 " + message);
                    break;
                case 3:
                    MainActivity.Print("支付失败 " + message);
                    break;
                case 4:
                    MainActivity.Print("创建角色失败 " + message);
                    break;
                case 5:
                    MainActivity.Print("更新角色信息失败 " + message);
                    break;
                default:
                    MainActivity.Print("onError type = " + type + "  , message = " + message);
                    break;
            }
        }

        @Override
        public void createRoleSuccess() {
            MainActivity.Print("创建角色成功");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The SDK receives the lifecycle onCreate before sdkInit registers the shared callback.
        // initSuccess or onError then reports the result.
        YYReleaseSDK.getInstance().onCreate(this);
        YYReleaseSDK.getInstance().sdkInit(this, this.callback);
    }

    @Override
    public void Login() {
        super.Login();
        // Posted to the UI thread of Unity's current activity, so the SDK login runs there
        // whichever thread calls Login.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YYReleaseSDK.getInstance().sdkLogin(MainActivity.activity, MainActivity.this.callback);
            }
        });
    }

    @Override
    public void CreateRole(String roleData) {
        super.CreateRole(roleData);
        // The roleData argument is not read here. The SDK gets a GameInfo built from the inherited
        // role fields.
        YYReleaseSDK.getInstance().createRole(this, getGameInfo(), this.callback);
    }

    @Override
    public void UpdatePlayerInfo(String playerInfo) {
        super.UpdatePlayerInfo(playerInfo);
        YYReleaseSDK.getInstance().setGameInfo(this, getGameInfo(), true, this.callback);
    }

    @Override
    public void UpdateLevel(int level) {
        super.UpdateLevel(level);
        YYReleaseSDK.getInstance().levelUpdate(this, getGameInfo());
    }

    /**
     * Builds a new GameInfo on every call from the role, zone and VIP fields inherited from the
     * base activity. The zone id also fills the server id.
     */
    public GameInfo getGameInfo() {
        GameInfo gameInfo = new GameInfo();
        gameInfo.setRoleId(roleId);
        gameInfo.setRoleLevel(roleLevel);
        gameInfo.setRoleName(roleName);
        gameInfo.setZoneId(zoneId);
        gameInfo.setServerId(zoneId);
        gameInfo.setZoneName(zoneName);
        gameInfo.setVipLevel(vip);
        return gameInfo;
    }

    @Override
    public void LoginOut() {
        super.LoginOut();
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YYReleaseSDK.getInstance().sdkLogout(MainActivity.activity, MainActivity.this.callback);
            }
        });
    }

    @Override
    public void Exit() {
        super.Exit();
        // When the SDK reports exitSuccess, the shared callback finishes this activity.
        YYReleaseSDK.getInstance().onSdkExit(this, getGameInfo(), this.callback);
    }

    @Override
    public void Pay(String payInfo) {
        super.Pay(payInfo);
        // Space-separated fields: money, (unused), order id, product name, product id, order type
        String[] strArray = payInfo.split(" ");
        // Fewer than six fields throws ArrayIndexOutOfBoundsException, and a product name that
        // contains spaces shifts every later field.
        String money = strArray[0];
        String orderId = strArray[2];
        String productName = strArray[3];
        String productId = strArray[4];
        String extraData = this.zPackage + "|" + strArray[5];
        // Money must parse as a whole number. The SDK gets that amount times 100 as a string,
        // while the sign request keeps the unscaled price. For example, "6 x 1001 Gems p01 2"
        // gives money "600", price 6 and extInfo "2112001|2".
        int price = Integer.parseInt(money);
        String amountInCents = String.valueOf(price * 100);
        final GamePayInfo gamePayInfo = new GamePayInfo();
        gamePayInfo.setExtInfo(extraData);
        gamePayInfo.setMoney(amountInCents);
        gamePayInfo.setNotifyUrl("http://game-server.example/apip/mangGuo4S00");
        gamePayInfo.setCpOrderId(orderId);
        gamePayInfo.setProductCount(1);
        gamePayInfo.setProductId(productId);
        gamePayInfo.setProductName(productName);
        // Permits every operation on the current thread, so the thread policy does not flag the
        // blocking HTTP post below.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        JSONObject jObject = null;
        try {
            jObject = new JSONObject();
            jObject.put("appId", "YOUR_APP_ID");
            jObject.put("cpOrderId", orderId);
            jObject.put("roleId", roleId);
            jObject.put("zoneId", zoneId);
            jObject.put("amount", price);
            jObject.put("package", this.zPackage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String userInfo = jObject.toString();
        String userInfoEncode = J8Util.encodeString(userInfo);
        Print("PHP请求明文:" + userInfo);
        Print("请求密文:" + userInfoEncode);
        Map<String, String> params = new HashMap<>();
        params.put("data", userInfoEncode);
        // The sign request runs synchronously on the calling thread, and its encoded reply is
        // decoded before it is parsed.
        String decodeString = J8Util.decodeString(J8Util.submitPostData("http://game-server.example/apip/mangGuo4S00/pay_sign", params, "utf-8"));
        Print("PHP返回明文===" + decodeString);
        try {
            // The decoded reply must be JSON with a string sign. If parsing fails or sign is
            // absent, the JSONException ends Pay before any SDK payment starts.
            JSONObject signObject = new JSONObject(decodeString);
            Print((String) signObject.get("sign"));
            gamePayInfo.setSign((String) signObject.get("sign"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Built before posting, so the runnable uses the role values as they were when Pay was
        // called.
        final GameInfo gameInfo = getGameInfo();
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YYReleaseSDK.getInstance().doPay(MainActivity.activity, gameInfo, gamePayInfo, MainActivity.this.callback);
            }
        });
    }

    /**
     * Each lifecycle override lets the superclass run first and then forwards the same event to
     * the SDK singleton.
     */
    @Override
    protected void onPause() {
        super.onPause();
        YYReleaseSDK.getInstance().onSdkPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YYReleaseSDK.getInstance().onSdkStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YYReleaseSDK.getInstance().onSdkResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        YYReleaseSDK.getInstance().onSdkStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YYReleaseSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YYReleaseSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YYReleaseSDK.getInstance().onSdkDestory(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YYReleaseSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
