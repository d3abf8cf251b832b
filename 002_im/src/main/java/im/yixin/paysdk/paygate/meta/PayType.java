/*
 * Turns the "payGateVOs" array into the rows of a pay-channel picker. parseList builds one PayType
 * per channel and marks the first as recommended. For channel type 13, parseCards reads
 * "cardInfos" into BankCard objects, and expandBankCards turns those into extra PayType rows, one
 * per card; cards in maintenance are disabled and placed last. The ChildItem methods give the
 * adapter each row's title, image and selectability.
 */
package im.yixin.paysdk.paygate.meta;

import static im.yixin.common.util.JsonUtil.hasNonNullValue;

import android.text.TextUtils;

import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.paysdk.PayLogger;
import im.yixin.paysdk.paygate.adapter.ChildItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayType implements ChildItem {

    /**
     * 支付渠道类型(普通渠道类型，银行卡类型按卡展示)
     */
    private int payToolType;
    /**
     * 渠道名
     */
    private String name;

    private String extra;
    /**
     * 渠道描述
     */
    private String desc;
    /**
     * 从接口获取到的 url
     */
    private String url;
    /**
     * 渠道图标
     */
    private String iconUrl;
    /**
     * 是否推荐
     */
    private boolean recommended;

    /**
     * 是否支持二维码
     */
    private boolean supportQRCode;

    /**
     * 是否已启用
     */
    private boolean enabled;
    /**
     * 银行卡按照点击展示
     */
    private List<BankCard> bankCards;


    /**
     * 快捷支付id
     */
    private String quickPayId;


    @Override
    public int getViewType() {
        // 0 marks a channel or card row, as opposed to PayActivity's 1 and VoucherHintItem's 3.
        return 0;
    }

    public void setPayToolType(int payToolType) {
        this.payToolType = payToolType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBankCards(List<BankCard> bankCards) {
        this.bankCards = bankCards;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }


    @Override
    public String toString() {
        return "YXPayType{" +
                "mPayToolType=" + payToolType +
                ", mName='" + name + '\'' +
                ", mDesc='" + desc + '\'' +
                ", mUrl='" + url + '\'' +
                ", recommend=" + recommended +
                ", cardInfos=" + bankCards +
                '}';
    }

    /**
     * One saved card inside a channel's "cardInfos". It is never a list row itself;
     * expandBankCards builds a PayType row from it.
     */
    static class BankCard {
        /** 银行名 */
        private String bankName;
        /** 卡号末四位 */
        private String cardNoTail;
        /** 卡类型  debit（储蓄卡）,credit（信用卡） */
        private String cardType;
        /** 是否维护 */
        private boolean maintain;
        /** 维护描述 */
        private String maintainDes;
        private String quickPayId;

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setMaintain(boolean maintain) {
            this.maintain = maintain;
        }

        public String getCardNoTail() {
            return cardNoTail;
        }

        public void setCardNoTail(String cardNoTail) {
            this.cardNoTail = cardNoTail;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public void setMaintainDes(String maintainDes) {
            this.maintainDes = maintainDes;
        }

        public boolean isMaintain() {
            return maintain;
        }

        public String getMaintainDes() {
            return maintainDes;
        }

        public void setQuickPayId(String quickPayId) {
            this.quickPayId = quickPayId;
        }

        /**
         * The check ignores case: "credit" or "CREDIT" gives 信用卡, while null, "debit" or any other
         * value falls back to 储蓄卡.
         */
        public String getCardTypeLabel() {
            if (getCardType() == null) {
                return "储蓄卡";
            }
            if (TextUtils.equals("debit", getCardType().toLowerCase())) {
                return "储蓄卡";
            } else if (TextUtils.equals("credit", getCardType().toLowerCase())) {
                return "信用卡";
            }
            return "储蓄卡";
        }

        /**
         * Joins the bank name, the card-type label and the tail. For example, bankName "B",
         * cardType "credit" and cardNoTail "1234" give "B 信用卡 (****1234)". A missing name or tail
         * prints as "null".
         */
        public String getDisplayText() {
            return getBankName() + " " + getCardTypeLabel() + " (****" + getCardNoTail() + ")";
        }

        public String getQuickPayIdValue() {
            return quickPayId;
        }


        /**
         * Every key is optional per card. However, a JSONException on any element discards all
         * cards and returns null. A null or empty array also returns null, and in each null case
         * expandBankCards then returns null to parseCards.
         */
        public static List<BankCard> parseCardList(JSONArray array) {
            if (array == null) {
                return null;
            }
            if (array.length() == 0) {
                return null;
            }
            List<BankCard> cards = new ArrayList<BankCard>();
            for (int i = 0; i < array.length(); i++) {

                try {
                    BankCard card = new BankCard();
                    JSONObject cardInfo = (JSONObject) array.get(i);
                    if (hasNonNullValue(cardInfo, "bankName")) {
                        card.setBankName(cardInfo.getString("bankName"));
                    }
                    if (hasNonNullValue(cardInfo, "cardNoTail")) {
                        card.setCardNoTail(cardInfo.getString("cardNoTail"));
                    }
                    if (hasNonNullValue(cardInfo, "cardType")) {
                        card.setCardType(cardInfo.getString("cardType"));
                    }
                    if (hasNonNullValue(cardInfo, "maintain")) {
                        card.setMaintain(cardInfo.getBoolean("maintain"));
                    }
                    if (hasNonNullValue(cardInfo, "maintainDes")) {
                        card.setMaintainDes(cardInfo.getString("maintainDes"));
                    }
                    if (hasNonNullValue(cardInfo, "quickPayId")) {
                        card.setQuickPayId(cardInfo.getString("quickPayId"));
                    }
                    cards.add(card);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return cards;
        }
    }


    @Override
    public boolean isSelectable() {
        // Every channel from parseList is enabled, so only card rows built from a card in
        // maintenance can be unselectable.
        return isEnabled();
    }

    /**
     * This is the only setter that returns this, so calls to it can be chained.
     */
    public PayType setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    @Override
    public String getImageUrl() {
        return getIconUrl();
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setSupportQRCode(boolean supportQRCode) {
        this.supportQRCode = supportQRCode;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getSubtitle() {
        // Returns the same name as getTitle; the channel's desc is not used for the subtitle.
        return getTitle();
    }

    public String getUrl() {
        return url;
    }

    public String getUrlWithResponseType() {
        // The suffix starts with "&", so it only extends a query that the url already has. For
        // example, "p?a=1" becomes "p?a=1&responseType=json".
        return url + "&responseType=json";
    }

    public void setQuickPayId(String quickPayId) {
        this.quickPayId = quickPayId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getPayToolType() {
        return payToolType;
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<BankCard> getBankCards() {
        return bankCards;
    }

    public boolean isSupportQRCode() {
        return supportQRCode;
    }

    public String getQuickPayId() {
        return quickPayId;
    }

    public boolean hasQuickPayId() {
        // In this code, only rows built by expandBankCards receive a quickPayId, so this is true
        // only for card rows whose card carried a non-empty id.
        return !TextUtils.isEmpty(getQuickPayId());
    }


    /**
     * 解析支付方式集合
     */
    public static List<PayType> parseList(JSONArray array) {
        // Returns null for a null or empty array. A JSONException on one element, such as a
        // missing payToolType, name, desc, url or iconUrl, is logged and skips only that channel.
        if (array == null) {
            return null;
        }
        if (array.length() == 0) {
            return null;
        }

        List<PayType> payTypes = new ArrayList<PayType>();
        for (int i = 0; i < array.length(); i++) {
            try {
                PayType type = new PayType();
                JSONObject typeObj = (JSONObject) array.get(i);
                type.setPayToolType(typeObj.getInt("payToolType"));
                type.setName(typeObj.getString("name"));
                type.setDesc(typeObj.getString("desc"));
                String payUrl = typeObj.getString("url");
                // When SdkConfig.customHost is set, the fixed host text inside the url is replaced
                // with SdkConfig.config.url before the url is stored.
                if (SdkConfig.customHost){
                    payUrl = payUrl.replace("game.paysdk.example", SdkConfig.config.url);
                }
                type.setUrl(payUrl);
                type.setIconUrl(typeObj.getString("iconUrl"));
                // Only the channel at array index 0 starts as recommended, even if earlier
                // elements failed to parse. If the bank channel is first, expandBankCards passes
                // this flag to its card rows and then clears it on the channel.
                type.setRecommended(i == 0);
                type.setEnabled(true);
                if (hasNonNullValue(typeObj, "supportQRCode")) {
                    type.setSupportQRCode(typeObj.getBoolean("supportQRCode"));
                }
                // The channel is added before its cards are parsed, so a JSONException from
                // parseCards leaves this channel in the list without card rows.
                payTypes.add(type);

                // 银行卡渠道按卡展开
                if (type.getPayToolType() == 13) {
                    List<PayType> cards = parseCards(type, typeObj);
                    if (cards != null && cards.size() > 0) {
                        // expandBankCards puts usable cards first, so an enabled first card means
                        // at least one card is usable. Example: channels [X, bank] with cards [A
                        // in maintenance, B usable] give [X, B, A, bank], because the cards are
                        // inserted at size()-1, just before the bank row added above. If every
                        // card is in maintenance, the cards go after the bank row instead.
                        if (cards.get(0).isEnabled()) {
                            payTypes.addAll(payTypes.size() - 1, cards);
                        } else {
                            payTypes.addAll(cards);
                        }
                        // When the channel has cards, its own row is relabelled 添加银行卡 and stays
                        // selectable. With no cards, it keeps the name from the server.
                        type.setName("添加银行卡");
                    }
                }

            } catch (JSONException e) {
                PayLogger.error(PayType.class, "parse pay error", e);
            }
        }

        return payTypes;
    }

    public static List<PayType> parseListFromObject(JSONObject json) {
        try {
            // A missing or non-array "payGateVOs" becomes null, the same result as an empty list.
            return parseList(json.getJSONArray("payGateVOs"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies url, payToolType and recommended from this channel onto every card row, and sets
     * enabled and desc from the card's maintenance state and text. It returns usable cards
     * followed by cards in maintenance, each group in input order. It then clears this channel's
     * recommended flag, so afterwards only the card rows carry it. Returns null when bankCards is
     * null or empty.
     */
    private List<PayType> expandBankCards() {

        if (bankCards == null || bankCards.size() == 0) {
            return null;
        }
        List<PayType> cards = new ArrayList<PayType>();
        List<PayType> cardsOff = new ArrayList<PayType>();
        for (BankCard bankCard : bankCards) {
            PayType card = new PayType();
            card.setName(bankCard.getDisplayText());
            card.setUrl(getUrl());
            card.setPayToolType(getPayToolType());
            card.setRecommended(isRecommended());
            card.setEnabled(!bankCard.isMaintain());
            card.setDesc(bankCard.getMaintainDes());
            card.setQuickPayId(bankCard.getQuickPayIdValue());

            if (bankCard.isMaintain()) {
                cardsOff.add(card);
            } else {
                cards.add(card);
            }
        }

        setRecommended(false);
        cards.addAll(cardsOff);
        return cards;

    }

    /**
     * Stores the parsed cards on the channel even when parsing yields null, then builds the rows
     * from them. Returns null when "cardInfos" has no value.
     */
    private static List<PayType> parseCards(PayType currentType, JSONObject payTypeJSON) throws JSONException {
        if (hasNonNullValue(payTypeJSON, "cardInfos")) {
            currentType.setBankCards(BankCard.parseCardList(payTypeJSON.getJSONArray("cardInfos")));
            return currentType.expandBankCards();
        }
        return null;
    }
}
