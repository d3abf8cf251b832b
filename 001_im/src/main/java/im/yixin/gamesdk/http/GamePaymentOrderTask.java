/*
 * Creates a payment order through two server calls run in sequence inside a GameTaskScheduler
 * task. First it fetches the payment signature key, then it saves the order with that key. Both
 * calls block the scheduler's worker through blockingGet. The outcome is reported once to the
 * PaymentOrderCallback set through setPaymentOrderCallback.
 */
package im.yixin.gamesdk.http;

import im.yixin.gamesdk.base.YXSDKCode;
import im.yixin.gamesdk.base.entity.GamePaymentInfo;
import im.yixin.gamesdk.entity.PaymentOrderProto;
import im.yixin.gamesdk.entity.PaymentSignKeyProto;
import im.yixin.gamesdk.mock.GameTaskScheduler;

public class GamePaymentOrderTask {

	private PaymentOrderCallback mCallback;
	
	private GamePaymentInfo mPaymentInfo;

	public GamePaymentOrderTask(GamePaymentInfo paymentInfo) {
		mPaymentInfo = paymentInfo;
	}
	
	public void execute(){
		GameTaskScheduler.get().buildTask(new GameTaskScheduler.TaskRunnable<GamePaymentInfo, HttpUtil.GameHttpResponse<PaymentOrderProto.Response>>() {
			@Override
			public HttpUtil.GameHttpResponse<PaymentOrderProto.Response> onCall(GamePaymentInfo... gamePaymentInfos) {
				GamePaymentInfo info = gamePaymentInfos[0];
				HttpUtil.GameHttpResponse<PaymentSignKeyProto.Response> response = createPaySignature(info);
				// If the key request fails, the order request is never sent, and the key request's
				// code and message are passed on as the error result.
				if(response.success()){
					String paySignKey = response.data.paySignKey;
					return savePaymentOrder(info, paySignKey);
				}
				return HttpBuildFactory.get().buildError(response.code, response.message);
			}
		}, new GamePaymentInfo[]{mPaymentInfo}).schedule(new GameTaskScheduler.OnResultCallback<HttpUtil.GameHttpResponse<PaymentOrderProto.Response>>() {
			@Override
			public void onResult(HttpUtil.GameHttpResponse<PaymentOrderProto.Response> response) {
				// On success, the first argument is the order id from the caller's payment info,
				// and the last two come from the server reply.
				if(null != response && response.success()){
					if(null!=mCallback){
						mCallback.onCreateSuccess(mPaymentInfo.orderId, response.data.orderId, response.data.payUrl);
					}
				}else{
					if(null!=mCallback){
                        // A code that HttpError.fetch recognises is reported with that error's
                        // code and message. A missing response or an unmapped code falls back to
                        // the PayChannelFailure code and message.
                        HttpError error = HttpError.fetch(null!=response?response.code:null);
                        if(null!=error){
                            mCallback.onCreateFailure(mPaymentInfo.orderId, String.valueOf(error.getCode()), error.getMessage());
                        }else{
                            mCallback.onCreateFailure(mPaymentInfo.orderId, YXSDKCode.ResultCode.PayChannelFailure.code, YXSDKCode.ResultCode.PayChannelFailure.message);
                        }
					}
				}
			}
		});
	}

	protected HttpUtil.GameHttpResponse<PaymentSignKeyProto.Response> createPaySignature(GamePaymentInfo gamePaymentInfo){
		HttpUtil.GameHttpResponse<PaymentSignKeyProto.Response> response = GameHttpClient.get().createPaySignatureTask(gamePaymentInfo, null).blockingGet();
		return response;
	}

	protected HttpUtil.GameHttpResponse<PaymentOrderProto.Response> savePaymentOrder(GamePaymentInfo gamePaymentInfo, String paySignKey){
		HttpUtil.GameHttpResponse<PaymentOrderProto.Response> response = GameHttpClient.get().savePaymentInfoTask(gamePaymentInfo, paySignKey, null).blockingGet();
		return response;
	}
	
	/**
	 * The callback should be set before execute's result arrives; if it is still null at that
	 * point, the result is dropped. Returns this for chaining.
	 */
	public GamePaymentOrderTask setPaymentOrderCallback(PaymentOrderCallback callback) {
		mCallback = callback;
		return this;
	}
	
	public interface PaymentOrderCallback {
		void onCreateSuccess(String fOrderId, String cpOrderId, String payUrl);
		void onCreateFailure(String fOrderId, String errorCode, String errorMsg);
	}
}
