/*
 * Routes login, logout, account switching and role-info sync to the YxSdk channel API. Each action
 * first checks that the inherited proxy is set and ready; otherwise it reports an InitUnExec
 * failure through the base-class notify methods. Account switching reuses logoutLogin and reports
 * its failures as logout failures.
 */
package im.yixin.gamesdk.base.jfeng;

import android.app.Activity;

import im.yixin.gamesdk.base.YXSDKCode;
import im.yixin.gamesdk.base.entity.GameRoleInfo;
import im.yixin.gamesdk.base.template.AuthBaseMonitor;
import im.yixin.gamesdk.base.util.TypeMapperFactory;
import im.yixin.gamesdk.util.YXLogUtil;
import im.yixin.sdk.YxSdk;

import java.util.HashMap;

/**
 * 继峰认证监听器实现
 */
public class JFAuthMonitor extends AuthBaseMonitor {

    /**
     * Activity of the most recent login attempt; it is set before the readiness check and cleared
     * when that check fails or when resetLoginCache runs.
     */
    private Activity loginActivity;

    public Activity getLoginActivity() {
        return loginActivity;
    }

    public void resetLoginCache() {
        loginActivity = null;
    }

    @Override
    public void login(Activity activity) {
        loginActivity = activity;
        if (proxy != null && proxy.isReady()) {
            proxy.getChannelApi().doLogin(activity);
        } else {
            // Cleared so that getLoginActivity returns null after a login that never reached the
            // channel.
            loginActivity = null;
            notifyLoginFailure(YXSDKCode.ResultCode.InitUnExec.code, YXSDKCode.ResultCode.InitUnExec.message);
        }
    }

    @Override
    public void logout(Activity activity) {
        if (proxy != null && proxy.isReady()) {
            proxy.getChannelApi().logoutLogin();
        } else {
            notifyLogoutFailure(YXSDKCode.ResultCode.InitUnExec.code, YXSDKCode.ResultCode.InitUnExec.message);
        }
    }

    //没有切换账号接口，统一走logout
    @Override
    public void switchAccount(Activity activity) {
        if (proxy != null && proxy.isReady()) {
            proxy.getChannelApi().logoutLogin();
        } else {
            notifyLogoutFailure(YXSDKCode.ResultCode.InitUnExec.code, YXSDKCode.ResultCode.InitUnExec.message);
        }
    }

    @Override
    public void verify(Activity activity) {
        if (proxy != null && proxy.isReady()) {
            //没有实名认证接口，仅打印日志
            YXLogUtil.e("YXGameSDK-Yixinyouxi verify 开始实名认证");
        }else{
            notifyVerifyFailure(YXSDKCode.ResultCode.InitUnExec.code, YXSDKCode.ResultCode.InitUnExec.message);
        }
    }

    @Override
    public void saveGameInfo(Activity context, GameRoleInfo roleInfo, int eventType) {
        if (roleInfo == null) {
            return;
        }
        // The value returned by completeRoleInfo is the one every field below is read from.
        roleInfo = TypeMapperFactory.get().completeRoleInfo(roleInfo);
        HashMap<String, String> info = new HashMap<>();
        info.put("level", roleInfo.gameRoleLevel);
        info.put("roleId", roleInfo.gameRoleId);
        info.put("roleName", roleInfo.gameRoleName);
        info.put("serverId", roleInfo.serverId);
        info.put("serverName", roleInfo.serverName);
        info.put("experience", roleInfo.experience);
        info.put("attach", "");
        try {
            // Calls YxSdk.getInstance directly rather than through the proxy, so no readiness
            // check applies; any exception is only logged, and the caller gets no failure
            // callback.
            YxSdk.getInstance().syncInfo(info, TypeMapperFactory.get().mapperRoleType(eventType));
        } catch (Exception e) {
            YXLogUtil.e("YXGameSDK-Yixinyouxi", "receive signal of saveGameInfoFailure", e);
        }
    }

}
