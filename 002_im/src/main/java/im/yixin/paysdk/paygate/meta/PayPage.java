/*
 * Turns the JSON body of a payment-completion response into a PayPage that bundles a prize list, a
 * no-prize notice, the trade record, an activity list and a response code. parse builds each part
 * with its own static parser and hands the parts to the setters. The nested parsers catch their
 * own JSON errors and yield null, so one bad part leaves the others intact, while an error at the
 * top level makes the whole result null. parser() wraps parse for callers that expect a
 * ResultParser, and hasContent tells whether any of the four parts came through.
 */
package im.yixin.paysdk.paygate.meta;

import android.text.TextUtils;

import im.yixin.common.util.JsonParserUtil;
import im.yixin.gamesdk.f.parser.BaseResultParser;
import im.yixin.gamesdk.f.parser.ResultParser;
import im.yixin.paysdk.PayLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//用于支付完成页面数据展示
public class PayPage {

    /**
     * 奖品列表
     */
    private List<PrizeItem> payTradeActivities;

    private NoAccessPrize noAccessPrize;

    /**
     * Read from the same top-level object as the other keys, not from a nested one; null when any
     * of its required keys is missing.
     */
    private PayTradeRecord goods;

    private List<PayActivity> activities;

    private int code;

    /**
     * Returns null for a null or empty string and for any JSONException raised at this level, for
     * example when the text is not a JSON object or when code is not numeric; errors caught inside
     * the NoAccessPrize, PayTradeRecord and PrizeItem parsers do not reach this catch.
     */
    public static PayPage parse(String json) {
        PayPage payPage = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                PayPage page = new PayPage();
                List<PrizeItem> list = null;
                // The list stays null when the key is absent, and parsePrizeList also gives null
                // for an empty array, so a null list means no prizes either way.
                if (JsonParserUtil.hasValidValue(jsonObject, "payTradeActivityList")) {
                    list = PrizeItem.parsePrizeList(jsonObject.getJSONArray("payTradeActivityList"));
                }
                NoAccessPrize noAccessPrize = null;
                JSONObject prizeObj = JsonParserUtil.hasValidValue(jsonObject, "noAccessPrize") ? jsonObject.getJSONObject("noAccessPrize") : null;
                if (prizeObj != null) {
                    noAccessPrize = NoAccessPrize.parse(prizeObj);
                }
                // The whole object is passed because the trade fields sit beside the lists at the
                // top level.
                PayTradeRecord record = PayTradeRecord.fromJson(jsonObject);
                // parseList receives null, not an empty array, when activityList is missing.
                List<PayActivity> activities = PayActivity.parseList(JsonParserUtil.hasValidValue(jsonObject, "activityList") ? jsonObject.getJSONArray("activityList") : null);
                // 250 is the fallback when the response carries no usable code; a code that is
                // present but not numeric throws and discards the whole page.
                int code = JsonParserUtil.hasValidValue(jsonObject, "code") ? jsonObject.getInt("code") : 250;
                page.setPayTradeActivities(list);
                page.setGoods(record);
                page.setNoAccessPrize(noAccessPrize);
                page.setActivities(activities);
                page.setCode(code);
                payPage = page;
            } catch (JSONException e) {
                PayLog.error(PayPage.class, "json error:", e);
            }
        }
        return payPage;
    }

    /**
     * Each call returns a new anonymous parser whose handleResult is fixed to true and whose
     * parseResult delegates to parse, so JSON errors come back as a null result rather than as a
     * thrown exception.
     */
    public static ResultParser<PayPage> parser() {
        return new BaseResultParser() {
            @Override
            public boolean handleResult() {
                return true;
            }

            @Override
            public PayPage parseResult(String res) throws Exception {
                return parsePayPage(res);
            }

            public PayPage parsePayPage(String res) {
                return PayPage.parse(res);
            }
        };
    }

    public List<PrizeItem> getPayTradeActivities() {
        return payTradeActivities;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setNoAccessPrize(NoAccessPrize noAccessPrize) {
        this.noAccessPrize = noAccessPrize;
    }

    public void setGoods(PayTradeRecord goods) {
        this.goods = goods;
    }

    public void setPayTradeActivities(List<PrizeItem> payTradeActivities) {
        this.payTradeActivities = payTradeActivities;
    }

    public PayTradeRecord getGoods() {
        return goods;
    }

    public void setActivities(List<PayActivity> activities) {
        this.activities = activities;
    }

    public NoAccessPrize getNoAccessPrize() {
        return noAccessPrize;
    }

    public List<PayActivity> getActivities() {
        return activities;
    }

    /**
     * The code field is not considered here. A prize list that parsed to empty because every
     * element failed is still non-null and counts as content.
     */
    public boolean hasContent() {
        return payTradeActivities != null || goods != null || noAccessPrize != null || activities != null;
    }

    public int getCode() {
        return code;
    }

    /**
     * Holds the isAccessPrize flag and an activity list URL, both read from the nested
     * noAccessPrize object.
     */
    public static class NoAccessPrize {

        boolean accessPrize;
        String activityListUrl;

        /**
         * Returns null for a null object or a JSONException; keys that fail hasValidValue fall
         * back to false and an empty URL instead, so an object with neither key still yields a
         * NoAccessPrize.
         */
        public static NoAccessPrize parse(JSONObject jsonObject) {
            if (jsonObject != null) {
                NoAccessPrize noAccessPrize = new NoAccessPrize();
                try {
                    noAccessPrize.setAccessPrize(JsonParserUtil.hasValidValue(jsonObject, "isAccessPrize") ? jsonObject.getBoolean("isAccessPrize") : false);
                    noAccessPrize.setActivityListUrl(JsonParserUtil.hasValidValue(jsonObject, "activityListUrl") ? jsonObject.getString("activityListUrl") : "");
                    return noAccessPrize;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public void setActivityListUrl(String activityListUrl) {
            this.activityListUrl = activityListUrl;
        }

        public void setAccessPrize(boolean accessPrize) {
            this.accessPrize = accessPrize;
        }

        public boolean isAccessPrize() {
            return accessPrize;
        }

        public String getActivityListUrl() {
            return activityListUrl;
        }
    }

    public static class PayTradeRecord {

        private String goodName;
        private String amount;
        private long payTime;
        private String actualAmount;
        private String payToolTypeDesc;
        private String myPayTradeListUrl;

        /**
         * goodName, amount, payTime and payToolTypeDesc are required: if any is missing or of the
         * wrong type, the exception is caught and null is returned rather than a half-filled
         * record. actualAmount stays null when absent, while myPayTradeListUrl falls back to an
         * empty string.
         */
        public static PayTradeRecord fromJson(JSONObject jsonObject) {
            PayTradeRecord record = null;
            if (jsonObject != null) {
                PayTradeRecord parsed = new PayTradeRecord();
                try {
                    parsed.setGoodName(jsonObject.getString("goodName"));
                    parsed.setAmount(jsonObject.getString("amount"));
                    parsed.setPayTime(jsonObject.getLong("payTime"));
                    if (JsonParserUtil.hasValidValue(jsonObject, "actualAmount")) {
                        parsed.setActualAmount(jsonObject.getString("actualAmount"));
                    }
                    parsed.setPayToolTypeDesc(jsonObject.getString("payToolTypeDesc"));
                    parsed.setMyPayTradeListUrl(JsonParserUtil.hasValidValue(jsonObject, "myPayTradeListUrl") ? jsonObject.getString("myPayTradeListUrl") : "");
                    record = parsed;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return record;
        }

        public String getMyPayTradeListUrl() {
            return myPayTradeListUrl;
        }

        public void setPayTime(long payTime) {
            this.payTime = payTime;
        }

        public void setMyPayTradeListUrl(String myPayTradeListUrl) {
            this.myPayTradeListUrl = myPayTradeListUrl;
        }

        public String getGoodName() {
            return goodName;
        }

        public void setGoodName(String goodName) {
            this.goodName = goodName;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        /**
         * payTime is taken as milliseconds since the epoch and shown in the device's default time
         * zone; with payTime 0 and a UTC zone the text is 1970-01-01 00:00:00.
         */
        public String getPayTimeText() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(payTime);
            return simpleDateFormat.format(date);
        }

        public void setActualAmount(String actualAmount) {
            this.actualAmount = actualAmount;
        }

        public String getActualAmount() {
            return actualAmount;
        }

        public void setPayToolTypeDesc(String payToolTypeDesc) {
            this.payToolTypeDesc = payToolTypeDesc;
        }

        public String getPayToolTypeDesc() {
            return payToolTypeDesc;
        }
    }

    public static class PrizeItem {

        private String prizeName;
        private String exchangeCode;
        private String linkUrl;

        /**
         * prizeName and exchangeCode must be present or the item is null; linkUrl defaults to an
         * empty string. hasExchangeCode later treats an empty code as having none.
         */
        public static PrizeItem parsePrize(JSONObject jsonObject) {
            PrizeItem item = null;
            if (jsonObject != null) {
                PrizeItem parsed = new PrizeItem();
                try {
                    parsed.setPrizeName(jsonObject.getString("prizeName"));
                    parsed.setExchangeCode(jsonObject.getString("exchangeCode"));
                    parsed.setLinkUrl(JsonParserUtil.hasValidValue(jsonObject, "linkUrl") ? jsonObject.getString("linkUrl") : "");
                    item = parsed;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return item;
        }

        /**
         * Elements that are not objects or lack a required key are skipped, so the list can be
         * shorter than the array or even empty; it is null only for a null or zero-length array.
         */
        public static List<PrizeItem> parsePrizeList(JSONArray jsonArray) {
            if (jsonArray == null || jsonArray.length() == 0) {
                return null;
            }
            List<PrizeItem> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    PrizeItem item = parsePrize(jsonArray.getJSONObject(i));
                    if (item != null) {
                        list.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return list;
        }

        public String getPrizeName() {
            return prizeName;
        }

        public void setPrizeName(String prizeName) {
            this.prizeName = prizeName;
        }

        public String getExchangeCode() {
            return exchangeCode;
        }

        public void setExchangeCode(String exchangeCode) {
            this.exchangeCode = exchangeCode;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public boolean hasExchangeCode() {
            return !TextUtils.isEmpty(exchangeCode);
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
