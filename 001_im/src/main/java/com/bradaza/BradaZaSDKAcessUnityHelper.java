/*
 * Delivers SDK results to a Unity game object as JSON strings through
 * UnityPlayer.UnitySendMessage. The enum constants name the callbacks, and GAMESENCE is the
 * receiving object's name that every send shares. sendUnityMessage normalizes its input: null,
 * empty or unparsable results become a failure object with code 1, and a parsed object lacking
 * "data" or holding JSON null there gets an empty string.
 */
package com.bradaza;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * 游戏平台SDK接入unity3d回调枚举
 * 无法实例化，作用相当于静态变量
 */
public enum BradaZaSDKAcessUnityHelper {
	initCb,
	loginCb,
	payCb,
	exitCb,
	/**
	 * 注销回调
	 */
	logoutCb,
	getChannelIdCb,
	serverListCb,
	getAvatarCb,
	uploadAvatarCb,
	shareCb,
	shareStatusCb,
	floatLogoutCb,
	floatAccountChangeCb,
	redeemCodeCb,
	// 合并分享
	mashupShareCb,
	checkSingleOrderCb,
	showAdCb;

	/**
	 * Messages go to the literal "gameObjectName" until setUnityGameObjectName replaces this
	 * value.
	 */
	public static String GAMESENCE = "gameObjectName";

	public static void setUnityGameObjectName(String gameObject){
		GAMESENCE = gameObject;
	}
	
	/**
	 * methodName is passed through unchanged as the Unity method to invoke on GAMESENCE.
	 */
	public static void sendUnityMessage(String methodName,String results) {
		if (results == null || results.length() == 0) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("code", 1);
				jo.put("message", "失败");
				jo.put("data", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println(GAMESENCE + "jo.tostring:" + jo.toString());
			UnityPlayer.UnitySendMessage(GAMESENCE, methodName, jo.toString());
		} else {
			try {
				JSONObject jo = new JSONObject(results);
				// 缺少data或data为JSON null时补空字符串
				if (!jo.has("data") || jo.get("data") == null || jo.get("data").equals(null)) {
					jo.put("data", "");
				}
				System.out.println(GAMESENCE + "jo.tostring:" + jo.toString());
				UnityPlayer.UnitySendMessage(GAMESENCE, methodName, jo.toString());
			} catch (Exception e) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("code", 1);
					jo.put("message", "失败");
					jo.put("data", "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				System.out.println(GAMESENCE + "jo.tostring:" + jo.toString());
				UnityPlayer.UnitySendMessage(GAMESENCE, methodName, jo.toString());
			}

		}
	}
}
