package cn.sharesdk.framework;

import android.content.Context;

/**
 * 替身：代替 ShareSDK 入口（外部分享/登录服务，此处无法获得）。给出固定的几个平台，均未授权。
 */
public class ShareSDK {

	private static Platform[] platforms;

	public static void initSDK(Context context) {
		if (platforms == null) {
			platforms = new Platform[] { new Platform("SinaWeibo"), new Platform("TencentWeibo"), new Platform("QZone") };
		}
	}

	public static Platform[] getPlatformList(Context context) {
		return platforms;
	}

	public static void stopSDK(Context context) {
	}
}
