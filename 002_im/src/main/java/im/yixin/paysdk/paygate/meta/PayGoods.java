/*
 * Builds one purchase description from a JSON object and formats it for display. fromJson reads
 * every field in a fixed order and treats every key except createTime as required, so callers get
 * either a fully filled object or null. getDescWithCount then joins the count and the description
 * into a label.
 */
package im.yixin.paysdk.paygate.meta;

import static im.yixin.common.util.JsonUtil.hasNonNullValue;

import org.json.JSONException;
import org.json.JSONObject;

public class PayGoods {

    /** 游戏名 */
    private String gameName;

    /** 商品价格 */
    private String goodPrice;

    /** 每元对应的币数 */
    private String coinPerYuan;

    /** 商品描述 */
    private String goodsDesc4Coin;

    /** 商品描述 */
    private String goodsDesc;

    /** 大图url地址 */
    private String bigIcon;

    /** 价格 */
    private String goodsAmount;

    /** 数量 */
    private int goodsCount;

    private String tradeSerialId;

    /** 创建时间 **/
    private long createTime;

    /**
     * The JSON keys are spelled differently from the fields, for example "gamename",
     * "goodsdesc4Coin" and "trade_serialid". Renaming a field does not affect parsing, but
     * renaming a key does. A missing or unconvertible required key throws JSONException, which is
     * caught, printed and turned into null.
     */
    public static PayGoods fromJson(JSONObject data) {
        try {
            PayGoods goods = new PayGoods();
            goods.setGameName(data.getString("gamename"));
            goods.setGoodPrice(data.getString("goodsprice"));
            goods.setCoinPerYuan(data.getString("coinPerYuan"));
            goods.setGoodsDesc4Coin(data.getString("goodsdesc4Coin"));
            goods.setGoodsDesc(data.getString("goodsdesc"));
            goods.setBigIcon(data.getString("bigIcon"));
            goods.setGoodsAmount(data.getString("goodsamount"));
            // goodscount must be convertible to int; a value getInt cannot convert makes the whole
            // object null, not just this field.
            goods.setGoodsCount(data.getInt("goodscount"));
            goods.setTradeSerialId(data.getString("trade_serialid"));
            // createTime is the only optional key. When it is absent, the field keeps its default
            // of 0, and getCreateTime returns 0.
            if (hasNonNullValue(data, "createTime")) {
                goods.setCreateTime(data.getLong("createTime"));
            }
            return goods;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getGameName() {
        return gameName;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(String goodPrice) {
        this.goodPrice = goodPrice;
    }

    public String getCoinPerYuan() {
        return coinPerYuan;
    }

    public void setCoinPerYuan(String coinPerYuan) {
        this.coinPerYuan = coinPerYuan;
    }

    public String getGoodsDesc4Coin() {
        return goodsDesc4Coin;
    }

    public void setGoodsDesc4Coin(String goodsDesc4Coin) {
        this.goodsDesc4Coin = goodsDesc4Coin;
    }

    /**
     * The count is prefixed only when it is above 1. A count of 3 with description "Gem" gives "3
     * X Gem". A count of 1, 0 or a negative value returns the description alone, which may be
     * null.
     */
    public String getDescWithCount() {
        if (getGoodsCount() > 1) {
            return goodsCount + " X " + goodsDesc;
        } else {
            return goodsDesc;
        }
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(String bigIcon) {
        this.bigIcon = bigIcon;
    }

    public String getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(String goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setTradeSerialId(String tradeSerialId) {
        this.tradeSerialId = tradeSerialId;
    }

    public String getTradeSerialId() {
        return tradeSerialId;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * tradeSerialId and createTime are left out of this text.
     */
    @Override
    public String toString() {
        return "YXPayGoods{" +
                "gameName='" + gameName + '\'' +
                ", goodPrice='" + goodPrice + '\'' +
                ", coinPerYuan='" + coinPerYuan + '\'' +
                ", goodsdesc4Coin='" + goodsDesc4Coin + '\'' +
                ", goodsdesc='" + goodsDesc + '\'' +
                ", bigIcon='" + bigIcon + '\'' +
                ", goodsAmount='" + goodsAmount + '\'' +
                ", goodsCount=" + goodsCount +
                '}';
    }
}
