package im.yixin.gamesdk.intef;

import im.yixin.gamesdk.base.entity.GameUserInfo;

/**
 * 授权回调
 */
public interface IAuthNotifier {

	/**
	 * 登录成功
	 */
	void notifyLoginSuccess(GameUserInfo userInfo);

	/**
	 * 登录失败
	 */
	void notifyLoginFailure(String code, String message);

	/**
	 * 登录取消
	 */
	void notifyLoginCancel();

	/**
	 * 登出成功
	 */
	void notifyLogoutSuccess();

	/**
	 * 登出失败
	 */
	void notifyLogoutFailure(String code, String message);

	/**
	 * 账号界面返回结果
	 * @param userInfo
	 */
	void notifySwitchAccountSuccess(GameUserInfo userInfo);

	/**
	 * 切换易信账号取消
	 */
	void notifySwitchAccountCancel();

	/**
	 * 切换易信账号失败
	 */
	void notifySwitchAccountFailure(String code, String message);

	/**
	 * 校验成功
	 */
	void notifyVerifySuccess(GameUserInfo userInfo);

	/**
	 * 校验失败
	 */
	void notifyVerifyFailure(String code, String message);

	/**
	 * 校验取消
	 */
	void notifyVerifyCancel();
}
