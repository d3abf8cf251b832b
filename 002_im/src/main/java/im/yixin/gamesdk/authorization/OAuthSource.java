/*
 * Describes each login source with a pair of identifier strings, a string resource for its label
 * and a drawable resource for its icon. Primary is the provider group and secondary the method
 * within it; all four URS_* constants share primary "urs". The is* predicates classify a source by
 * comparing those strings, and the static methods return fixed groupings as new arrays, so callers
 * may modify them freely.
 */
package im.yixin.gamesdk.authorization;

import android.text.TextUtils;

import im.yixin.game.sdk.core.R;

public enum OAuthSource {
  

	URS_MOBILE("urs", "mobile", R.string.urs_mobile, R.drawable.icon_login_urs_mobile_selector),
	URS_EMAIL("urs", "email", R.string.urs_email, R.drawable.icon_login_urs_email_selector),
	YIXIN("yixin", "", R.string.login_yx,R.drawable.icon_login_yixin_selector),
	URS_QQ("urs", "qq", R.string.login_qq, R.drawable.icon_login_qq_selector),
	URS_WEIBO("urs", "weibo", R.string.login_weibo, R.drawable.icon_login_weibo_selector),
	NETEASE_CLOUD_MUSIC("netease_cloud_music", "netease_cloud_music", R.string.login_cloud_music,
			R.drawable.icon_login_netease_music_selector);

	private final String primary;
	private final String secondary;
	private final int name;
	private final int icon;

	private final boolean forChannel;

	/**
	 * The one- and two-argument constructors give zero resource ids and forChannel true, while the
	 * four-argument one gives forChannel false; every declared constant uses the four-argument
	 * form.
	 */
	private OAuthSource(final String primary) {
		this(primary, "");
	}

	private OAuthSource(final String primary, final String secondary) {
		this(primary, secondary, 0, 0, true);
	}


	private OAuthSource(final String primary, final String secondary, final int name, int icon) {
		this(primary, secondary, name, icon, false);
	}

	private OAuthSource(final String primary, final String secondary, final int name, int icon, boolean forChannel) {
		this.primary = primary;
		this.secondary = secondary;
		this.name = name;
		this.icon = icon;
		this.forChannel = forChannel;
	}

	public static OAuthSource[] cloudMusic() {
		return new OAuthSource[]{
				NETEASE_CLOUD_MUSIC
		};
	}

	/**
	 * Lists every constant except NETEASE_CLOUD_MUSIC; selfOAuthSource returns the same set
	 * without YIXIN.
	 */
	public static OAuthSource[] debugAuthSource() {
		return new OAuthSource[] {
				URS_MOBILE,
				URS_EMAIL,
				URS_QQ,
				URS_WEIBO,
				YIXIN
		};
	}

	/**
	 * 获取主要标识
	 * @return 主要标识
	 */
	public String getPrimary() {
		return primary;
	}

	/**
	 * 获取次要标识
	 * @return 次要标识
	 */
	public String getSecondary() {
		return secondary;
	}

	public int getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}


	/**
	 * 是否是云音乐授权页
	 * @return true 如果是，否则为false
	 */
	public boolean isCloudMusic() {
		return this == NETEASE_CLOUD_MUSIC;
	}

	/**
	 * 判断是否为易信平台授权
	 */
	public boolean isYixin() {
		// Matches on primary alone, so any source whose primary is "yixin" counts, whatever its
		// secondary.
		return TextUtils.equals(getPrimary(), YIXIN.getPrimary());
	}

	/**
	 * 是否是urs登录授权
	 * 
	 * @return true------urs登录，false------其他登录.
	 */
	public boolean isUrs() {
		return TextUtils.equals(getPrimary(), "urs");
	}
	
	/**
	 * 是否是urs帐号登录
	 *  
	 * @return true------urs帐号登录，false------其他登录.
	 */
	public boolean isUrsEmail() {
		return isUrs() && TextUtils.equals(getSecondary(), "email");
	}

	/**
	 * 是否是urs快速登录
	 * 
	 * @return true------urs登录，false------其他登录.
	 */
	public boolean isUrsMObile() {
		return isUrs() && TextUtils.equals(getSecondary(), "mobile");
	}

	/**
	 * 自身平台授权
	 */
	public static OAuthSource[] selfOAuthSource() {
		return new OAuthSource[]{
				URS_MOBILE,
				URS_EMAIL,
				URS_QQ,
				URS_WEIBO
		};
	}

	@Override
	public String toString() {
		// super.toString() appends the constant name, e.g. URS_QQ gives OAuthSource{primary='urs',
		// secondary='qq'} URS_QQ.
		return "OAuthSource{" +
				"primary='" + primary + '\'' +
				", secondary='" + secondary + '\'' +
				"} " + super.toString();
	}
}
