/*
 * Records which SDK integration steps the host app has reached, as flags that setters only switch
 * from false to true, and reports the unmet ones as warning text. Integration code calls each
 * setter as its step runs, and apiWarnInfo later reads the flags, so both sides must use the one
 * instance from getInstance.
 */
package im.yixin.gamesdk.util;

import android.text.TextUtils;

public class ApiChecker {
	//单例
	@SuppressWarnings("ConstantConditions")
	private static ApiChecker mInstance = null;
	/**
	 * Creates the instance on first call; the second null check inside the lock keeps two threads
	 * that both saw null from each building one.
	 */
	public static ApiChecker getInstance() {
		if (null == mInstance) {
			synchronized (ApiChecker.class) {
				if (null == mInstance) {
					mInstance = new ApiChecker();
				}
			}
		}
		return mInstance;
	}
	private ApiChecker() {
	}

	/****************参数检查******************/
	//是否配置了YXApplication
	private boolean apiApplication = false;
	//是否实现了YXSplashActivity
	private boolean apiSplashActivity = false;
	//是否调用了YXSDK的onCreate
	private boolean apiMainActivityOnCreate = false;
	//是否调用了YXSDK的onStart
	private boolean apiMainActivityOnStart = false;
	//是否调用了YXSDK的onResume
	private boolean apiMainActivityOnResume = false;
	//是否调用了YXSDK的onPause
	private boolean apiMainActivityOnPause = false;
	//是否调用了YXSDK的onStop
	private boolean apiMainActivityOnStop = false;
	//是否调用了YXSDK的onRestart
	private boolean apiMainActivityOnRestart = false;
	//是否调用了YXSDK的角色上报
	private boolean apiSaveRoleInfo = false;

	public void setApiApplication(){
		apiApplication = true;
	}
	public void setApiSplashActivity(){
		apiSplashActivity = true;
	}
	public void setApiMainActivityOnCreate(){
		apiMainActivityOnCreate = true;
	}
	public void setApiMainActivityOnStart(){
		apiMainActivityOnStart = true;
	}
	public void setApiMainActivityOnResume(){
		apiMainActivityOnResume = true;
	}
	public void setApiMainActivityOnPause(){
		apiMainActivityOnPause = true;
	}
	public void setApiMainActivityOnStop(){
		apiMainActivityOnStop = true;
	}
	public void setApiMainActivityOnRestart(){
		apiMainActivityOnRestart = true;
	}
	public void setApiSaveRoleInfo(){
		apiSaveRoleInfo = true;
	}
	/**
	 * Adds one line per flag still false, in fixed order; only the first item has no leading
	 * newline, so with the application flag set but onPause and role report missing the text
	 * begins "\n生命周期：OnPause\n角色上报".
	 */
	public String apiWarnInfo(){
		StringBuilder sb = new StringBuilder();
		if (!apiApplication){
			sb.append("YXApplication");
		}
		if (!apiSplashActivity){
			sb.append("\nYXSplashActivity");
		}
		if (!apiMainActivityOnCreate){
			sb.append("\n"+"生命周期：OnCreate");
		}
		if (!apiMainActivityOnStart){
			sb.append("\n"+"生命周期：OnStart");
		}
		if (!apiMainActivityOnResume){
			sb.append("\n"+"生命周期：OnResume");
		}
		if (!apiMainActivityOnPause){
			sb.append("\n"+"生命周期：OnPause");
		}
		if (!apiMainActivityOnStop){
			sb.append("\n"+"生命周期：OnStop");
		}
		if (!apiMainActivityOnRestart){
			sb.append("\n"+"生命周期：OnRestart");
		}
		if (!apiSaveRoleInfo){
			sb.append("\n"+"角色上报");
		}
		// The closing note is added only when something is missing, so a fully integrated app gets
		// an empty string.
		if (!TextUtils.isEmpty(sb.toString())){
			sb.append("\n\n"+"备注：上线后不会有此提示，生命周期问题可先回到桌面再尝试");
		}

		return sb.toString();
	}
}
