package im.yixin.gamesdk.intef;

/**
 * 可插拔式观察者，监听用户账号的状态
 */
public interface IAccountObserver {

	/**
	 * 用户登出
	 */
	void onAccountLogout();

	/**
	 * 用户登入成功
	 * @param uid 账号id
	 */
	void onAccountLogin(String uid);

	/**
	 * 首次获取到用户账号
	 * @param uid 账号id
	 */
	void onAccountInit(String uid);
}
