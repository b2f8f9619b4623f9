/*
 * Shows a server page in a WebView with JavaScript enabled. The setup step reads the saved user
 * name, builds a request from it with getCustomOrderRequest and composes the page address from the
 * server address and that request's operation name. initView then dims the window for the night
 * theme and loads the address, so the setup step must already have run. The back button finishes
 * the activity, and each touch gives the touched view focus.
 */
package com.brameria.unionpay.custom.activity;

import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;

public class CustomActivity extends BaseActivity implements View.OnTouchListener {
    /**
     * 自定义的webview界面
     */
    private WebView wv_custom;
    private String urlString;
    private SharedPrefHelper sharedPrefHelper;
    private String username;
    private Request request;
    private StringBuffer stringBuffer;
    private SQLiteDatabase db;
    private AppDataBaseHelper dbHelper;
    private SoftApplication softApplication;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.custom);
    }

    @Override
    public void dealLogicBeforeInitView() {
        softApplication = (SoftApplication) getApplicationContext();
        sharedPrefHelper = SharedPrefHelper.getInstance(this);
        dbHelper = AppDataBaseHelper.getInstance(this);
        db = dbHelper.getReadableDatabase();
        username = sharedPrefHelper.getName();
        urlString = SoftApplication.softApplication.getAppInfo().serverAddress;
        request = RequestMaker.getInstance().getCustomOrderRequest(username);
        // A "?" is appended and then removed on the next line, so the loaded address is the server
        // address, then opt, then ".action", with no query string; for opt "x" it ends in
        // "x.action".
        stringBuffer = new StringBuffer(urlString + request.getServerInterfaceDefinition().getOpt() + ".action" + "?");
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
    }

    @Override
    public void initView() {
        if (sharedPrefHelper.isNightTheme()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // screenBrightness is a fraction of full brightness from 0 to 1, so 0.04 is about four
            // percent, and it applies only while this window is in front.
            lp.screenBrightness = 0.04f;
            getWindow().setAttributes(lp);
        }
        wv_custom = (WebView) findViewById(R.id.wv_custom);
        wv_custom.getSettings().setJavaScriptEnabled(true);
        wv_custom.loadUrl(stringBuffer.toString());
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an outside browser.
        wv_custom.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // A WebChromeClient lets the page's JavaScript dialogs and progress events be handled
        // inside the WebView.
        wv_custom.setWebChromeClient(new WebChromeClient());
        wv_custom.setOnTouchListener(this);
    }

    @Override
    public void dealLogicAfterInitView() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            // Only the back button is handled; any other click is ignored.
            case R.id.btn_go_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Focusing the view on touch lets text fields in the page take keyboard input.
        v.requestFocus();
        // 返回false，不拦截触摸事件
        return false;
    }

}
