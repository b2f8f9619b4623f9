/*
 * Base for every screen: onCreate registers the activity in SoftApplication.unDestroyActivityList,
 * removes the title bar, then calls the four abstract hooks in a fixed order, so a subclass sets
 * its layout before it prepares data, finds views and loads content. onDestroy takes the activity
 * off the list again. Clicks from any view that uses this activity as its listener are routed to
 * onClickEvent, and network calls are passed on to the application's requestNetWork.
 */
package com.brameria.unionpay.framework.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;
import com.brameria.unionpay.framework.network.Request;

/**
 * 所有界面的基类：无标题栏，依次调用 setContentLayout、dealLogicBeforeInitView、initView、dealLogicAfterInitView，
 * 点击事件统一交给 onClickEvent
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate before any hook runs, so subclasses can use it from setContentLayout onward.
	 */
	protected SoftApplication softApplication;
	/**
	 * At most one dialog is kept here; null when nothing is showing.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		softApplication = (SoftApplication) getApplicationContext();
		// Added here and removed in onDestroy, so the list holds the activities that have been
		// created and not yet destroyed.
		SoftApplication.unDestroyActivityList.add(this);
		// Must come before setContentLayout, because Android rejects window features requested
		// after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化view、list
		setContentLayout();
		// 初始化view视图之前的数据逻辑执行
		dealLogicBeforeInitView();
		// 初始化view
		initView();
		// 初始化视图后数据逻辑执行
		dealLogicAfterInitView();
	}

	@Override
	protected void onDestroy() {
		SoftApplication.unDestroyActivityList.remove(this);
		super.onDestroy();
	}

	public abstract void setContentLayout();

	public abstract void dealLogicBeforeInitView();

	public abstract void initView();

	public abstract void dealLogicAfterInitView();

	public abstract void onClickEvent(View v);

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	public void showToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(String info) {
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog() {
		// A dialog that is still showing is dismissed first, so repeated calls never stack
		// dialogs.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		// show() throws BadTokenException when the activity's window is no longer valid; the error
		// is only printed and the caller carries on without a dialog.
		try {
			progressDialog.show();
		} catch (WindowManager.BadTokenException exception) {
			exception.printStackTrace();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// Clearing the field lets a later showProgressDialog start fresh; calling this with
			// nothing shown does nothing.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public void dismissSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 执行网络请求，结果在UI线程回调
	 */
	public void getNetWorkDate(Request request, HttpRequestAsyncTask.OnCompleteListener onCompleteListener) {
		// Returns at once; the result arrives later through onCompleteListener.
		softApplication.requestNetWork(request, onCompleteListener);
	}
}
