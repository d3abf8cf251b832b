/*
 * Reply for payment setup: a list of coupons with a count, plus the user's remaining balance.
 * Coupon count and amounts arrive as strings, so callers must parse them before doing arithmetic;
 * only remain is numeric.
 */
package im.yixin.sdk.services.bean;

import java.util.List;

/**
 * 支付初始化：代金券列表和水晶余额。
 */
public class ConponInfo extends BaseBean<ConponInfo.Data> {

    public static class Data {
        private String couponNums;
        private List<CouponList> couponList;
        /**
         * 水晶余额
         */
        private double remain;

        public String getCouponNums() {
            return couponNums;
        }

        public List<CouponList> getCouponList() {
            return couponList;
        }

        public double getRemain() {
            return remain;
        }
    }

    /**
     * One coupon entry; code that separates balance coupons from ordinary ones compares the int
     * couponType.
     */
    public static class CouponList {
        private boolean usable;
        private String couponMoney;
        private String couponId;
        /**
         * 50：余额代金券，其他：普通代金券
         */
        private int couponType;
        private String couponName;
        private String validateTime;
        private String tipInfo;

        public boolean isUsable() {
            return usable;
        }

        public String getCouponMoney() {
            return couponMoney;
        }

        public String getCouponId() {
            return couponId;
        }

        public int getCouponType() {
            return couponType;
        }

        public String getCouponName() {
            return couponName;
        }

        public String getValidateTime() {
            return validateTime;
        }

        public String getTipInfo() {
            return tipInfo;
        }
    }
}
