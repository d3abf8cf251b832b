package im.yixin.gamesdk.intef;

/**
 * 支付回调
 */
public interface IPayNotifier {

	/**
	 * 支付成功
	 */
	void notifyPaySuccess(String cpOrderId, String yxOrderId);

	/**
	 * 支付失败
	 */
	void notifyPayFailure(String cpOrderId, String code, String message);
}
