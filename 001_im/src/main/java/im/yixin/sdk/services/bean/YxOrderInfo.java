/*
 * Carries the details of a game purchase: role and server identity, level, VIP, price, goods, an
 * order id and a free remark. Every field is a String stored without validation, so numbers such
 * as price and level stay text. Each getter returns the empty string for an unset field, while
 * toString reads the fields directly.
 */
package im.yixin.sdk.services.bean;

public class YxOrderInfo {

    /**
     * 等级 level
     */
    private String level;

    /**
     * 游戏订单号 cpOrderId
     */
    private String cpOrderId;

    /**
     * 角色名称 roleName
     */
    private String roleName;

    /**
     * 价格 price
     */
    private String price;


    /**
     * 角色id roleId
     */
    private String roleId;

    /**
     * 服务器名称 serverName
     */
    private String serverName;

    /**
     * 服务器id serverId
     */
    private String serverId;

    /**
     * vip vip
     */
    private String vip;

    /**
     * 商品名称 goodsName
     */
    private String goodsName;

    /**
     * 商品 描述 goodsDes
     */
    private String goodsDes;

    /**
     * 商品id goodsId
     */
    private String goodsId;

    /**
     * 游戏透传 remark
     */
    private String remark;

    /**
     * Price is kept as text, and nothing here checks that it is numeric or converts units, so the
     * caller's format passes through as set.
     */
    public String getPrice() {
        if (price == null) {
            return "";
        } else {
            return price;
        }
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLevel() {
        if (level == null) {
            return "";
        } else {
            return level;
        }
    }

    public void setLevel(String level) {
        this.level = level;
    }


    /**
     * Returns the game-side order id as set, or the empty string when it is unset, so a caller
     * cannot tell an empty id from a missing one.
     */
    public String getCpOrderId() {
        if (cpOrderId == null) {
            return "";
        } else {
            return cpOrderId;
        }
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getRoleName() {
        if (roleName == null) {
            return "";
        } else {
            return roleName;
        }
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }


    /**
     * Role and server ids and names are independent fields, and nothing here keeps an id matched
     * to its name.
     */
    public String getRoleId() {
        if (roleId == null) {
            return "";
        } else {
            return roleId;
        }
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }


    public String getServerName() {
        if (serverName == null) {
            return "";
        } else {
            return serverName;
        }
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }


    public String getServerId() {
        if (serverId == null) {
            return "";
        } else {
            return serverId;
        }
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getVip() {
        if (vip == null) {
            return "";
        } else {
            return vip;
        }
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getGoodsName() {
        if (goodsName == null) {
            return "";
        } else {
            return goodsName;
        }
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDes() {
        if (goodsDes == null) {
            return "";
        } else {
            return goodsDes;
        }
    }

    public void setGoodsDes(String goodsDes) {
        this.goodsDes = goodsDes;
    }

    public String getGoodsId() {
        if (goodsId == null) {
            return "";
        } else {
            return goodsId;
        }
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * The remark is passed through untouched, so whatever text was set comes back unchanged, or
     * the empty string when it is unset.
     */
    public String getRemark() {
        if (remark == null) {
            return "";
        } else {
            return remark;
        }
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Built from the raw fields rather than the getters, so an unset field prints as null, not as
     * empty. Fields appear in declaration order except price, which follows vip and is printed
     * without quotes. For example, with only price set to 6, the text contains price=6 and
     * level='null'.
     */
    @Override
    public String toString() {
        return "JfOrderInfo{" +
                "level='" + level + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", vip='" + vip + '\'' +
                ", price=" + price +
                ", goodsName='" + goodsName + '\'' +
                ", goodsDes='" + goodsDes + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
