/*
 * Runs an H5 pay page in a hidden web view, then polls the server for the trade's status to set
 * the activity result. loadUrl reads trade_id and referer from the intent, redirects by script,
 * shows a progress dialog and schedules a status query after 10 seconds. onPause cancels that
 * scheduled query, and onSecondResume queries at once. callback handles each reply: NOTPAY retries
 * with a growing delay, SUCCESS gives RESULT_OK, and anything else gives 101.
 */
package im.yixin.paysdk.paygate.paytool.official;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.common.log.DebugUtil;
import im.yixin.common.log.Logger;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.paysdk.paygate.paytool.h5.H5PayWebViewActivity;
import im.yixin.paysdk.paygate.request.PayApiImpl;

import org.json.JSONObject;

/**
 * 微信H5支付
 */
public class OfficialWeixinPayActivity extends H5PayWebViewActivity implements YXGameCallbackListener<String> {
    /**
     * The delayed first status query, kept in a field so that onPause can remove it.
     */
    private Runnable checkJump;

    private String tradeId;

    private ProgressDialog mProgressDialog; // 进度提示

    private Handler handler = new Handler();
    /** 查询重试次数 */
    private int retryCount;

    /**
     * Skips the query when the activity is finishing or destroyed, so no dialog is shown on a dead
     * window.
     */
    private void queryTradeStatus() {
        if (isFinishing()) {
            return;
        }
        if (isDestroyed()) {
            return;
        }
        showProgressDialog(getResources().getString(R.string.query_pay_result));
        PayApiImpl.getInstance().queryWeixinStatus(tradeId, this);
    }

    @Override
    public void callback(int resultCode, final String state) {
        Logger.debug(OfficialWeixinPayActivity.class, "state:" + state);
        if (TextUtils.equals(state, "NOTPAY")) {
            if (retryCount >= 2) {
                // 只请求2次.
                setResult(100);
                finish();
                return;
            }
            retryCount++;
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PayApiImpl.getInstance().queryWeixinStatus(tradeId, OfficialWeixinPayActivity.this);
                }
            }, 500 * retryCount);
        } else {
            setResult(TextUtils.equals(state, "SUCCESS") ? RESULT_OK : 101);
            finish();
        }
    }

    protected void dismissProgressDialog() {
        // The dialog exists only after the first showProgressDialog call, hence the null check.
        if (null == mProgressDialog)
            return;
        mProgressDialog.dismiss();
    }

    @Override
    public InterceptResult isFinish(String url) {
        return InterceptResult.DONT_INTERCEPT;
    }

    @Override
    protected void loadUrl() {
        // The web view container stays hidden except in debug builds.
        container.setVisibility(View.GONE);
        if (DebugUtil.isDebug()) {
            container.setVisibility(View.VISIBLE);
        }
        Intent intent = getIntent();
        tradeId = intent.getStringExtra("trade_id");
        String referer = intent.getStringExtra("referer");
        // JSONObject.quote turns the URL into a safely quoted JS string, and the redirect runs
        // from a page whose base URL is the referer.
        webView.loadDataWithBaseURL(referer, "<script>window.location.href=" + JSONObject.quote(getUrl()) + ";</script>",
                "text/html", "utf-8", null);
        showProgressDialog(getResources().getString(R.string.paying_wx));
        checkJump = new Runnable() {
            @Override
            public void run() {
                queryTradeStatus();
            }
        };
        // A fallback query 10 seconds after the redirect, in case no resume triggers one first.
        handler.postDelayed(checkJump, 10 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(checkJump);
    }

    @Override
    protected void onSecondResume() {
        queryTradeStatus();
    }

    protected void showProgressDialog(String tips) {
        // The dialog is created once and cannot be cancelled. Later calls only change its message,
        // and show it if it is hidden.
        if (null == mProgressDialog) {
            // 创建进度框
            mProgressDialog = DialogFactory.createProgressDialog(OfficialWeixinPayActivity.this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(tips);
        if (mProgressDialog.isShowing())
            return;
        mProgressDialog.show();
    }
}
