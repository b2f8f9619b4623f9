/*
 * Process-wide application object that keeps shared state in static fields. That state covers
 * device and app details in appInfo, the login flag, the current user, the hashed password, and
 * the foreground and upgrade flags. onCreate publishes the instance in softApplication first, so
 * static helpers such as logout and quit can reach it, then builds appInfo and starts JPush.
 * getAuthJsonObject signs requests with the stored identity, isLogin lazily restores the login
 * flag from shared preferences, and logout and quit clear that state again.
 */
package com.brameria.unionpay.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONObject;
import com.brameria.unionpay.framework.cacheimage.BitmapFileCache;
import com.brameria.unionpay.framework.config.AppConfig;
import com.brameria.unionpay.framework.config.AppInfo;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.ServerInterfaceDefinition;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.login.bean.UserInfo;
import com.brameria.unionpay.util.CrcUtil;
import com.brameria.unionpay.util.DateUtil;
import com.brameria.unionpay.util.NetUtil;
import com.brameria.unionpay.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SoftApplication extends Application {

	public static final boolean FRONT = true;
	public static final boolean BACKGROUND = false;
	public static final boolean NEEDUPGRADE = true;
	public static final boolean DISNEEDUPGRADE = false;
	private static boolean front_background;
	private static boolean appNeedUpgrade;
	/**
	 * quit finishes every activity registered here; the list holds strong references to them until
	 * then.
	 */
	public static List<Activity> unDestroyActivityList = new ArrayList<Activity>();
	public static SoftApplication softApplication;

	private static AppInfo appInfo;
	private static UserInfo userInfo;
	/**
	 * Cached login flag; isLogin() can restore it from preferences, and logout or setLoginStatus
	 * clear it.
	 */
	private static boolean isLogin;
	// 密码加密后的字符串,用于在其他页面需要登录的接口调用
	private static String passwordWithMd5 = "";
	public boolean isAppUpgrading;

	@Override
	public void onCreate() {
		// Assigned before initAppInfo runs, because initAppInfo passes softApplication to
		// AppConfig.
		softApplication = this;
		super.onCreate();
		appInfo = initAppInfo();
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush
	}

	/**
	 * 初始化APP信息
	 * 
	 */
	private AppInfo initAppInfo() {
		AppInfo appInfo = AppConfig.getAppConfigInfo(softApplication);
		appInfo.imei = NetUtil.getIMEI(getApplicationContext());
		// A missing IMSI is stored as an empty string; when an IMSI is present, getIMSI is called
		// twice.
		appInfo.imsi = NetUtil.getIMSI(getApplicationContext()) == null ? "" : NetUtil.getIMSI(getApplicationContext());
		appInfo.osVersion = getOSVersion();
		appInfo.appVersionCode = getAppVersionCode();
		return appInfo;
	}

	/**
	 * Reads the Interface2.json asset one byte at a time. For each known key present, it replaces
	 * the operation name of the matching ServerInterfaceDefinition; absent keys keep their current
	 * names. A read or parse failure is printed and leaves every name unchanged.
	 */
	private void initInterface() {
		try {
			InputStream is = getAssets().open("Interface2.json");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while (true) {
				int value = is.read();
				if (value == -1) {
					break;
				} else {
					baos.write(value);
				}
			}
			String configString = baos.toString();
			JSONObject mInterface = JSONObject.parseObject(configString);

			if (mInterface.getString("OPT_BEHAVIOURINFO") != null)
				ServerInterfaceDefinition.OPT_BEHAVIOURINFO.setOpt(mInterface.getString("OPT_BEHAVIOURINFO"));// 根据配置文件设置接口名
			if (mInterface.getString("OPT_LOGIN") != null)
				ServerInterfaceDefinition.OPT_LOGIN.setOpt(mInterface.getString("OPT_LOGIN"));
			if (mInterface.getString("OPT_REGIST") != null)
				ServerInterfaceDefinition.OPT_REGIST.setOpt(mInterface.getString("OPT_REGIST"));
			if (mInterface.getString("OPT_CHECK_SERIAL") != null)
				ServerInterfaceDefinition.OPT_CHECK_SERIAL.setOpt(mInterface.getString("OPT_CHECK_SERIAL"));
			if (mInterface.getString("OPT_CHECK_PHONE") != null)
				ServerInterfaceDefinition.OPT_CHECK_PHONE.setOpt(mInterface.getString("OPT_CHECK_PHONE"));

			if (mInterface.getString("OPT_CUR_ARTICLES") != null)
				ServerInterfaceDefinition.OPT_CUR_ARTICLES.setOpt(mInterface.getString("OPT_CUR_ARTICLES"));
			if (mInterface.getString("OPT_QUERY_ARTICLE") != null)
				ServerInterfaceDefinition.OPT_QUERY_ARTICLE.setOpt(mInterface.getString("OPT_QUERY_ARTICLE"));
			if (mInterface.getString("OPT_QUERY_DISCUSS") != null)
				ServerInterfaceDefinition.OPT_QUERY_DISCUSS.setOpt(mInterface.getString("OPT_QUERY_DISCUSS"));
			if (mInterface.getString("OPT_COMMENT") != null)
				ServerInterfaceDefinition.OPT_COMMENT.setOpt(mInterface.getString("OPT_COMMENT"));

			if (mInterface.getString("OPT_MODULE_STATUS") != null)
				ServerInterfaceDefinition.OPT_MODULE_STATUS.setOpt(mInterface.getString("OPT_MODULE_STATUS"));
			if (mInterface.getString("OPT_MODULELIST") != null)
				ServerInterfaceDefinition.OPT_MODULELIST.setOpt(mInterface.getString("OPT_MODULELIST"));
			if (mInterface.getString("OPT_BUYMODULE") != null)
				ServerInterfaceDefinition.OPT_BUYMODULE.setOpt(mInterface.getString("OPT_BUYMODULE"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 安装包发版本号
	 * 
	 * @return
	 */
	public int getAppVersionCode() {
		PackageManager packageManager = this.getPackageManager();
		// Returns 0 when the package lookup fails.
		int versionCode = 0;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 安装包显示的版本号
	 * 
	 * @return
	 */
	public String getAppVersionName() {
		PackageManager packageManager = this.getPackageManager();
		String versionName = "";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取应用程序信息
	 * 
	 * @return
	 */
	public AppInfo getAppInfo() {
		return appInfo;
	}

	/**
	 * 应用来源操作系统
	 * 
	 * @return
	 */
	public String getFrom() {
		// These three accessors return an empty string while appInfo is still null, before
		// onCreate has built it.
		return appInfo == null ? "" : appInfo.os;
	}

	public String getApiUser() {
		return appInfo == null ? "" : appInfo.api_user;
	}

	public String getApiPassword() {
		return appInfo == null ? "" : appInfo.api_pwd;
	}

	/**
	 * 获取Auth
	 * 
	 * @param params
	 */
	public String getAuthJsonObject(String params) {
		JSONObject auth = null;
		try {
			String time_stamp = DateUtil.getCurrentDateTimeyyyyMMddHHmmss();
			auth = new JSONObject();
			auth.put("app_key", appInfo.appKey);
			auth.put("imei", appInfo.imei);
			auth.put("os", appInfo.os);
			auth.put("os_version", appInfo.osVersion);
			auth.put("app_version", appInfo.appVersionCode);
			auth.put("source_id", appInfo.sourceId);
			auth.put("ver", appInfo.ver);
			// Logged-in requests carry the user's id and sign with passwordWithMd5; anonymous ones
			// use appInfo.uid and the MD5 of appInfo.crc. This reads the isLogin field directly,
			// so the lazy restore done by isLogin() does not happen here.
			auth.put("uid", isLogin ? userInfo.user_id : appInfo.uid);
			auth.put("time_stamp", time_stamp);
			auth.put("crc", CrcUtil.getCrc(time_stamp, appInfo.imei, isLogin ? userInfo.user_id : appInfo.uid,
					isLogin ? passwordWithMd5 : CrcUtil.MD5(appInfo.crc), params));
			return auth.toJSONString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			auth = null;
		}
		// Reached only when building or signing threw, for example with isLogin set while userInfo
		// is null.
		return null;
	}

	/**
	 * 设置应用前后台状态
	 * 
	 * @param flag
	 */
	public void setAppRunningStatus(boolean flag) {
		// FRONT and BACKGROUND are the values meant for this flag; it is static, so all callers
		// share it.
		front_background = flag;
	}

	/**
	 * 获取应用前后台状态
	 * 
	 * @return
	 */
	public boolean getAppRunningStatus() {
		return front_background;
	}

	/**
	 * 设置应用更新状态
	 * 
	 * @param flag
	 */
	public void setAppVersionStatus(boolean flag) {
		appNeedUpgrade = flag;
	}

	/**
	 * 获取应用更新状态
	 * 
	 * @return
	 */
	public boolean getAppVersionStatus() {
		return appNeedUpgrade;
	}

	/**
	 * 退出应用
	 */
	public static void quit() {
		// Finishes every tracked activity, empties the list, deletes the image file cache
		// directory, then ends the process, so nothing after System.exit runs.
		for (Activity ac : unDestroyActivityList) {
			if (ac != null) {
				ac.finish();
			}
		}
		unDestroyActivityList.clear();
		BitmapFileCache cache = BitmapFileCache.getInstance();
		String path = cache.getFileCacheDirectory();// 获取缓存目录
		File file = new File(path);
		cache.RecursionDeleteFile(file);// 递归删除目录
		System.exit(0);
	}

	/**
	 * 执行IO请求
	 * 
	 * @param request
	 * @param onCompleteListener
	 */
	public void requestNetWork(Request request, HttpRequestAsyncTask.OnCompleteListener onCompleteListener) {
		// Each call creates a new task, and the listener is set before execute so it is in place
		// when the task completes.
		HttpRequestAsyncTask httpRequestTask = new HttpRequestAsyncTask();
		httpRequestTask.setOnCompleteListener(onCompleteListener);
		httpRequestTask.execute(request);
	}

	/**
	 * Clears the in-memory user and login flag, the stored name that isLogin() would otherwise use
	 * to restore login, and the virtual cash. It also resets module records in the database and
	 * removes every valid ShareSDK platform authorization. passwordWithMd5 is left as it is.
	 */
	public static void logout() {
		userInfo = null;
		isLogin = false;
		SharedPrefHelper.getInstance(softApplication).setName("");
		SharedPrefHelper.getInstance(softApplication).setVirtualCash(0);
		AppDataBaseHelper dbHelper = AppDataBaseHelper.getInstance(softApplication);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		dbHelper.resetModuleRecord(db);
		ShareSDK.initSDK(softApplication);
		if (ShareSDK.getPlatformList(softApplication) != null) {
			for (Platform plat : ShareSDK.getPlatformList(softApplication)) {
				if (plat.isValid())
					plat.removeAccount();
			}
		}

	}

	public void setUserInfo(UserInfo result) {
		userInfo = result;
	}

	/**
	 * Unlike setUserInfo, a null result is ignored and the current user is kept.
	 */
	public void updateUserInfo(UserInfo result) {
		if (result != null)
			userInfo = result;
	}

	public String getPasswordWithMd5() {
		return passwordWithMd5;
	}

	public void setPasswordWithMd5(String passwordWithMD5) {
		passwordWithMd5 = passwordWithMD5;
	}

	/**
	 * 是否已经登录
	 * 
	 * @return
	 */
	public boolean isLogin() {
		// Only moves the flag from false to true, when StringUtil.isNotNull accepts the stored
		// name; it never resets the flag to false, which is left to logout and setLoginStatus.
		if (!isLogin) {
			if (StringUtil.isNotNull(SharedPrefHelper.getInstance(this).getName())) {
				isLogin = true;
			}
		}
		return isLogin;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setLoginStatus(boolean b) {
		isLogin = b;
	}

	/**** 服务器版本号 ****/
	private String sVersion;

	public void setServerVersion(String version) {
		sVersion = version;
	}

	public String getServerVersion() {
		return sVersion;
	}

	/**
	 * 清理应用内部cache目录
	 * 
	 * @param context
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 删除cache下的所有文件
	 * 
	 * @param directory
	 */
	private static void deleteFilesByDirectory(File directory) {
		// Works depth-first: each subdirectory's contents are deleted before the subdirectory
		// itself, so directories are empty when delete is called. The starting directory itself is
		// kept.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				deleteFilesByDirectory(item);
				item.delete();
			}
		}
	}
}
