package im.yixin.gamesdk.intef;

/**
 * 初始化结果回调
 */
public interface IInitNotifier {

	/**
	 * 初始化成功
	 */
	void notifyInitSuccess();

	/**
	 * 初始化失败
	 */
	void notifyInitFailure(String code, String message);

	/**
	 * 退出成功
	 */
	void notifySDKExitSuccess();

	/**
	 * 退出失败
	 */
	void notifySDKExitFailure(String code, String message);
}
