/*
 * Receives Yixin SDK callbacks in an activity: onResp handles authorization-login results and
 * reports them to the SdkYixin instance held by SdkMgr, and onReq handles requests that arrive
 * from Yixin. A successful authorization hands the returned code to the game API's login instead
 * of calling loginDone. Every other error code resets common properties and ends login with a
 * status. showMsg only writes to the log.
 */
package com.netease.chengduqipai.yixin.yxapi;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.netease.ntunisdk.SdkYixin;
import com.netease.ntunisdk.base.SdkMgr;

import im.yixin.gamesdk.api.BaseYXGameEntryActivity;
import im.yixin.open.sdk.api.BaseReq;
import im.yixin.open.sdk.api.BaseResp;
import im.yixin.open.sdk.api.SendAuthToYX;
import im.yixin.open.sdk.api.SendMessageToYX;
import im.yixin.open.sdk.api.ShowYXMessageFromYX;

public class YXEntryActivity extends BaseYXGameEntryActivity {
    private static final String SDK_VERSION = "5.3.0";
    @Override
    public void onResp(BaseResp resp) {
        Log.i("YXEntryActivity", "onResp called: type=" + resp.getType());
        // Only type 2, the authorization result, is handled; other response types are ignored and
        // leave the activity open.
        switch (resp.getType()) {
        // 授权登录结果
        case 2:
            // The cast requires SdkMgr's current instance to be a SdkYixin.
            SdkYixin inst = (SdkYixin)SdkMgr.getInst();
            SendAuthToYX.Resp rr = (SendAuthToYX.Resp) resp;
            // errCode -2 ends login with status 1; -4, -1 and any unlisted code end it with status
            // 10, each after logging a tag and resetting common properties. Example: errCode -4
            // logs ERR_AUTH_DENIED, then calls loginDone(10).
            switch (rr.errCode) {
            case -2:
                inst.saveClientLog("login", "ERR_USER_CANCEL", String.valueOf(rr.errCode));
                inst.resetCommonProp();
                inst.loginDone(1);
                break;
            case -4:
                inst.saveClientLog("login", "ERR_AUTH_DENIED", String.valueOf(rr.errCode));
                inst.resetCommonProp();
                inst.loginDone(10);
                break;
            case 0:
                // Called with a title only, so the log holds just the header line containing the
                // code.
                showMsg("获取Code成功，code="+ rr.code);
                // On this path, login completion is left to the game API, so loginDone is not
                // called here.
                getIYXGameApi().login(this, rr.code);
                break;
            case -1:
                inst.saveClientLog("login", "ERR_COMM", String.valueOf(rr.errCode));
                inst.resetCommonProp();
                inst.loginDone(10);
                break;
            default:
                inst.saveClientLog("login", "ERR_DEFAULT", String.valueOf(rr.errCode));
                inst.resetCommonProp();
                inst.loginDone(10);
                break;
            }
            // Runs after every errCode branch, closing the entry activity once the result is
            // handled.
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("YXEntryActivity", "onReq called: transaction=" + req.transaction);
        // Type 3 relaunches the game; type 1 is only logged; other request types do nothing.
        switch (req.getType()) {
            case 3: {
                ShowYXMessageFromYX.Req rr = (ShowYXMessageFromYX.Req) req;
                showMsg("回调-ShowYXMessageFromYX.Req"
                        , "extend=" + rr.extInfo
                        , "transcion=" + rr.transaction);

                // 拉起游戏主界面并关闭当前页面
                new Handler().post(new Runnable() {
                    // Posting defers the relaunch to the current thread's looper, so it runs after
                    // onReq returns.
                    public void run() {

                        // Uses the package's own launch intent; CLEAR_TOP clears activities above
                        // an existing instance of it, and NEW_TASK lets it start as a new task.
                        Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            }
            case 1: {
                SendMessageToYX.Req rr = (SendMessageToYX.Req) req;
                showMsg("回调-SendMessageToYX.Req"
                        , "title=" + rr.message.title
                        , "desc=" + rr.message.description
                        , "transcion=" + rr.transaction);
                break;
            }
        }
    }

    /**
     * Joins the title header and each extra item, one per line, into a single info log entry; for
     * example, showMsg("a", "x", "y") logs "------api:a-----" followed by "x" and "y" on the next
     * lines.
     */
    public void showMsg(String title, String... msg) {
        StringBuffer sb = new StringBuffer();
        sb.append("------api:" + title + "-----");
        for (String item : msg) {
            sb.append("\n");
            sb.append(item);
        }
        Log.i("YXEntryActivity", sb.toString());
    }
}
