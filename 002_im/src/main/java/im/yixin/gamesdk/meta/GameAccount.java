/*
 * Holds one game account's profile and login data. fromJson builds it from JSON text. accountId,
 * nick, icon and ingame are read with strict getters, so a missing one makes the whole parse
 * return null. When the SDK factory reports isDCSdk, only accountId is read. yid, lastTimeInGame
 * and registerUser are read only when present; a bad value is logged and skipped. pi and token are
 * never read from JSON and are set only through their setters.
 */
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
public class GameAccount {

	private String accountId;
	private String nick;
	private String icon;
	private boolean ingame;
	private String yid;
	private long lastTimeInGame;
	/**
	 * With code 900 the server's message, which AuthManager shows in its dialog.
	 */
	private String pi;
	private String token;

	/** 
	* @Fields isRegisterUser : 是否是注册后登录
	*/ 
	private boolean isRegisterUser;
	
	public static GameAccount fromJson(String json) {
		// Null or empty text returns null without parsing.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject jsonObj = new JSONObject(json);
			GameAccount account = new GameAccount();
			account.setAccountId(jsonObj.getString("accountId"));
			// This early return leaves every other field at its default value.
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
					// optLong falls back to 0 when the value is not a number.
					account.setLastTimeInGame(jsonObj.optLong("lastTimeInGame"));
				} catch (Exception e) {
					YXLog.e(JSONObject.class, "json error lastTimeInGame");
				}
			}
			if (jsonObj.has("registerUser")) {
				try {
					// The JSON key "registerUser" fills the isRegisterUser field.
					account.setRegisterUser(jsonObj.getBoolean("registerUser"));
				} catch (Exception e) {
					YXLog.e(JSONObject.class, "json error isRegisterUser");
				}
			}
			return account;
		} catch (JSONException e) {
			// A failed strict read or malformed text prints the stack trace and falls through to
			// return null.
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

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIngame(boolean ingame) {
		this.ingame = ingame;
	}

	public void setYid(String yid) {
		this.yid = yid;
	}

	public void setLastTimeInGame(long lastTimeInGame) {
		this.lastTimeInGame = lastTimeInGame;
	}

	public String getPi() {
		return pi;
	}

	public void setPi(String pi) {
		this.pi = pi;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
