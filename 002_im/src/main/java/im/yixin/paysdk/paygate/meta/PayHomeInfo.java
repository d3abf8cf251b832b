/*
 * Parses the pay home-screen response into four optional sections plus a status code: cash-back
 * prizes, the most recent trade, an offer-access flag and the activity list. parse creates the
 * JSONObject once and hands each section's sub-object or array to the matching nested fromJson or
 * parseList. Each of those returns null on its own failures instead of stopping the others.
 * parser() wraps parse in a ResponseParser, and hasAnyData tells callers whether any section came
 * back.
 */
package im.yixin.paysdk.paygate.meta;

import static im.yixin.common.util.JsonUtil.hasNonNullValue;

import android.text.TextUtils;

import im.yixin.common.util.JsonUtil;
import im.yixin.gamesdk.parser.BaseResultParser;
import im.yixin.gamesdk.parser.ResponseParser;
import im.yixin.paysdk.PayLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayHomeInfo {

    /**
     * 返现活动列表
     */
    private List<PrizeItem> prizes;

    /**
     * 最后一笔交易
     */
    private PayTradeRecord goods;

    /**
     * 活动列表
     */
    private List<PayActivity> activities;

    /**
     * 优惠活动判断
     */
    private NoAccessPrize noAccessPrize;

    /**
     * Status code from the response. parse sets it to 250 when the "code" key has no value.
     */
    private int code;


    /**
     * 最近一笔交易
     */
    public static class PayTradeRecord {
        private String goodName;
        private String amount;
        private long payTime;
        private String myPayTradeListUrl; //去查看（我的账单链接）
        private String actualAmount; // 使用代金券后实际支付的金额
        private String payToolTypeDesc; // 支付方式描述

        /**
         * Reads straight from the object it is given. parse passes the top-level response, so
         * these keys sit beside the list keys rather than under a nested key. goodName, amount,
         * payTime and payToolTypeDesc are required; if any one is missing, the whole record is
         * null.
         */
        public static PayTradeRecord fromJson(JSONObject responseObj) {
            if (responseObj == null) {
                return null;
            }
            PayTradeRecord record = new PayTradeRecord();
            try {
                record.setGoodName(responseObj.getString("goodName"));
                record.setAmount(responseObj.getString("amount"));
                record.setPayTime(responseObj.getLong("payTime"));
                // actualAmount stays null when absent, while myPayTradeListUrl below falls back to
                // an empty string, so the two need different emptiness checks.
                if (JsonUtil.hasNonNullValue(responseObj, "actualAmount")) {
                    record.setActualAmount(responseObj.getString("actualAmount"));
                }
                record.setPayToolTypeDesc(responseObj.getString("payToolTypeDesc"));
                record.setMyPayTradeListUrl(hasNonNullValue(responseObj, "myPayTradeListUrl") ? responseObj.getString("myPayTradeListUrl") : "");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return record;
        }

        public String getMyPayTradeListUrl() {
            return myPayTradeListUrl;
        }

        public void setMyPayTradeListUrl(String myPayTradeListUrl) {
            this.myPayTradeListUrl = myPayTradeListUrl;
        }

        public void setPayTime(long payTime) {
            this.payTime = payTime;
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
         * payTime is treated as milliseconds since the epoch and formatted in the device's default
         * time zone. For example, 0 gives "1970-01-01 08:00:00" on a UTC+8 device. A new formatter
         * is created on each call, so no SimpleDateFormat instance is shared.
         */
        public String formatPayTime() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(new Date(payTime));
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

    /**
     * 返现活动
     */
    public static class PrizeItem {
        private String prizeName;
        private String exchangeCode;
        private String linkUrl;

        /**
         * prizeName and exchangeCode are required. linkUrl becomes "" when absent, so getLinkUrl
         * never returns null for an item parsed here.
         */
        public static PrizeItem fromJson(JSONObject data) {
            if (data == null) {
                return null;
            }
            PrizeItem dp = new PrizeItem();
            try {
                dp.setPrizeName(data.getString("prizeName"));
                dp.setExchangeCode(data.getString("exchangeCode"));
                dp.setLinkUrl(hasNonNullValue(data, "linkUrl") ? data.getString("linkUrl") : "");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return dp;
        }

        /**
         * Unlike PayActivity.parseList, a failing element is printed and skipped instead of
         * voiding the list. As a result, a non-empty array whose elements all fail gives an empty,
         * non-null list. A null or empty array still gives null.
         */
        public static List<PrizeItem> parseList(JSONArray list) {
            if (list == null) {
                return null;
            }
            if (list.length() == 0) {
                return null;
            }

            List<PrizeItem> data = new ArrayList<PrizeItem>();
            for (int i = 0; i < list.length(); i++) {
                try {
                    PrizeItem dp = fromJson(list.getJSONObject(i));
                    if (dp != null) {
                        data.add(dp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return data;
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

        /**
         * True only for a code that is neither null nor empty.
         */
        public boolean hasExchangeCode() {
            return !TextUtils.isEmpty(exchangeCode);
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }

    /**
     * 优惠活动判断
     */
    public static class NoAccessPrize {
        boolean accessPrize; // 是否获得过返现
        String activityListUrl; // 优惠活动

        public static NoAccessPrize fromJson(JSONObject data) {
            if (data == null) {
                return null;
            }
            NoAccessPrize obj = new NoAccessPrize();
            try {
                // The && short-circuits, so getBoolean runs only after hasNonNullValue passes, and
                // accessPrize defaults to false when the key is absent. A value getBoolean cannot
                // convert still throws, and that makes the whole object null.
                obj.setAccessPrize(hasNonNullValue(data, "isAccessPrize") && data.getBoolean("isAccessPrize"));
                obj.setActivityListUrl(hasNonNullValue(data, "activityListUrl") ? data.getString("activityListUrl") : "");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return obj;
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


    /**
     * Returns null for a null or empty string and for text that is not a JSON object. A section
     * key that is present but has the wrong type, such as "activityList" holding a string, makes
     * getJSONArray throw, and that also discards the whole result.
     */
    public static PayHomeInfo parse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        try {
            JSONObject data = new JSONObject(response);

            PayHomeInfo info = new PayHomeInfo();


            // Each optional section is guarded by hasNonNullValue, so an absent key reaches its
            // sub-parser as null and becomes a null section instead of an exception.
            JSONArray prizesList = hasNonNullValue(data, "payTradeActivityList") ? data.getJSONArray("payTradeActivityList") : null;
            List<PrizeItem> prizes = PrizeItem.parseList(prizesList);

            JSONObject accessPrize = hasNonNullValue(data, "noAccessPrize") ? data.getJSONObject("noAccessPrize") : null;
            NoAccessPrize noAccessPrize = NoAccessPrize.fromJson(accessPrize);

            // 支付记录
            PayTradeRecord record = PayTradeRecord.fromJson(data);

            JSONArray activityList = hasNonNullValue(data, "activityList") ? data.getJSONArray("activityList") : null;
            List<PayActivity> activities = PayActivity.parseList(activityList);
            // 250 is used whenever "code" is missing. A value getInt cannot convert throws, and
            // the whole parse then returns null.
            int code = hasNonNullValue(data, "code") ? data.getInt("code") : 250;

            info.setPrizes(prizes);
            info.setGoods(record);
            info.setNoAccessPrize(noAccessPrize);
            info.setActivities(activities);
            info.setCode(code);
            return info;
        } catch (JSONException e) {
            PayLogger.error(PayHomeInfo.class, "json error:", e);
        }
        return null;
    }

    /**
     * parseResult sends the raw body through parse, so this parser yields null for empty or
     * malformed bodies instead of throwing.
     */
    public static ResponseParser<PayHomeInfo> parser() {
        return new BaseResultParser() {
            public PayHomeInfo parseInfo(String response) {
                return PayHomeInfo.parse(response);
            }

            @Override
            public boolean handleResult() {
                return true;
            }

            @Override
            public Object parseResult(String response) throws Exception {
                return parseInfo(response);
            }
        };
    }

    public List<PrizeItem> getPrizes() {
        return prizes;
    }

    public void setPrizes(List<PrizeItem> infoList) {
        this.prizes = infoList;
    }

    public void setCode(int code){this.code = code;}

    public void setNoAccessPrize(NoAccessPrize noAccessPrize) {
        this.noAccessPrize = noAccessPrize;
    }


    public void setGoods(PayTradeRecord goods) {
        this.goods = goods;
    }

    public void setActivities(List<PayActivity> activities) {
        this.activities = activities;
    }

    public PayTradeRecord getGoods() {
        return goods;
    }

    public List<PayActivity> getActivities() {
        return activities;
    }


    public NoAccessPrize getNoAccessPrize() {
        return noAccessPrize;
    }


    /**
     * code is ignored here. A body such as {"code":0} gives false, because every list key is
     * absent and PayTradeRecord.fromJson fails on the missing goodName. An empty but non-null
     * prize list from PrizeItem.parseList still counts as data.
     */
    public boolean hasAnyData() {
        return prizes != null || goods != null || noAccessPrize != null || activities != null;
    }

    public int getCode(){
        return this.code;
    }
}
