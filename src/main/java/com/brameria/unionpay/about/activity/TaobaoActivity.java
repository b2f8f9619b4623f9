/*
 * Shows a fixed shop page in a zoomable, JavaScript-enabled WebView with a progress bar and a back
 * button. initView configures the view and its listeners. onResume loads the page only while the
 * WebView has no URL yet, so coming back to the activity keeps whatever page the user navigated
 * to.
 */
package com.brameria.unionpay.about.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brameria.unionpay.R;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;

public class TaobaoActivity extends BaseActivity {
	private String url = "http://shop.store.example";

	private WebView wv_taobao;
	private ProgressBar progressBar_info_detail;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.taobao);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		if (SharedPrefHelper.getInstance(this).isNightTheme()) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = 0.04f;
			getWindow().setAttributes(lp);
		}
		
		wv_taobao = (WebView) findViewById(R.id.wv_taobao);
		progressBar_info_detail = (ProgressBar) findViewById(R.id.progressBar_info_detail);

		// 支持屏幕缩放
		WebSettings webSettings = wv_taobao.getSettings();
		// 设置可以支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// 支持JS
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// A default WebViewClient makes links open inside this WebView instead of going to another
		// app.
		wv_taobao.setWebViewClient(new WebViewClient());
		wv_taobao.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar stays visible for any progress below 100 and is hidden once loading
				// completes.
				if (newProgress == 100) {
					progressBar_info_detail.setVisibility(View.GONE);
				} else {
					progressBar_info_detail.setVisibility(View.VISIBLE);
				}
			}
		});
		wv_taobao.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Gives the WebView focus on every touch; returning false leaves the event for the
				// WebView to handle.
				wv_taobao.requestFocus();
				return false;
			}
		});
		
		findViewById(R.id.btn_go_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any exception from loading is printed and otherwise ignored.
		try {
			if (wv_taobao.getUrl() == null)
				wv_taobao.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View view) {
	}
}
