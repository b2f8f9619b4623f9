package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 替身：代替 ShareSDK 的一键分享界面（外部分享服务，此处无法获得）。
 * 没有分享服务：show() 向回调报告错误，什么也不分享；只有测试自己调用 setShareSucceeds(true) 后才报告完成。
 */
public class OnekeyShare {

	private static boolean shareSucceeds;

	private String title;
	private String text;
	private String platform;
	private PlatformActionListener callback;

	public static void setShareSucceeds(boolean succeeds) {
		shareSucceeds = succeeds;
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Log.d("OnekeyShare", "share " + title + ": " + text);
		ShareSDK.initSDK(context);
		Platform target = ShareSDK.getPlatformList(context)[0];
		for (Platform p : ShareSDK.getPlatformList(context)) {
			if (p.getName().equals(platform)) {
				target = p;
			}
		}
		if (callback == null) {
			return;
		}
		if (shareSucceeds) {
			callback.onComplete(target, 9, new HashMap<String, Object>());
		} else {
			callback.onError(target, 9, new Throwable("{\"error_code\":-1,\"error\":\"no share service\"}"));
		}
	}
}
