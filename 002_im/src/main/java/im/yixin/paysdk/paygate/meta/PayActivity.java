/*
 * Parses a JSON array of pay activities into list items and marks the first parsed entry as the
 * default selection. parseList, or parseListFromObject which reads the "activityList" key, drives
 * the loop, and parseActivity builds each item field by field. After parsing, setSelected is the
 * only way the selection state changes.
 */
package im.yixin.paysdk.paygate.meta;

import static im.yixin.common.util.JsonUtil.hasNonNullValue;

import im.yixin.common.widget.adapter.ViewTypeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity implements ViewTypeItem {

    /**
     * 活动ID
     */
    private String id;
    /**
     * 描述
     */
    private String description;
    /**
     * 固定面额提示
     */
    private String fixedAmountMessage;
    /**
     * 是否已选中
     */
    private boolean selected;

    /**
     * 活动链接
     */
    private String activityLink;

    /**
     * Returns null rather than an empty list for both a null and a zero-length array, so callers
     * have one null check to cover both cases.
     */
    public static List<PayActivity> parseList(JSONArray activities) {
        if (activities == null) {
            return null;
        }
        if (activities.length() == 0) {
            return null;
        }

        List<PayActivity> result = new ArrayList<PayActivity>();
        for (int i = 0; i < activities.length(); i++) {
            // A JSONException anywhere, including while fetching element i, throws away the items
            // already collected and makes the whole result null.
            try {
                PayActivity activity = parseActivity(((JSONObject) activities.get(i)));
                if (activity != null) {
                    // 第一个是默认选中
                    if (i == 0) {
                        activity.setSelected(true);
                    }
                    result.add(activity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return result;
    }

    public static List<PayActivity> parseListFromObject(JSONObject json) {
        try {
            // getJSONArray throws when "activityList" is missing or is not an array. That
            // exception is caught here and turned into null, the same result as an empty list.
            return parseList(json.getJSONArray("activityList"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every key is optional. A missing key leaves its field null, so an object with none of the
     * keys still produces a non-null PayActivity. The result is null only for a null argument or a
     * JSONException while reading.
     */
    private static PayActivity parseActivity(JSONObject activity) {
        if (activity == null) {
            return null;
        }
        try {
            PayActivity act = new PayActivity();
            if (activity.has("id")) {
                act.setId(activity.getString("id"));
            }
            if (activity.has("description")) {
                act.setDescription(activity.getString("description"));
            }
            if (activity.has("fixedAmountMessage")) {
                act.setFixedAmountMessage(activity.getString("fixedAmountMessage"));
            }
            // Unlike the three keys above, which are checked with has, activityLink is guarded by
            // hasNonNullValue.
            if (hasNonNullValue(activity, "activityLink")) {
                act.setActivityLink(activity.getString("activityLink"));
            }
            return act;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setFixedAmountMessage(String fixedAmountMessage) {
        this.fixedAmountMessage = fixedAmountMessage;
    }

    public String getFixedAmountMessage() {
        return fixedAmountMessage;
    }

    public void setActivityLink(String activityLink) {
        this.activityLink = activityLink;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getActivityLink() {
        return activityLink;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public String toString() {
        return "YXPayActivity{" +
                "desc='" + description + '\'' +
                ", tip='" + fixedAmountMessage + '\'' +
                '}';
    }
}
