package im.yixin.gamesdk.meta;

import android.text.TextUtils;

import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.util.YXLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏内部账号
 *
 */
public class InnerGameAccount extends GameAccount {
	
	/** 
	* @Fields isRegisterUser : 是否是注册后登录
	*/ 
	private boolean isRegisterUser;
	
	/**
	 * Returns null for empty or malformed input or when accountId is missing. Outside the DC SDK,
	 * nick, icon and ingame are required as well. The optional fields are skipped with a log line
	 * when their type is wrong.
	 */
	public static InnerGameAccount fromJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject jsonObj = new JSONObject(json);
			InnerGameAccount account = new InnerGameAccount();
			account.setAccountId(jsonObj.getString("accountId"));
			// For the DC SDK only accountId is read.
			if (YXGameApiFactory.get().isDCSdk()) {
				return account;
			}
			account.setNick(jsonObj.getString("nick"));
			account.setIcon(jsonObj.getString("icon"));
			account.setIngame(jsonObj.getBoolean("ingame"));
			if (jsonObj.has("yid")) {
				try {
					account.setYid(jsonObj.getString("yid"));
				} catch (Exception e) {
					YXLog.e(JSONObject.class, "json error yid");
				}
			}
			if (jsonObj.has("lastTimeInGame")){
				try {
					// optLong gives 0 when the value cannot be read as a number.
					account.setLastTimeInGame(jsonObj.optLong("lastTimeInGame"));
				} catch (Exception e) {
					YXLog.e(JSONObject.class, "json error lastTimeInGame");
				}
			}
			if (jsonObj.has("registerUser")) {
				try {
					account.setRegisterUser(jsonObj.getBoolean("registerUser"));
				} catch (Exception e) {
					YXLog.e(JSONObject.class, "json error isRegisterUser");
				}
			}
			return account;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean isRegisterUser() {
		return isRegisterUser;
	}

	public void setRegisterUser(boolean isRegisterUser) {
		this.isRegisterUser = isRegisterUser;
	}

}
