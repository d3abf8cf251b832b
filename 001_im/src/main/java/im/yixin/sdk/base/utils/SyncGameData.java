/*
 * Reports a game role's current state (level, role, server, experience, attach) to the
 * "member/gameDate" endpoint through the HTTP proxy. It adds the stored session, the channel id
 * and a millisecond timestamp. The caller wraps a map of string fields in an instance, then calls
 * syncGameData with an Activity, which posts the request onto that activity's UI thread.
 */
package im.yixin.sdk.base.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import im.yixin.sdk.services.bean.SyncGameInfoBean;

import java.util.Map;

public class SyncGameData {

    private Map<String, String> map;

    public SyncGameData(Map<String, String> map) {
        // Keeps the caller's map reference, and the map is read only when the posted runnable
        // runs, so entries changed before then are what gets sent.
        this.map = map;
    }

    public void syncGameData(final Activity context) {

        try {

            // runOnUiThread runs the body at once when already on the UI thread. Only in that case
            // do exceptions from building the request reach the catch below; otherwise they
            // surface later on the UI thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Null or empty "experience" and "attach" are sent as "0". Other absent keys
                    // are passed on as null.
                    ProxyUtils.getHttpProxy().syncGameData(SyncGameData.this, "member/gameDate", SessionUtils.getSession(),
                            map.get("level"), SessionUtils.getChannelId(context), map.get("roleId"), map.get("roleName"),
                            map.get("serverId"), map.get("serverName"), TextUtils.isEmpty(map.get("experience")) ? "0" : map.get("experience"),
                            TextUtils.isEmpty(map.get("attach")) ? "0" : map.get("attach"),String.valueOf(System.currentTimeMillis()));
                }
            });
        } catch (Exception e) {
            Log.e("SyncGameDatasss", e.getMessage());
            e.printStackTrace();
        }
    }

    private void showErrorMessage(Integer code, String message) {

        Log.e("YXSDK", message);
    }

    private void refreshSyncGameData(SyncGameInfoBean bean) {
        // Both the success code "1" and any other code are only logged at error level under
        // different tags; the response is not acted on otherwise.
        if ("1".equals(bean.getCode())) {
            Log.e("SyncGameDataYXsdk", bean.getMsg());
        } else {
            Log.e("SyncGameDatayxsdk0", bean.getMsg());
        }
    }
}
