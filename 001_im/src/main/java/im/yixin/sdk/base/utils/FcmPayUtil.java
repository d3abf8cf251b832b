/*
 * Runs an anti-addiction check before payment and routes the server's answer. checkFcm posts a
 * proxy request to the UI thread with the session, the order price and remark, the fixed value "5"
 * and the channel id, passing this instance along with it. The response is routed by code: "900"
 * builds the order parameters and opens PayActivity, while "904" to "907" show the play-time tip
 * with only its confirm button. Other codes become a payment failure on the SDK listener. The
 * activity and order are fixed at construction and read later on the UI thread.
 */
package im.yixin.sdk.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.services.bean.OrderInfoBean;
import im.yixin.sdk.services.bean.YxPayFaildInfo;
import im.yixin.sdk.services.bean.YxOrderInfo;
import im.yixin.sdk.ui.activity.PayActivity;

import java.util.List;

public class FcmPayUtil {
    private Activity activity;
    private YxOrderInfo orderInfo;
    /**
     * Log tag used by refreshPayFcmCheck.
     */
    private static final String TAG = "HeartbeatUtil";
    Dialog dialog = null;


    public FcmPayUtil(Activity activity, YxOrderInfo orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    public void checkFcm() {
        try {
            // If already on the UI thread, run executes at once and its exceptions reach this
            // catch; otherwise it is queued, and later exceptions are not caught here.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProxyUtils.getHttpProxy().payFcmCheck(FcmPayUtil.this, "finance/antiAddition/pay",
                            SessionUtils.getSession(),
                            orderInfo.getPrice(),
                            "5",
                            orderInfo.getRemark(),
                            SessionUtils.getChannelId(activity));
                }
            });
        } catch (Exception e) {
            Log.e("SyncGameDatasss", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * A null retCode becomes "null" and falls to default. 901–903 show the tip with only the exit
     * button; 900 shows nothing; others answer the pay callback with a failure.
     */
    protected void showErrorMessage(Integer retCode, String msg) {

        String string = String.valueOf(retCode);
        switch (string) {
            case "903":
            case "902":
            case "901":
                DialogUtils.showFangChenMiTip(YxSdk.getInstance().getContext(), String.valueOf(retCode), msg);
                break;
            case "900":
                return;
            default:
                YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo(string, msg));
                return;
        }
    }

    private void refreshPayFcmCheck(OrderInfoBean bean) {
        Log.d(TAG, "refreshHeartbeat() called with: bean = [" + bean + "]");
        // bean.getCode() must not be null, or the string switch throws NullPointerException.
        switch (bean.getCode()) {
            case "905":
            case "906":
            case "907":
            case "904":
                DialogUtils.showFangChenMiTip(YxSdk.getInstance().getContext(), bean.getCode(), bean.getMsg());
                break;
            case "900":
                // The launch is posted to the activity's UI thread whatever thread delivered the
                // response.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<ParamUtils.NameValue> orderList = ParamUtils.build()
                                .put("cpOrderNo", orderInfo.getCpOrderId())
                                .put("gameRole", orderInfo.getRoleId())
                                .put("remark", orderInfo.getRemark())
                                .put("productName", orderInfo.getGoodsName())
                                .put("productDesc", orderInfo.getGoodsDes())
                                .put("money", "" + orderInfo.getPrice())
                                .put("gameArea", orderInfo.getServerId())
                                .create();
                        // The pay result returns to this activity's onActivityResult with request
                        // code 100.
                        IntentUtils.startAtyForResult(activity, PayActivity.class, orderList, 100);
                    }
                });
                break;

            default:
                YxSdk.getInstance().getSdkEventListener().onPayFaildCallback(new YxPayFaildInfo(bean.getCode(), bean.getMsg()));
                break;
        }
    }


}
