/*
 * Reads appconfig.json from assets as UTF-8 and maps it onto AppInfo with fastjson.
 */
package com.brameria.unionpay.framework.config;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;

import java.io.IOException;

/**
 * 读取 assets/appconfig.json 中的应用配置
 */
public class AppConfig {

	private static final String CONFIG_FILE = "appconfig.json";

	public static AppInfo getAppConfigInfo(Context context) {
		AppInfo appInfo = null;
		try {
			byte[] config = HttpRequestAsyncTask.readStream(context.getAssets().open(CONFIG_FILE));
			appInfo = JSONObject.parseObject(new String(config, "UTF-8"), AppInfo.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If reading fails or parsing yields null, a default AppInfo is returned instead, so
		// callers never receive null.
		return appInfo == null ? new AppInfo() : appInfo;
	}
}
