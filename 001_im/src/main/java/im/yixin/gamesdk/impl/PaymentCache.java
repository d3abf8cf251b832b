/*
 * Keeps the cpOrderId and yxOrderId of one payment in a process-wide singleton. The two ids are
 * set separately and cleared together by reset, and each getter returns null before its id is
 * saved and after reset.
 */
package im.yixin.gamesdk.impl;

/**
 * 缓存当前支付的游戏订单号及易信订单号，供渠道支付结果回调时使用
 */
public class PaymentCache {

    private static PaymentCache sInstance;

    private String cpOrderId;
    private String yxOrderId;

    public static PaymentCache get() {
        // Created once under the class lock on first use.
        if (sInstance == null) {
            synchronized (PaymentCache.class) {
                if (sInstance == null) {
                    sInstance = new PaymentCache();
                }
            }
        }
        return sInstance;
    }

    public void saveCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void saveYxOrderId(String yxOrderId) {
        this.yxOrderId = yxOrderId;
    }

    public String getYxOrderId() {
        return yxOrderId;
    }

    public void reset() {
        cpOrderId = null;
        yxOrderId = null;
    }
}
