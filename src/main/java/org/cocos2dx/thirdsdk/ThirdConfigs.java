package org.cocos2dx.thirdsdk;

/**
 * Channel settings. LOGIN_SEVER_HTTP comes from the system property "login.server" and defaults to
 * the login-check server on this machine.
 */
public class ThirdConfigs {
	public static boolean isAD = true;
	public static String APP_AD_ID = "2882303761517973922";
	public static String VIVO_SPLASH_ID = "splash_position";
	public static String VIVO_INTERSTIAL_ID = "interstitial_position";
	public static String VIVO_VIDEO_ID = "reward_video_position";
	public static String WX_APP_ID = "";
	public static String LOGIN_SEVER_HTTP = System.getProperty("login.server", "http://localhost:8765/login");

	/**
	 * Sets WX_APP_ID for the given package; an unknown package leaves it empty.
	 */
	public static void getWXAppInfoByPackageName(String packageName) {
		if ("com.garmetra.majiang.mi".equals(packageName)) {
			WX_APP_ID = System.getProperty("wx.appid", "wx_garmetra_majiang");
		}
	}
}
