/*
 * Thrown by the AbsPayTool constructor when a pay tool cannot run. It carries the pay type and the
 * PaySdkState that caused it, so getToastMessage can tell the user why.
 */
package im.yixin.paysdk.paygate.paytool;

import im.yixin.paysdk.paygate.meta.PayType;

/**
 * 工具不支持
 */

public class PayToolNotSupportException extends Exception {

    private final AbsPayTool.PaySdkState state;
    private final PayType payType;

    public PayToolNotSupportException(final PayType payType, final AbsPayTool.PaySdkState state) {
        super(payType.getName() + " is not support");
        this.payType = payType;
        this.state = state;
    }



    /**
     * @return 判断不支持的类型，为什么不支持
     */
    public String getToastMessage() {

        // NOT_INTEGRATE and NOT_INSTALL_PAY_TOOL get texts naming the pay type; any other state,
        // including OK or null, falls back to a generic message.
        if( state != null && payType != null) {
            if( state == AbsPayTool.PaySdkState.NOT_INTEGRATE )
                return  String.format("该游戏暂不支持使用%s支付，请选择其他支付方式！" , payType.getName());
            else if( state == AbsPayTool.PaySdkState.NOT_INSTALL_PAY_TOOL)
                return String.format("手机没有安装%s,请安装后再尝试", payType.getName());
            else
                return "支付出错，请选择其他支付方式";
        }
        else
        return String.format("支付出错，请选择其他支付方式");
    }

}
