/*
 * Each run sends one heartbeat request through ProxyUtils with this task as the receiver. The
 * reply comes back on the main thread to refreshHeartbeat, and, since there is no heartbeatError
 * method, errors come to showErrorMessage.
 */
package im.yixin.sdk.base.utils;

import android.util.Log;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.services.bean.OrderInfoBean;

import java.util.TimerTask;

/**
 * 防沉迷心跳，由 YxSdk.scheduleTimeout 每5分钟执行一次。服务器回复 904–907 时提示玩家，
 * 拒绝 901–903 时提示并只能退出游戏。
 */
public class HeartbeatTask extends TimerTask {

    private static final String TAG = "HeartbeatUtil";

    @Override
    public void run() {
        ProxyUtils.getHttpProxy().heartbeat(this, "member/antiAddition/heartbeat",
                SessionUtils.getSession(),
                SessionUtils.getChannelId(YxSdk.getInstance().getContext()),
                String.valueOf(System.currentTimeMillis()));
    }

    protected void showErrorMessage(Integer retCode, String msg) {
        // Only server refusals show a tip; other codes, such as 444 for a network failure or -1
        // for an unparsable reply, are only logged.
        if (retCode >= 901 && retCode <= 903) {
            DialogUtils.showFangChenMiTip(YxSdk.getInstance().getContext(), String.valueOf(retCode), msg);
        } else {
            Log.e(TAG, retCode + msg);
        }
    }

    private void refreshHeartbeat(OrderInfoBean bean) {
        // matches needs the whole code to fit, so "904" shows the tip but "9041" does not.
        if (bean.getCode().matches("90[4-7]")) {
            DialogUtils.showFangChenMiTip(YxSdk.getInstance().getContext(), bean.getCode(), bean.getMsg());
        }
    }
}
