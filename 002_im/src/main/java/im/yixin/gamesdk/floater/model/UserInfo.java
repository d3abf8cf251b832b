/*
 * Holds the floating panel's user data, built by a parser that reads six fields with opt lookups:
 * missing text gives "" and a missing grade gives 0. keyValues turns account and nick into
 * label-value rows, while mobile, icon, grade and the star square URL are read only through
 * getters.
 */
package im.yixin.gamesdk.floater.model;

import android.text.TextUtils;

import im.yixin.common.widget.adapter.KeyValueItem;
import im.yixin.gamesdk.parser.BaseResultParser;
import im.yixin.gamesdk.parser.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 悬浮窗用户信息: the user row of the panel and the first rows of the account page.
 */
public class UserInfo {

    private String account;
    private String nick;
    private String mobile;
    private String userIcon;
    private int userGrade;
    private String starSquareUrl;

    public static ResponseParser<UserInfo> parser() {
        return new BaseResultParser<UserInfo>() {
            @Override
            public UserInfo parseResult(String json) throws Exception {
                // parseResult receives the result as a JSON string. Anything that is not an object
                // throws JSONException out of the parser.
                JSONObject jsonObj = new JSONObject(json);
                UserInfo info = new UserInfo();
                info.account = jsonObj.optString("account");
                info.nick = jsonObj.optString("nick");
                info.mobile = jsonObj.optString("mobile");
                info.userIcon = jsonObj.optString("userIcon");
                info.userGrade = jsonObj.optInt("userGrade");
                info.starSquareUrl = jsonObj.optString("starSquareUrl");
                return info;
            }
        };
    }

    /**
     * 账号信息条目 (not clickable); empty values are left out.
     */
    public List<KeyValueItem> keyValues() {
        // Account comes before nick, so a user with both gets two rows in that order, and a user
        // with neither gets an empty list.
        List<KeyValueItem> items = new ArrayList<>();
        if (!TextUtils.isEmpty(account)) {
            items.add(new KeyValueItem("账号", account));
        }
        if (!TextUtils.isEmpty(nick)) {
            items.add(new KeyValueItem("昵称", nick));
        }
        return items;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public int getUserGrade() {
        return userGrade;
    }

    public String getStarSquareUrl() {
        return starSquareUrl;
    }
}
