/*
 * Each JPush broadcast first has all its extras written to the error log through printBundle. The
 * action then picks a branch, and the two action checks are separate ifs rather than else-if. Only
 * the opened action leads to an activity start.
 */
package com.brameria.unionpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.brameria.unionpay.subscription.activity.ArticleActivity;
import com.brameria.unionpay.util.StringUtil;

/**
 * Handles JPush broadcasts. A received notification only has its extra payload logged, and an
 * opened notification starts ArticleActivity with the pushed "url".
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	
	/**
	 * Replaced with a new Intent on every opened-notification broadcast.
	 */
	private Intent articleIntent;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.e(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		// Received is matched ignoring case, while opened at the next check uses exact equals.
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equalsIgnoreCase(intent.getAction())) { 
			String jsonString = bundle.getString(JPushInterface.EXTRA_EXTRA);
			
			if (StringUtil.isNotNull(jsonString)) {
				
				Log.e("url", jsonString);

			}
		} 
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.e(TAG, "用户点击打开了通知");
			articleIntent = new Intent(context, ArticleActivity.class);
			JSONObject extra = JSONObject.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
			// If the payload parses to null, ArticleActivity still starts, just without a "url"
			// extra.
			if (extra != null) {
				articleIntent.putExtra("url", extra.getString("url"));
			}
			// The receiver's Context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			articleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(articleIntent);

		} 
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is read as an int; every other key is read with getString, so
			// values that are not Strings print as null.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
