/*
 * Relays vendor payment results to a single PayCallback that can be registered once; a second
 * non-null registration throws YXSetDuplicateException, and each result is logged and forwarded
 * only when the callback is set.
 */
package im.yixin.gamesdk.base.template;

import im.yixin.gamesdk.base.intef.IPayMonitor;
import im.yixin.gamesdk.base.jfeng.JFMonitor;
import im.yixin.gamesdk.entity.MethodInvoke;
import im.yixin.gamesdk.exception.YXSetDuplicateException;
import im.yixin.gamesdk.intef.IPayNotifier;
import im.yixin.gamesdk.util.YXLogUtil;

public abstract class PayBaseMonitor extends JFMonitor implements IPayMonitor, IPayNotifier {

  private PayCallback mPayCallback;

  @Override
  public void setPayCallback(PayCallback callback) {
    if (mPayCallback != null) {
      throw new YXSetDuplicateException("duplicate set PayCallback");
    }
    mPayCallback = callback;
  }

  @Override
  public void notifyPaySuccess(String outTradeNo, String tradeNo) {
    // The log labels outTradeNo as the yxOrderId and tradeNo as the cpOrderId; both are forwarded
    // in that same order.
    YXLogUtil.d("YXGameSDK-Vendor", "receive signal of paySuccess with yxOrderId:" + outTradeNo + ", cpOrderId: " + tradeNo);
    if (mPayCallback != null) {
      mPayCallback.onPaySuccess(outTradeNo, tradeNo);
    }
  }

  @Override
  public void notifyPayFailure(String tradeNo, String errCode, String errMsg) {
    // Only errCode and errMsg are logged here; tradeNo is passed to onPayFailure but not written
    // to the log.
    YXLogUtil.d("YXGameSDK-Vendor",
        "receive signal of payFailure with:" + new MethodInvoke(errCode, errMsg));
    if (mPayCallback != null) {
      mPayCallback.onPayFailure(tradeNo, errCode, errMsg);
    }
  }
}
