/*
 * Relays vendor SDK initialisation and exit results to the game through two callbacks. Each has a
 * one-shot setter that throws YXSetDuplicateException on a second non-null registration. Each
 * notify method logs the signal and forwards it only when the matching callback is set.
 */
package im.yixin.gamesdk.base.template;

import im.yixin.gamesdk.base.intef.IInitMonitor;
import im.yixin.gamesdk.base.jfeng.JFMonitor;
import im.yixin.gamesdk.entity.MethodInvoke;
import im.yixin.gamesdk.exception.YXSetDuplicateException;
import im.yixin.gamesdk.intef.IInitNotifier;
import im.yixin.gamesdk.util.YXLogUtil;

public abstract class InitBaseMonitor extends JFMonitor implements IInitMonitor, IInitNotifier {

  private InitCallback mInitCallback;

  private SDKExitCallback mSDKExitCallback;

  @Override
  public void setInitCallback(InitCallback callback) {
    if (mInitCallback != null) {
      throw new YXSetDuplicateException("duplicate set InitCallback");
    }
    mInitCallback = callback;
  }

  @Override
  public void setSDKExitCallback(SDKExitCallback callback) {
    if (mSDKExitCallback != null) {
      throw new YXSetDuplicateException("duplicate set SDKExitCallback");
    }
    mSDKExitCallback = callback;
  }

  @Override
  public void notifyInitSuccess() {
    YXLogUtil.d("YXGameSDK-Vendor", "receive signal of SDKInitSuccess");
    if (mInitCallback != null) {
      mInitCallback.onInitSuccess();
    }
  }

  @Override
  public void notifyInitFailure(String code, String msg) {
    YXLogUtil.d("YXGameSDK-Vendor",
        "receive signal of SDKInitFailure with:" + new MethodInvoke(code, msg));
    if (mInitCallback != null) {
      mInitCallback.onInitFailure(code, msg);
    }
  }

  @Override
  public void notifySDKExitSuccess() {
    YXLogUtil.d("YXGameSDK-Vendor", "receive signal of SDKExitSuccess");
    if (mSDKExitCallback != null) {
      mSDKExitCallback.onExitSuccess();
    }
  }

  @Override
  public void notifySDKExitFailure(String mCode, String mMsg) {
    // Code and message go to onExitFailure as received; MethodInvoke is built only for the log
    // text.
    YXLogUtil.d("YXGameSDK-Vendor",
        "receive signal of SDKExitFailure with:" + new MethodInvoke(mCode, mMsg));
    if (mSDKExitCallback != null) {
      mSDKExitCallback.onExitFailure(mCode, mMsg);
    }
  }

}
