/*
 * Relays vendor authentication results to the game. The class holds one callback each for login,
 * account switching, logout and verification. Its notify methods log each signal under the vendor
 * tag and pass it to the matching callback. Callbacks are registered once through the setters. A
 * signal that arrives while its callback is still null is logged and then dropped, not queued, so
 * callbacks must be registered before the vendor side starts notifying.
 */
package im.yixin.gamesdk.base.template;

import im.yixin.gamesdk.base.entity.GameUserInfo;
import im.yixin.gamesdk.base.intef.IAuthMonitor;
import im.yixin.gamesdk.base.jfeng.JFMonitor;
import im.yixin.gamesdk.entity.MethodInvoke;
import im.yixin.gamesdk.exception.YXSetDuplicateException;
import im.yixin.gamesdk.intef.IAuthNotifier;
import im.yixin.gamesdk.util.YXLogUtil;

public abstract class AuthBaseMonitor extends JFMonitor implements IAuthMonitor, IAuthNotifier {

  /**
   * Each callback field is written only by its setter and read only by the notify methods of its
   * own channel; nothing in this class clears it again.
   */
  private LoginCallback mLoginCallback;

  private SwitchAccountCallback mSwitchAccountCallback;

  private LogoutCallback mLogoutCallback;

  private VerifyCallback mVerifyCallback;

  /**
   * Registration is one-shot: once a non-null callback is stored, any further call throws
   * YXSetDuplicateException, even with the same instance. Passing null leaves the slot empty, so a
   * later call still succeeds.
   */
  @Override
  public void setLoginCallback(LoginCallback callback) {
    if (mLoginCallback != null) {
      throw new YXSetDuplicateException("duplicate set LoginCallback");
    }
    mLoginCallback = callback;
  }

  @Override
  public void setLogoutCallback(LogoutCallback callback) {
    if (mLogoutCallback != null) {
      throw new YXSetDuplicateException("duplicate set LogoutCallback");
    }
    mLogoutCallback = callback;
  }

  @Override
  public void setSwitchAccountCallback(SwitchAccountCallback callback) {
    if (mSwitchAccountCallback != null) {
      throw new YXSetDuplicateException("duplicate set SwitchAccountCallback");
    }
    mSwitchAccountCallback = callback;
  }

  @Override
  public void setVerifyCallback(VerifyCallback callback) {
    if (mVerifyCallback != null) {
      throw new YXSetDuplicateException("duplicate set VerifyCallback");
    }
    mVerifyCallback = callback;
  }

  @Override
  public void notifyLoginSuccess(GameUserInfo uinfo) {
    // The GameUserInfo is joined into the log line through its toString and then passed unchanged
    // to onLoginSuccess.
    YXLogUtil.d("YXGameSDK-Vendor", "receive signal of loginSuccess with:" + uinfo);
    if (mLoginCallback != null) {
      mLoginCallback.onLoginSuccess(uinfo);
    }
  }

  @Override
  public void notifyLoginCancel() {
    YXLogUtil.d("YXGameSDK-Vendor", "receive signal of loginCancel");
    if (mLoginCallback != null) {
      mLoginCallback.onLoginCancel();
    }
  }

  @Override
  public void notifyLoginFailure(String code, String msg) {
    // MethodInvoke wraps code and message only to render them in the log; the callback receives
    // the raw strings.
    YXLogUtil.d("YXGameSDK-Vendor",
        "receive signal of loginFailure with:" + new MethodInvoke(code, msg));
    if (mLoginCallback != null) {
      mLoginCallback.onLoginFailure(code, msg);
    }
  }

  @Override
  public void notifySwitchAccountSuccess(GameUserInfo uinfo) {
    YXLogUtil.d("YXGameSDK-Vendor", "receive signal of switchSuccess with:" + uinfo);
    if (mSwitchAccountCallback != null) {
      mSwitchAccountCallback.onSwitchSuccess(uinfo);
    }
  }

  @Override
  public void notifySwitchAccountFailure(String code, String msg) {
    YXLogUtil.d("YXGameSDK-Vendor",
        "receive signal of switchFailure with:" + new MethodInvoke(code, msg));
    if (mSwitchAccountCallback != null) {
      mSwitchAccountCallback.onSwitchFailure(code, msg);
    }
  }

  @Override
  public void notifySwitchAccountCancel() {
    // Cancel signals carry no data, so only the event name is logged before forwarding.
    YXLogUtil.d("YXGameSDK-Vendor", "receive signal of switchCancel");
    if (mSwitchAccountCallback != null) {
      mSwitchAccountCallback.onSwitchCancel();
    }
  }

  @Override
  public void notifyLogoutSuccess() {
    YXLogUtil.d("YXGameSDK-Vendor", "receive signal of logoutSuccess");
    if (mLogoutCallback != null) {
      mLogoutCallback.onLogoutSuccess();
    }
  }

  @Override
  public void notifyLogoutFailure(String code, String msg) {
    YXLogUtil.d("YXGameSDK-Vendor",
        "receive signal of logoutFailure with:" + new MethodInvoke(code, msg));
    if (mLogoutCallback != null) {
      mLogoutCallback.onLogoutFailure(code, msg);
    }
  }

  /**
   * Verification has its own callback slot, separate from login, so verify results never reach the
   * login callback.
   */
  @Override
  public void notifyVerifySuccess(GameUserInfo uinfo) {
    YXLogUtil.d("YXGameSDK-Vendor", "receive signal of verifySuccess with:" + uinfo);
    if (mVerifyCallback != null) {
      mVerifyCallback.onVerifySuccess(uinfo);
    }
  }

  @Override
  public void notifyVerifyCancel() {
    YXLogUtil.d("YXGameSDK-Vendor", "receive signal of verifyCancel");
    if (mVerifyCallback != null) {
      mVerifyCallback.onVerifyCancel();
    }
  }

  @Override
  public void notifyVerifyFailure(String errCode, String errMsg) {
    YXLogUtil.d("YXGameSDK-Vendor",
        "receive signal of verifyFailure with:" + new MethodInvoke(errCode, errMsg));
    if (mVerifyCallback != null) {
      mVerifyCallback.onVerifyFailure(errCode, errMsg);
    }
  }
}
