package cn.sharesdk.framework;

/**
 * 替身：代替 ShareSDK 的分享平台（外部分享/登录服务，此处无法获得）。
 * 没有真正的授权服务：authorize() 从不成功，平台始终未授权。
 */
public class Platform {

	private final String name;
	private boolean valid;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return valid;
	}

	public void authorize() {
		valid = false;
	}

	public void removeAccount() {
		valid = false;
	}
}
