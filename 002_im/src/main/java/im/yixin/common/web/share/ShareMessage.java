/*
 * Turns a JSON share request into a ShareMessage holding a target string from "to" and a
 * ShareContent filled from the "data" object. The string constants name share destinations that a
 * caller can compare against target, though parse itself does not check target against them.
 */
package im.yixin.common.web.share;

import im.yixin.common.util.JsonParserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享信息
 */

public class ShareMessage {

    /**
     * 把文本信息分享到本地社交平台上
     */
    static public final String SYSTEM_SHARE = "systemShare";

    /**
     * to wx friend
     */
    public static final String WX_FRIEND = "wxFriend";

    /**
     * to wx line
     */
    public static final String WX_LINE = "wxLine";

    /**
     * to yx friend
     */
    public static final String YX_FRIEND = "yxFriend";

    /**
     * to yx line
     */
    public static final String YX_LINE = "yxLine";

    /**
     * Each field stays null when its key is absent or rejected by the validity check in parse.
     */
    static class ShareContent {
        String imageUrl; // 分享消息配图地址
        String iconUrl; // 分享图标地址
        String title;
        String description;
        String linkUrl;
    }

    /**
     * share message's target
     */
    public String target;

    public ShareContent content;

    /**
     * Needs both "to" and "data" present; if either is missing, or any read throws JSONException,
     * the method returns null.
     */
    public static ShareMessage parse(JSONObject jsonObject) {
        ShareMessage shareMessage = null;
        try {
            String target = jsonObject.getString("to");
            JSONObject json = jsonObject.getJSONObject("data");
            ShareContent shareContent = new ShareContent();
            // Optional keys are copied only when JsonParserUtil.hasValidValue accepts them, so for
            // example data {"title":"Hi"} leaves every field but title null.
            if (JsonParserUtil.hasValidValue(json, "img")) {
                shareContent.imageUrl = json.getString("img");
            }
            if (JsonParserUtil.hasValidValue(json, "icon")) {
                shareContent.iconUrl = json.getString("icon");
            }
            if (JsonParserUtil.hasValidValue(json, "title")) {
                shareContent.title = json.getString("title");
            }
            if (JsonParserUtil.hasValidValue(json, "desc")) {
                shareContent.description = json.getString("desc");
            }
            if (JsonParserUtil.hasValidValue(json, "url")) {
                shareContent.linkUrl = json.getString("url");
            }
            // The message is created only after every read succeeds, so a caller never receives a
            // partly filled result.
            shareMessage = new ShareMessage();
            shareMessage.target  = target;
            shareMessage.content = shareContent;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return shareMessage;
    }
}
