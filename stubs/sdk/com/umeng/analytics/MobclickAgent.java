package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * 替身：代替友盟统计 SDK（外部统计服务，此处无法获得）。事件只写入日志，不上报。
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
		Log.d("MobclickAgent", "event " + eventId);
	}
}
