/*
 * Converts a share request of the form `{"to": platform, "data": {img, icon, title, desc, url}}`
 * into a ShareInfo. A missing `to` or `data` makes parse log the JSONException and return null.
 * Absent or null optional keys leave the matching content field null.
 */
package im.yixin.common.web.share;

import im.yixin.common.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo {

    static class ShareContent {
        String imageUrl;
        String iconUrl;
        String title;
        String description;
        String url;
    }

    /**
     * Values compared against the request's `to` field; ShareHelper acts on every constant except
     * WX_LINE.
     */
    public static final String YX_FRIEND = "yxFriend";
    public static final String YX_LINE = "yxLine";
    public static final String WX_FRIEND = "wxFriend";
    public static final String WX_LINE = "wxLine";
    public static final String SYSTEM_SHARE = "systemShare";
    public ShareContent content;
    public String platform;

    public static ShareInfo parse(JSONObject json) {
        try {
            String platform = json.getString("to");
            JSONObject jsonObject = json.getJSONObject("data");
            ShareContent shareContent = new ShareContent();
            // hasNonNullValue guards each key, so one missing field does not fail the whole parse.
            if (JsonUtil.hasNonNullValue(jsonObject, "img")) {
                shareContent.imageUrl = jsonObject.getString("img");
            }
            if (JsonUtil.hasNonNullValue(jsonObject, "icon")) {
                shareContent.iconUrl = jsonObject.getString("icon");
            }
            if (JsonUtil.hasNonNullValue(jsonObject, "title")) {
                shareContent.title = jsonObject.getString("title");
            }
            if (JsonUtil.hasNonNullValue(jsonObject, "desc")) {
                shareContent.description = jsonObject.getString("desc");
            }
            if (JsonUtil.hasNonNullValue(jsonObject, "url")) {
                shareContent.url = jsonObject.getString("url");
            }
            ShareInfo result = new ShareInfo();
            result.platform = platform;
            result.content = shareContent;
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
