/*
 * Shows the help centre in a WebView loaded from a GET URL. The URL is built from the configured
 * server address, the request's opt and its parameter map, which carries the user name or "nUser"
 * when logged out. dealLogicBeforeInitView builds the URL into stringBuffer and initView loads it,
 * so that order is required. A fast rightward swipe on the activity closes it.
 */
package com.brameria.unionpay.setting.activity;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.util.LogUtil;

import java.util.Map;

/**
 * 帮助中心
 * 
 */
public class HelpActivity extends BaseActivity implements View.OnTouchListener {
	/** 评论的最开始的X轴坐标 */
	private float startX;
	/** 评论的最开始的Y轴坐标 */
	private float startY;
	/** 评论结束时候的X轴坐标 */
	private float endX;
	/** 评论结束时候的Y轴坐标 */
	private float endY;
	/** 评论开始的时候的系统时间 */
	private long startTime;
	/** 评论结束时候的系统时间 */
	private long endTime;
	/** 开始触屏和结束触屏的X轴的距离 */
	private float dX;
	/** 开始触屏和结束触屏的Y轴的距离 */
	private float dY;
	/** 时间间隔 */
	private long dTime;
	private static final int SWIPE_MIN_DISTANCE = 150;// 移动的最小距离，太小会很容易造成触屏事件
	private static final int SWIPE_THRESHOLD_VELOCITY = 1400;// 最小的速度
	private static final int SWIPE_MAX_OFF_PATH = 250;

	private WebView webview;
	private String username;
	private Request request;
	private SharedPrefHelper sharedPrefHelper;
	private StringBuffer stringBuffer;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.help);
	}

	@Override
	public void dealLogicBeforeInitView() {
		sharedPrefHelper = SharedPrefHelper.getInstance(this);
		// When not logged in, "nUser" goes into the help request in place of a name.
		username = softApplication.isLogin() ? SharedPrefHelper.getInstance(
				this).getName() : "nUser";
		request = RequestMaker.getInstance().getHelpRequest(username);
		String SERVER_ADDR = SoftApplication.softApplication.getAppInfo().serverAddress;
		LogUtil.log(SERVER_ADDR);
		// URL is server address + opt + ".action?" + key=value pairs joined by '&', each value
		// URL-encoded. String.valueOf turns a null address into the text "null".
		stringBuffer = new StringBuffer(String.valueOf(SERVER_ADDR)).append(
				request.getServerInterfaceDefinition().getOpt()).append(
				".action");

		// The '?' is always appended. Each pair then adds "key=value&", so {a=1, b=2} gives
		// "?a=1&b=2&".
		stringBuffer.append("?");
		Map<String, String> paramsMap = request.getParamsMap();
		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			stringBuffer.append(entry.getKey());
			stringBuffer.append('=');
			stringBuffer.append(Uri.encode(entry.getValue()));
			stringBuffer.append('&');
			LogUtil.log("参数：" + entry.getKey() + "值：" + entry.getValue());
		}
		// Drops the last character: the trailing '&' normally, or the '?' itself when the map is
		// empty, leaving a URL with no query.
		stringBuffer.deleteCharAt(stringBuffer.length() - 1);
	}

	@Override
	public void initView() {
		if (sharedPrefHelper.isNightTheme()) {
			WindowManager.LayoutParams localLayoutParams = getWindow()
					.getAttributes();
			localLayoutParams.screenBrightness = 0.04f;
			getWindow().setAttributes(localLayoutParams);
		}
		webview = (WebView) findViewById(R.id.help_webview);
		// JavaScript is turned on before loadUrl, so scripts in the help page run from the first
		// load.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(stringBuffer.toString());
		// onTouch returns false, so the WebView still handles its own scrolling and link taps.
		webview.setOnTouchListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		}
	}

	/**
	 * 提供手势反回上一个页面的功能
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Focus moves to the WebView on every touch the activity receives, before the swipe test
		// runs.
		webview.requestFocus();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下
			startX = event.getX();
			startTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:// 离开
			endX = event.getX();
			endTime = System.currentTimeMillis();
			dX = endX - startX;
			dTime = endTime - startTime;
			// The test matches FeedBackActivity: for example, 300 px in 150 ms gives 2000 px/s,
			// which is above 1400, so the screen closes.
			if (dX > 0 && dX > SWIPE_MIN_DISTANCE
					&& Math.abs(dX * 1000 / dTime) > SWIPE_THRESHOLD_VELOCITY) {
				finish();
			}
			break;
		default:
			break;
		}

		// Returning true marks every touch reaching the activity as consumed, instead of passing
		// it to the superclass.
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
