/*
 * Shows a server-hosted page in a WebView and closes when the user swipes quickly to the right.
 * dealLogicBeforeInitView builds a GET URL into stringBuffer from the server address, the
 * request's operation name and its URL-encoded parameters. initView then loads that URL, so the
 * building step must run first. Links stay inside the WebView, except tel: links, which open the
 * dialer. onTouch measures the horizontal distance and duration from press to release to detect
 * the swipe.
 */
package com.brameria.unionpay.about.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.util.LogUtil;

import java.util.Map;

/**
 * 关于
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class AboutActivity extends BaseActivity implements View.OnTouchListener {

	private WebView webview;
	private WindowManager manager;
	private String imgUrl;

	private Request request;
	private String username;
	private StringBuffer stringBuffer;

	private ScrollView scrollView;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.about);
	}

	@Override
	public void dealLogicBeforeInitView() {
		manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);// 获取屏幕管理器
		if (manager.getDefaultDisplay().getWidth() >= 700) {
			imgUrl = "http://www.ads-host.example/khd/phonepic/adpic700/";// 加载大图
		} else {
			imgUrl = "http://www.ads-host.example/khd/phonepic/adpic/";// 加载小图
		}

		// A logged-in user is identified by the name stored in shared preferences; otherwise the
		// literal "nUser" is sent as the username.
		if (softApplication.isLogin()) {
			username = SharedPrefHelper.getInstance(this).getName();
		} else {
			username = "nUser";
		}
		request = RequestMaker.getInstance().getAboutRequest(username);
		String urlString = SoftApplication.softApplication.getAppInfo().serverAddress;
		LogUtil.log(urlString);
		stringBuffer = new StringBuffer(urlString + request.getServerInterfaceDefinition().getOpt() + ".action" + "?");

		Map<String, String> params = request.getParamsMap();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			stringBuffer.append(entry.getKey());
			stringBuffer.append('=');
			stringBuffer.append(Uri.encode(entry.getValue()));
			stringBuffer.append('&');
			LogUtil.log("参数：" + entry.getKey() + "值：" + entry.getValue());
		}
		// Drops the last character: the '&' after the final pair, or the '?' when there are no
		// parameters. For example, parameters a=1 and b=2 give ...action?a=1&b=2.
		stringBuffer.deleteCharAt(stringBuffer.length() - 1);
	}

	@Override
	public void initView() {

		// In night theme, brightness is set to 4% of maximum for this window only.
		if (SharedPrefHelper.getInstance(this).isNightTheme()) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = 0.04f;
			getWindow().setAttributes(lp);
		}

		webview = (WebView) findViewById(R.id.about_webview);
		webview.getSettings().setJavaScriptEnabled(true);// 支持js
		webview.loadUrl(stringBuffer.toString());
		System.err.println(stringBuffer.toString());

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means this method handles every navigation. For a tel: URL, the
				// four-character prefix is stripped and the number goes to the dial screen; any
				// other URL loads in the same WebView rather than in another app.
				if (url != null && "tel".equals(url.substring(0, 3))) {
					String phoneNumber = url.substring(4);
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

		});

		webview.setWebChromeClient(new WebChromeClient());

		// 触屏事件
		webview.setOnTouchListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	/**
	 * Gesture state: ACTION_DOWN records the start point and time, and ACTION_UP computes the
	 * distance and duration from them.
	 */
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private float dX;
	private float dY;
	private long startTime;
	private long endTime;
	private long dTime;
	// 限定滑动速度的阀值(单位:像素/秒),比如可以把这个值单位定为dip(像素密度),这样一来不同手机上有不同效果
	private static final int SWIPE_THRESHOLD_VELOCITY = 1400;
	// 只有大于这个距离的移动才有效
	private static final int SWIPE_MIN_DISTANCE = 150;
	// 过滤掉动作不正确的距离
	private static final int SWIPE_MAX_OFF_PATH = 250;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		webview.requestFocus();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			endX = event.getX();
			endTime = System.currentTimeMillis();
			dX = endX - startX;
			dTime = endTime - startTime;
			// Closes only on a rightward move of more than 150 px at over 1400 px/s. For example,
			// 300 px in 150 ms gives 300*1000/150 = 2000 px/s, so the activity finishes. A zero
			// duration makes the float division infinite, which passes the speed test.
			if (dX > 0 && dX > SWIPE_MIN_DISTANCE && Math.abs(dX * 1000 / dTime) > SWIPE_THRESHOLD_VELOCITY) {
				finish();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		// Returning false still passes the event to the WebView, so scrolling and link taps keep
		// working.
		return false;
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:
			finish();
			break;

		default:
			break;
		}
	}
}
