package im.yixin.gamesdk.config;

import android.text.TextUtils;

import im.yixin.common.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds an image address and a click address for an exit display, read from a JSON object in which
 * each key is optional. Missing or null keys leave their field null, and isValid requires both
 * fields to be non-empty. ConfigManager prefetches this image once the config has loaded.
 */
public class ExitConfig {
    //图片地址
    private String image;

    //点击图片地址
    private String url;

    public static ExitConfig fromJson(JSONObject jsonObject) {
        // A null object gives null; any other object yields an instance, possibly with both fields
        // null.
        if (jsonObject == null)
            return null;
        ExitConfig exitConfig = new ExitConfig();
        try {
            if (JsonUtil.hasNonNullValue(jsonObject, "image")) {
                // getString coerces non-string values, so a number here becomes its text form.
                exitConfig.setImage(jsonObject.getString("image"));
            }
            if (JsonUtil.hasNonNullValue(jsonObject, "url")) {
                exitConfig.setUrl(jsonObject.getString("url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exitConfig;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(image) && !TextUtils.isEmpty(url);
    }
}
