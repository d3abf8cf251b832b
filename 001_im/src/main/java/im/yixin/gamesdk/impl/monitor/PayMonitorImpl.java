/*
 * Sends a game payment request through a bound SDK implementation and reports every outcome to one
 * registered callback. Before calling pay, bindProxy must run: it stores the api in real and puts
 * a relay callback on that api's own pay monitor. pay first checks integration, readiness and the
 * order, then asks the server to create an order with GamePaymentOrderTask. On success it forwards
 * the payment, now carrying the server order id and pay URL, to real's pay monitor. Results come
 * back through the relay, and early rejections call the same notify methods, so the caller only
 * ever hears from mPayCallback.
 */
package im.yixin.gamesdk.impl.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import im.yixin.gamesdk.base.YXSDKCode;
import im.yixin.gamesdk.base.entity.GamePaymentInfo;
import im.yixin.gamesdk.base.intef.IPayMonitor;
import im.yixin.gamesdk.base.intef.IProxyBinder;
import im.yixin.gamesdk.base.intef.YXSDKApi;
import im.yixin.gamesdk.entity.MethodInvoke;
import im.yixin.gamesdk.http.GamePaymentOrderTask;
import im.yixin.gamesdk.impl.PaymentCache;
import im.yixin.gamesdk.impl.YXSDKApiImpl;
import im.yixin.gamesdk.util.ApiChecker;
import im.yixin.gamesdk.util.CommonUtil;
import im.yixin.gamesdk.util.YXLogUtil;

public class PayMonitorImpl implements IPayMonitor, IProxyBinder {

	private YXSDKApi real;
	private PayCallback mPayCallback;

	/**
	 * Returns true only when real is a YXSDKApiImpl that reports itself ready. Any other YXSDKApi
	 * implementation counts as not ready, so pay fails it with InitFailure.
	 */
	private boolean isProxyReady() {
		if (real != null && real instanceof YXSDKApiImpl) {
			return ((YXSDKApiImpl) real).isReady();
		}
		return false;
	}

	@Override
	public void pay(final Activity activity, final GamePaymentInfo payment) {
		YXLogUtil.d("call pay with activity: ["
				+ activity + "], payment: " + payment);
		String apiWarnInfo = ApiChecker.getInstance().apiWarnInfo();
		// The integration check is skipped for channel APKs. Anywhere else, a non-empty warning
		// shows a dialog and fails the payment with code "-1".
		if (!TextUtils.isEmpty(apiWarnInfo) && !CommonUtil.isChannelApk(activity)) {
			new AlertDialog.Builder(activity).setTitle("请先完善以下部分的接入").setMessage(apiWarnInfo)
					.setPositiveButton("确定", null)
					.setCancelable(true)
					.show();
			// payment can still be null here, so the order id reported is then null.
			notifyPayFailure(payment != null ? payment.orderId : null, "-1", "未完整接入易信SDK");
			return;
		}

		if (real == null || !isProxyReady()) {
			// 未初始化
			notifyPayFailure(payment != null ? payment.orderId : null, YXSDKCode.ResultCode.InitFailure.code,
					YXSDKCode.ResultCode.InitFailure.message);
			return;
		}

		// A failed check is reported with the general PayFailure code, not a separate validation
		// code.
		if (!GamePaymentInfo.verify(payment)) {
			// 订单信息校验失败
			notifyPayFailure(payment != null ?
					payment.orderId : null, YXSDKCode.ResultCode.PayFailure.code,
					YXSDKCode.ResultCode.PayFailure.message);
			return;
		}

		// 请求生成易信订单
		new GamePaymentOrderTask(payment).setPaymentOrderCallback(
				new GamePaymentOrderTask.PaymentOrderCallback() {
			@Override
			public void onCreateSuccess(String cpOrderId,
					String yxOrderId, String payUrl) {
				// Both ids are cached before the payment is forwarded, so they are stored even if
				// the forwarded pay fails later.
				PaymentCache.get().saveCpOrderId(cpOrderId);
				PaymentCache.get().saveYxOrderId(yxOrderId);
				// The forwarded info carries yxOrderId in place of the caller's order id, plus the
				// pay URL from the server.
				GamePaymentInfo withYXOrderId = payment.withOrderId(yxOrderId);
				withYXOrderId.payUrl = payUrl;
				real.getPayMonitor().pay(activity, withYXOrderId);
			}

			@Override
			public void onCreateFailure(String cpOrderId, String code, String message) {
				// On failure, the order id reported is the one the task gives back, not
				// payment.orderId.
				notifyPayFailure(cpOrderId, code, message);
			}
		}).execute();
	}

	@Override
	public void setPayCallback(PayCallback callback) {
		mPayCallback = callback;
	}

	@Override
	public void bindProxy(YXSDKApi api) {
		// The relay calls the notify methods, which read mPayCallback at call time. A callback set
		// after binding is therefore still used.
		api.getPayMonitor().setPayCallback(new PayCallback() {
			@Override
			public void onPaySuccess(String cpOrderId, String yxOrderId) {
				notifyPaySuccess(cpOrderId, yxOrderId);
			}

			@Override
			public void onPayFailure(String cpOrderId, String code, String message) {
				notifyPayFailure(cpOrderId, code, message);
			}
		});
		this.real = api;
	}

	private void notifyPaySuccess(String cpOrderId, String yxOrderId) {
		YXLogUtil.d("return paySuccess with orderId:"
				+ cpOrderId + ", cpOrderId:" + yxOrderId);
		if (mPayCallback != null) {
			mPayCallback.onPaySuccess(cpOrderId, yxOrderId);
		}
	}

	private void notifyPayFailure(String cpOrderId, String code, String message) {
		YXLogUtil.d("return payFailure with cpOrderId: "
				+ cpOrderId + ", " + new MethodInvoke(code, message));
		if (mPayCallback != null) {
			mPayCallback.onPayFailure(cpOrderId, code, message);
		}
	}
}
