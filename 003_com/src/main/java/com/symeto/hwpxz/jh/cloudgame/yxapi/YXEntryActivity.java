/*
 * Handles callbacks from the messaging game SDK's entry activity. An auth response with code 0
 * logs in through the game API using the returned code; other known codes show a toast, and the
 * activity then finishes. Send-message requests are only logged, and show-message requests
 * relaunch the app's launch activity and then finish.
 */
package com.symeto.hwpxz.jh.cloudgame.yxapi;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import im.yixin.gamesdk.api.BaseYXGameEntryActivity;
import im.yixin.open.sdk.api.BaseReq;
import im.yixin.open.sdk.api.BaseResp;
import im.yixin.open.sdk.api.SendAuthToYX;
import im.yixin.open.sdk.api.SendMessageToYX;
import im.yixin.open.sdk.api.ShowYXMessageFromYX;
import im.yixin.util.YXLog;

public class YXEntryActivity extends BaseYXGameEntryActivity {
    @Override
    public void onResp(BaseResp baseResp) {
        // Only response type 2, which is cast to an auth response, is handled. Any other response
        // type leaves the activity open.
        if (baseResp.getType() == 2) {
            SendAuthToYX.Resp resp = (SendAuthToYX.Resp) baseResp;
            int errCode = resp.errCode;
            // Code 0 logs in; -1, -2 and -4 each show a toast. Any other code shows nothing but
            // still reaches finish.
            if (errCode != -4) {
                if (errCode != -2) {
                    if (errCode != -1) {
                        if (errCode == 0) {
                            showMsg("获取Code成功，code=" + resp.code);
                            getIYXGameApi().login(this, resp.code);
                        }
                    } else {
                        Toast.makeText(this, "失败", 1).show();
                    }
                } else {
                    Toast.makeText(this, "用户取消", 1).show();
                }
            } else {
                Toast.makeText(this, "用户拒绝", 1).show();
            }
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        int type = baseReq.getType();
        if (type != 1) {
            if (type == 3) {
                ShowYXMessageFromYX.Req req = (ShowYXMessageFromYX.Req) baseReq;
                showMsg("回调-ShowYXMessageFromYX.Req", "extend=" + req.extInfo, "transcion=" + req.transaction);
                // Queued on the current thread's looper, so the relaunch runs after onReq returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent launchIntentForPackage = YXEntryActivity.this.getApplicationContext().getPackageManager().getLaunchIntentForPackage(YXEntryActivity.this.getPackageName());
                        launchIntentForPackage.addFlags(67108864);
                        launchIntentForPackage.addFlags(268435456);
                        YXEntryActivity.this.startActivity(launchIntentForPackage);
                        YXEntryActivity.this.finish();
                    }
                });
                return;
            }
            return;
        }
        SendMessageToYX.Req messageReq = (SendMessageToYX.Req) baseReq;
        showMsg("回调-SendMessageToYX.Req", "title=" + messageReq.message.title, "desc=" + messageReq.message.description, "transcion=" + messageReq.transaction);
    }

    /**
     * Builds a header and then one newline-prefixed entry per extra line, and logs it at debug
     * level. For example, ("x", "a") gives "------api:x-----\na"; with no lines, only the header
     * is logged.
     */
    public void showMsg(String title, String... lines) {
        StringBuilder sb = new StringBuilder("------api:" + title + "-----");
        for (String line : lines) {
            sb.append("\n");
            sb.append(line);
        }
        YXLog.d(YXEntryActivity.class, sb.toString());
    }
}
