/*
 * Defines integer codes for payment channels and a map from some of those codes to string names.
 */
package im.yixin.paysdk.paygate;

import java.util.HashMap;

public interface PayConfig {

    /**
     * Interface fields are implicitly final, so these are compile-time constants; the values skip
     * 3 to 5.
     */
    public static int CHANNEL_0 = 0;
    public static int ALIPAY = 1;
    public static int UNIONPAY = 2;
    public static int WANGYIBAO = 6;
    public static int WXPAY = 7;
    public static int CHANNEL_8 = 8;
    public static int QQPAY = 9;
    public static int WANGYIBAO_H5 = 10;
    public static int CHANNEL_11 = 11;
    public static int CHANNEL_12 = 12;
    public static int WANGYIBAO_QUICK = 13;
    public static int CHANNEL_14 = 14;
    public static int CHANNEL_15 = 15;
    public static int CHANNEL_16 = 16;
    public static int ALIPAY_QR_CODE = 17;
    public static int WEIXIN_H5_OFFICIAL = 18;

    /**
     * Only nine codes have names, so get returns null for codes such as CHANNEL_8. The field is
     * final, but the map's contents can still be changed.
     */
    public HashMap<Integer, String> PAY_TYPE_NAMES = new HashMap<Integer, String>() {
        {
            put(WXPAY, "wxpay");
            put(ALIPAY, "alipay");
            put(WANGYIBAO, "wangyibao");
            put(UNIONPAY, "unionpay");
            put(QQPAY, "QQpay");
            put(WANGYIBAO_H5, "wangyibaoH5");
            put(WANGYIBAO_QUICK, "wangyibaoQuick");
            put(WEIXIN_H5_OFFICIAL, "WeixinH5Official");
            put(ALIPAY_QR_CODE, "alipayQrCode");
        }
    };

}
