/*
 * Holds voice recording and translation options as static, process-wide mutable fields with
 * defaults, and the private constructor prevents instances. Readers such as VoiceRecorder read the
 * fields directly, so a change applies to the next recording. maxDuration is given to
 * MediaRecorder.setMaxDuration in milliseconds, so the default 180000 is three minutes.
 */
package com.netease.unisdk.ngvoice2;

public final class NgVoiceSettings {

    	/**翻译-域名*/
	public static String host = "89";

	/**翻译-访问的url*/
	public static String url;

	/**
	 * When non-empty, VoiceRecorder uses this directory instead of the one from StorageUtil.
	 */
	public static String local_path;//录音保存的路径

	/**翻译-用户id*/
	public static String uid;

	/**翻译-保留的数据类型*/
	public static String keep_type = "week";
	/**翻译-翻译选择的语言*/
	public static String lang;
	/**翻译-翻译要发送的用户id*/
	public static String tousers = "_1_";
	/**翻译-发送时使用的user Agent*/
	public static String useragent;
	/**录音语音的最大播放时长*/
	public static int maxDuration = 180000;

	/**
	 * VoiceRecorder records AMR-WB when this is 1 and AMR-NB for any other value.
	 */
	public static int use_AMRWB = 0;

	public static boolean supportMultiPlay = false;

	public static  int ENABLE_UNISDK_PERMISSION_TIPS = 0;
	public static String UNISDK_PERMISSION_TIPS;
	public static String TIP_SETPERMISSIONINAPPSETTING;


	private NgVoiceSettings() {
	}
}
