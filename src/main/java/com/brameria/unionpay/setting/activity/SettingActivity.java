/*
 * Settings screen that lets the user pick one of three font sizes and opens the auth, help and
 * about screens. It also clears the internal cache after a confirmation dialog. initView checks
 * the radio button that matches the size stored in SharedPrefHelper. dealLogicAfterInitView then
 * copies that size into a static field, which other code reads through getFontSize. Each size
 * click writes the static field and the stored preference together. A fast rightward swipe closes
 * the screen.
 */
package com.brameria.unionpay.setting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.brameria.unionpay.R;
import com.brameria.unionpay.about.activity.AboutActivity;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.subscription.activity.AuthPage;

/**
 * 功能：设置功能主界面
 */
public class SettingActivity extends BaseActivity {

	// 触屏的最初的X轴的距离
	private float startX;
	// 触屏结束的X轴的距离
	private float endX;
	// 开始触屏和结束触屏的X轴的距离
	private float dX;
	// 触屏开始的时候的时间
	private long startTime;
	// 触屏结束时的系统时间
	private long endTime;
	// 时间间隔
	private long dTime;
	private static final int SWIPE_MIN_DISTANCE = 150;// 移动的最小距离，太小会很容易造成触屏事件
	private static final int SWIPE_THRESHOLD_VELOCITY = 1400;// 最小的速度
	private RadioButton rb_large;
	private RadioButton rb_mid;
	private RadioButton rb_small;
	/**
	 * Static copy of the chosen size. It stays 0 until dealLogicAfterInitView runs, so a screen that
	 * may open before this one reads the stored size from SharedPrefHelper instead.
	 */
	private static int fontSize;
	/**
	 * These codes are what setFontSize stores and what initView switches on. Any other stored
	 * value leaves all three buttons unchecked.
	 */
	public static final int LARGE = 1;
	public static final int NORMAL = 2;
	public static final int SMALL = 3;
	private SharedPrefHelper sHelper;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.setting);
	}

	@Override
	public void dealLogicBeforeInitView() {
		sHelper = SharedPrefHelper.getInstance(this);
		// Both calls run for their effects on the application object only; their return values are
		// not kept here.
		softApplication.getServerVersion();
		softApplication.getAppVersionName();
	}

	@Override
	public void initView() {
		if (sHelper.isNightTheme()) {
			WindowManager.LayoutParams localLayoutParams = getWindow()
					.getAttributes();
			localLayoutParams.screenBrightness = 0.04f;
			getWindow().setAttributes(localLayoutParams);
		}
		rb_large = (RadioButton) findViewById(R.id.setting_fontsize_big);
		rb_mid = (RadioButton) findViewById(R.id.setting_fontsize_mid);
		rb_small = (RadioButton) findViewById(R.id.setting_fontsize_small);
		// The switch only sets the checked state; it calls no click handler, so the static
		// fontSize is filled later in dealLogicAfterInitView.
		switch (sHelper.getFontSize()) {
		case LARGE:
			rb_large.setChecked(true);
			break;
		case NORMAL:
			rb_mid.setChecked(true);
			break;
		case SMALL:
			rb_small.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void dealLogicAfterInitView() {
		// Runs after initView, so from here on the static value matches the stored one.
		fontSize = sHelper.getFontSize();
	}

	public static int getFontSize() {
		return fontSize;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {

		case R.id.btn_go_back:
			finish();
			break;
		case R.id.setting_fontsize_big:
			// Setting the static copy and the preference together keeps getFontSize and
			// SharedPrefHelper in step without a reload.
			fontSize = LARGE;
			sHelper.setFontSize(LARGE);
			break;
		case R.id.setting_fontsize_mid:
			fontSize = NORMAL;
			sHelper.setFontSize(NORMAL);
			break;
		case R.id.setting_fontsize_small:
			fontSize = SMALL;
			sHelper.setFontSize(SMALL);
			break;
		case R.id.rl_clearcache:

			clearCache();
			break;
		case R.id.rl_weibo_auth:
			turnToAuth();
			break;
		case R.id.rl_help:
			turnToHelp();
			break;
		case R.id.rl_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		default:
			break;
		}

	}

	// 跳转到微博认证界面
	private void turnToAuth() {
		Intent intent = new Intent(this, AuthPage.class);
		startActivity(intent);
	}

	// 跳转到帮助中心
	private void turnToHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	private void clearCache() {
		// The cache is cleared only through the confirm button; the cancel button just closes the
		// dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage("您确定清楚缓存吗？").setTitle("友情提示")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The application object is passed, so the application-wide internal cache
						// is cleared, not state belonging to this activity only.
						SoftApplication.cleanInternalCache(softApplication);
						dialog.dismiss();
						showToast("清除成功");
					}
				}).create();
		alertDialog.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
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
			// The same threshold applies: a rightward move over 150 px faster than 1400 px/s, such
			// as 160 px in 100 ms (1600 px/s), closes settings.
			if (dX > 0 && dX > SWIPE_MIN_DISTANCE
					&& Math.abs(dX * 1000 / dTime) > SWIPE_THRESHOLD_VELOCITY) {
				finish();
			}
			break;
		default:
			break;
		}
		// Unlike HelpActivity, the event is passed on to the superclass, which supplies the return
		// value.
		return super.onTouchEvent(event);
	}

}
