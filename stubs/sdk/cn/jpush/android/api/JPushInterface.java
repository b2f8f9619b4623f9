package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * 替身：代替极光推送 SDK（外部推送服务，此处无法获得）。
 * 只提供应用调用到的成员：不连接任何推送服务器，收到的通知由系统广播（Intent）送给 MyReceiver。
 */
public class JPushInterface {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		if (debugMode) {
			Log.d("JPush", "init " + context.getPackageName() + " (stand-in, no push service)");
		}
	}
}
