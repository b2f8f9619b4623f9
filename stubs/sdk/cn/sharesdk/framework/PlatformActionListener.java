package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 替身：代替 ShareSDK 的回调接口（外部分享/登录服务，此处无法获得）。
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
