/*
 * Runs a QR-code payment: when the JSON reply carries "code_img_url", it passes that URL to
 * sendText and polls for the result. Polling runs on the shared handler through pollRunnable. Each
 * query reports back to callback, which ends in success or failure or schedules another query.
 * doPay removes any pending poll and cancels the query in flight.
 */
package im.yixin.paysdk.paygate.paytool.weixin;

import android.app.Activity;
import android.os.Handler;

import im.yixin.common.util.JsonParserUtil;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.paysdk.PayLog;
import im.yixin.paysdk.paygate.request.PayRequestFactory;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.QRCodePayResult;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.paytool.AbsPayTool;
import im.yixin.paysdk.paygate.paytool.JsonPayTool;
import im.yixin.paysdk.paygate.paytool.PayToolException;
import im.yixin.paysdk.paygate.paytool.PayToolNotSupportException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayTool extends JsonPayTool implements YXGameCallbackListener<QRCodePayResult> {


	/**
	 * Id of the latest result query, kept so doPay can cancel it; it stays null until the first
	 * poll runs.
	 */
	private String qrCodeRequestId;

	/**
	 * One shared instance, so the same object can be both posted to and removed from the handler.
	 */
	private Runnable pollRunnable = new Runnable() {

		@Override
		public void run() {
			startPolling();
		}
	};


	public WeixinPayTool(Handler handler, PayGoods payGoods, PayType payType, Voucher voucher) throws PayToolNotSupportException {
		super(handler, payGoods, payType, voucher);
	}


	@Override
	public String getTrackingName() {
		return "Pay_SDK_Weixin";
	}


	@Override
	protected void doPay(Activity from) {
		PayLog.info(AbsPayTool.class, "qr code pay finish");

		// 取消轮询
		getHandler().removeCallbacks(pollRunnable);

		// 停止请求任务
		PayRequestFactory.getInstance().cancel(qrCodeRequestId);
	}


	@Override
	public void payWithJson(Activity from, JSONObject data) throws PayToolException {
		try {
			if (JsonParserUtil.hasValidValue(data, "code_img_url")) {
				sendText(data.getString("code_img_url"));
				// The first result query runs 5000 ms after the URL is sent.
				postDelayed(5000L, pollRunnable);
			}
			else {
				// 没有二维码地址，支付失败
				onPayFailed();
			}
		} catch (JSONException e) {
			// A JSON read error fails the payment the same way a missing URL does.
			onPayFailed();
		}
	}


	@Override
	public String getSuccessTrackingName() {
		return "Pay_SDK_Weixin_Sucess";
	}


	/**
	 * Removing before posting leaves at most one pending copy of the task, so calling this again
	 * resets the delay instead of stacking polls.
	 */
	private void postDelayed(long delay, Runnable task) {
		getHandler().removeCallbacks(task);
		getHandler().postDelayed(task, delay);
	}


	private void startPolling() {
		// Each poll overwrites the id, so only the most recent query can be cancelled.
		qrCodeRequestId = PayRequestFactory.getInstance().queryPayResult(getOrder().getTradeSerialId(), this);
	}

	@Override
	public void callback(int resultCode, QRCodePayResult result) {
		if (result == QRCodePayResult.SUCCESS) {
			onPaySuccess();
		}
		else if (result == QRCodePayResult.NOTPAY) {
			// Not paid yet, so query again in 3000 ms; this repeats until another result arrives
			// or doPay cancels it.
			postDelayed(3000L, pollRunnable);
		}
		else {
			// Any other result, including null, ends the payment as failed.
			onPayFailed();
		}
	}

	@Override
	protected PaySdkState checkState() {
		if (getPayType().isSupportQRCode()) {
			return PaySdkState.OK;
		}
		return PaySdkState.NOT_INTEGRATE;
	}
}
