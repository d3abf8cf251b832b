package im.yixin.gamesdk.meta;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game package the server offers for upgrade. It keeps the JSON it was read from, so the
 * offer can be stored and read back.
 */
public class YXGamePackage implements Serializable {

    private String json;
    private String gameId;
    private int versionCode;
    private String versionName;
    private String url;
    private boolean forceUpgrade;

    /**
     * Returns null for empty or malformed input.
     */
    public static YXGamePackage fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            YXGamePackage gp = new YXGamePackage();
            gp.json = json;
            gp.gameId = jsonObj.optString("gameId");
            gp.versionCode = jsonObj.optInt("versionCode");
            gp.versionName = jsonObj.optString("versionName");
            gp.url = jsonObj.optString("url");
            gp.forceUpgrade = jsonObj.optBoolean("forceUpgrade");
            return gp;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getJson() {
        return json;
    }

    public String getGameId() {
        return gameId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    /**
     * The same offer: same game, version code and version name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof YXGamePackage)) {
            return false;
        }
        YXGamePackage other = (YXGamePackage) o;
        return versionCode == other.versionCode && TextUtils.equals(gameId, other.gameId)
                && TextUtils.equals(versionName, other.versionName);
    }

    @Override
    public int hashCode() {
        return (String.valueOf(gameId) + versionCode + versionName).hashCode();
    }
}
