/*
 * Receives responses to share and auth requests and reports them to the user. onResp switches on
 * the response type: share results and failed auths show a toast and close. A successful auth
 * keeps the activity open, shows a non-cancelable progress dialog and asks AuthManager for an app
 * token. The activity then closes in onGetAccount. The progress dialog is created lazily, reused
 * across calls and dismissed in onDestroy along with the account callback.
 */
package im.yixin.gamesdk.authorization.activity.yx;

import android.app.ProgressDialog;
import android.widget.Toast;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.common.log.Logger;
import im.yixin.common.util.ToastUtil2;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.BaseYXGameEntryActivity;
import im.yixin.gamesdk.authorization.AccountCallback;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.open.sdk.api.BaseReq;
import im.yixin.open.sdk.api.BaseResp;
import im.yixin.open.sdk.api.SendAuthToYX;
import im.yixin.open.sdk.api.SendMessageToYX;

public class YXEntryActivity extends BaseYXGameEntryActivity implements AccountCallback {
    private ProgressDialog mProgressDialog;

    private void getToken(String authCode) {
        showProgressDialog(getString(R.string.authing));
        // The account callback is registered before the token fetch starts, so the fetch's outcome
        // reaches onGetAccount.
        AuthManager.getInstance().getAccount(this);
        AuthManager.getInstance().fetchAppToken(this, authCode);
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog == null) {
            return;
        }

        mProgressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog and unregisters, so neither outlives the destroyed activity.
        dismissProgressDialog();
        AuthManager.getInstance().removeAccountCallback(this);
    }

    @Override
    public void onGetAccount(GameAccount account) {
        // A null account means the token exchange failed; a toast says so, and the activity closes
        // either way.
        if (account == null) {
            ToastUtil2.showToast(this, R.string.auth_failed);
        }
        finish();
    }

    /**
     * Incoming requests are not handled; the activity just closes.
     */
    public void onReq(BaseReq baseReq) {
        finish();
    }

    public void onResp(BaseResp baseResp) {
        String result;
        int errCode = baseResp.errCode;
        String errStr = baseResp.errStr;
        String transaction = baseResp.transaction;

        Logger.info(YXEntryActivity.class, "onResp called: errCode=" + errCode + ",errStr=" + errStr + ",transaction=" + transaction);

        // Type 1 is a share response and type 2 an auth response. Any other type returns without a
        // toast and without finishing.
        switch (baseResp.getType()) {
            case 1:
                // 分享消息的回应
                SendMessageToYX.Resp sendMessageResp = (SendMessageToYX.Resp) baseResp;
                switch (sendMessageResp.errCode) {
                    case 0:
                        result = "分享成功";
                        break;
                    case -2:
                        result = "用户取消";
                        break;
                    case -1:
                        result = "分享失败";
                        break;
                    case -3:
                        result = "发送失败";
                        break;
                    // An unknown share error code closes the activity without a toast.
                    default:
                        finish();
                        return;
                }
                break;
            case 2:
                // 授权的回应
                SendAuthToYX.Resp resp = (SendAuthToYX.Resp) baseResp;
                switch (resp.errCode) {
                    case 0:

                        Logger.info(YXEntryActivity.class, "YXEntryActivity YixinConstants.RESP_SEND_AUTH_TYPE ERR_OK");
                        // Only logs, through showMsg, since the code is needed only for getToken.
                        showMsg("获取Code成功，code=" + resp.code);
                        getToken(resp.code);
                        // Returns early so the activity stays open while the token is fetched. The
                        // success toast and finish below are skipped.
                        return;
                    case -2:
                        result = "用户取消";
                        break;
                    case -4:
                        result = "用户拒绝";
                        break;
                    case -1:
                        result = "失败";
                        break;
                    default:
                        finish();
                        return;
                }
                break;
            default:
                return;
        }

        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Despite its name, nothing is displayed; it writes one log entry made of a header line with
     * the title and one line per extra message.
     */
    public void showMsg(String title, String... msgs) {
        StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
        msg.append("------api:").append(title).append("-----");
        for (String str : msgs) {
            msg.append("\n");
            msg.append(str);
        }
        Logger.info(YXEntryActivity.class, msg.toString());
    }

    protected void showProgressDialog(String msg) {
        // Created only once and made non-cancelable, so the user can't dismiss it while auth is
        // running.
        if (mProgressDialog == null) {
            mProgressDialog = DialogFactory.createProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }

        mProgressDialog.setMessage(msg);
        // Repeated calls only change the message on a dialog that is already showing.
        if (mProgressDialog.isShowing()) {
            return;
        }

        mProgressDialog.show();
    }
}
