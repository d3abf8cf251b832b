/*
 * Wraps a delegate SDK's init and exit. init captures the application and its context, sets up the
 * environment, then starts the delegate's init; the result returns through the callback that
 * bindProxy installed. On success, that callback initialises FuncProvider with the captured app
 * and context, marks this wrapper ready and relays the result to the game. exit is forwarded only
 * when the delegate is ready; on success it clears the stored UID and broadcasts LOGOUT. bindProxy
 * must be called before init.
 */
package im.yixin.gamesdk.impl.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import im.yixin.gamesdk.base.YXSDKCode;
import im.yixin.gamesdk.base.entity.GameUserInfo;
import im.yixin.gamesdk.base.intef.IInitMonitor;
import im.yixin.gamesdk.base.intef.IProxyBinder;
import im.yixin.gamesdk.base.intef.YXSDKApi;
import im.yixin.gamesdk.constants.YXGameConstant;
import im.yixin.gamesdk.entity.MethodInvoke;
import im.yixin.gamesdk.impl.AccountNotifier;
import im.yixin.gamesdk.impl.FuncProvider;
import im.yixin.gamesdk.impl.YXSDKApiImpl;
import im.yixin.gamesdk.storage.UserDataStore;
import im.yixin.gamesdk.util.PrefsUtil;
import im.yixin.gamesdk.util.YXLogUtil;

public class InitMonitorImpl implements IInitMonitor, IProxyBinder, YXSDKApiImpl {

    private Context context;
    private Application app;
    private IInitMonitor.InitCallback mInitCallback;
    private IInitMonitor.SDKExitCallback mSDKExitCallback;
    private YXSDKApi real;
    /**
     * Set true only in the delegate's init-success callback and never reset; isReady() reports it.
     */
    private boolean isReady;

    private boolean isProxyReady() {
        return real != null
                && real instanceof YXSDKApiImpl
                && ((YXSDKApiImpl) real).isReady();
    }

    @Override
    public void setInitCallback(InitCallback initCallback) {
        mInitCallback = initCallback;
    }

    @Override
    public void exit(Activity a) {
        YXLogUtil.d("call exit with activity: [" + a + "]");
        // Before binding, or while the delegate is not ready, the game gets ExitFailure
        // immediately instead of a delegate exit.
        if (real == null || !isProxyReady()) {
            if (mSDKExitCallback != null) {
                mSDKExitCallback.onExitFailure(YXSDKCode.ResultCode.ExitFailure.code,
                        YXSDKCode.ResultCode.ExitFailure.message);
            }
            return;
        }
        real.getInitMonitor().exit(a);
    }

    @Override
    public void setSDKExitCallback(SDKExitCallback sdkExitCallback) {
        mSDKExitCallback = sdkExitCallback;
    }

    @Override
    public void bindProxy(YXSDKApi real) {
        // Assigned before the callbacks are installed; exit still depends on the delegate's own
        // readiness.
        this.real = real;

        this.real.getInitMonitor().setInitCallback(new IInitMonitor.InitCallback() {
            @Override
            public void onInitSuccess() {
                YXLogUtil.d("return sdkInitSuccess");
                // Uses the app and context captured in init, so it relies on init having run on
                // this instance first.
                FuncProvider.get().init(app, context);
                TextUtils.isEmpty(PrefsUtil.get().getCurrentUID());
                GameUserInfo userInfo = UserDataStore.get().getGameUserInfo();
                YXLogUtil.d("after sdkInit check GameUserInfo with: "
                        + (userInfo == null ? null : userInfo));
                // Ready is set after FuncProvider is initialised and before the game hears of
                // success.
                isReady = true;
                if (mInitCallback != null) {
                    mInitCallback.onInitSuccess();
                }
            }

            @Override
            public void onInitFailure(String code, String msg) {
                YXLogUtil.d("return sdkInitFailure with: "
                        + new MethodInvoke(code, msg));
                if (mInitCallback != null) {
                    mInitCallback.onInitFailure(code, msg);
                }
            }
        });

        this.real.getInitMonitor().setSDKExitCallback(new SDKExitCallback() {
            @Override
            public void onExitSuccess() {
                YXLogUtil.d("return exitSuccess");
                PrefsUtil.get().clearUID();
                FuncProvider.get().provideAccountNotifier()
                        .notify(AccountNotifier.NotifyAction.LOGOUT);
                if (mSDKExitCallback != null) {
                    mSDKExitCallback.onExitSuccess();
                }
            }

            @Override
            public void onExitFailure(String code, String msg) {
                YXLogUtil.d("return exitFailure with: "
                        + new MethodInvoke(code, msg));
                if (mSDKExitCallback != null) {
                    mSDKExitCallback.onExitFailure(code, msg);
                }
            }
        });
    }

    @Override
    public void init(final Activity activity) {
        YXLogUtil.d("call SDKInit with activity: [" + activity + "]");
        // With no delegate bound, init returns silently and no init callback ever fires.
        if (real == null) {
            return;
        }

        context = activity.getApplicationContext();
        app = activity.getApplication();

        // Set up the environment first, then run the real SDK init
        YXGameConstant.initEnv(activity, new Runnable() {
            @Override
            public void run() {
                ((YXSDKApiImpl) real).init(activity);
            }
        });
    }

    @Override
    public boolean isReady() {
        return isReady;
    }
}
