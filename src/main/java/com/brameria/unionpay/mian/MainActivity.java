/*
 * Builds the main screen: two column pages in a ViewPager under a two-tab strip with a sliding
 * indicator image, plus a sliding left menu. onCreate reads the launch flag, brightness and user
 * name from the database and shared preferences, may request the subscribed column list from the
 * server, starts a thread that polls whether the app is in the foreground, and then builds the
 * pages from stored column records. Network callbacks and the polling thread post codes to
 * mHandler. Code 1 rebuilds the pages, 2 checks the server version, 3 refreshes the left menu
 * after a virtual cash update, and 4 passes version info to the menu. dealLogicBeforeInitView must
 * run before initView, because initView reads screenWidth, prefHelper and columnRecoders.
 */
package com.brameria.unionpay.mian;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.brameria.unionpay.R;
import com.brameria.unionpay.about.activity.TaobaoActivity;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.column.activity.ColumnActivity;
import com.brameria.unionpay.column.bean.ColumnRecoder;
import com.brameria.unionpay.column.bean.ModuleResponse;
import com.brameria.unionpay.custom.activity.CustomActivity;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.login.activity.LoginActivity;
import com.brameria.unionpay.mian.bean.VirtualCashResponse;
import com.brameria.unionpay.push.activity.PushActivity;
import com.brameria.unionpay.setting.activity.FeedBackActivity;
import com.brameria.unionpay.setting.activity.SettingActivity;
import com.brameria.unionpay.stow.StowListActivity;
import com.brameria.unionpay.subscription.Adapter.SubAdapter;
import com.brameria.unionpay.subscription.activity.SearchArticleActivity;
import com.brameria.unionpay.util.NetUtil;
import com.brameria.unionpay.util.StringUtil;
import com.brameria.unionpay.welcome.bean.CheckInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class MainActivity extends SlidingFragmentActivity implements
		View.OnClickListener {
	/**
	 * Set from the database launch record in dealLogicBeforeInitView; when true, the column list
	 * is requested from the server. Being static, it keeps its value across activity instances
	 * until the next onCreate overwrites it.
	 */
	private static boolean IS_FIRST_LAUNCH = false;

	protected SoftApplication softApplication;
	private Button left, right;
	/**
	 * Display width in pixels from dealLogicBeforeInitView; initView gives the sliding menu 80% of
	 * it, e.g. 1080 gives a behind width of 864.
	 */
	private int screenWidth;
	private ProgressDialog progressDialog;
	private Thread mThread;
	private ViewPager viewPager;// 页卡内容
	/**
	 * ViewPagerAdapter keeps a reference to this list, not a copy, so its page count is whatever
	 * size the list has when the pager asks.
	 */
	private List<Fragment> fragments;// 主条目页面的集合
	/**
	 * Static so that the static UserLogout can reach it; initView replaces it with a new fragment
	 * each time it runs.
	 */
	private static LeftMenuFragment leftMenuFragment;
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Rows from getModuleRecodeList(db, true); only the first two entries are used, for the two
	 * tabs and their pages.
	 */
	private List<ColumnRecoder> columnRecoders;

	private TextView tv1, tv2;
	/**
	 * Tab label ids: index 0 belongs to page 0 and index 1 to page 1.
	 */
	private int[] tvs = { R.id.main_textview1, R.id.main_textview2 };
	private SubAdapter adapter;

	private ImageView imageView;// 动画图片
	/**
	 * Left margin that centres the indicator inside half the screen, (w/2 - bmpw)/2; with w=720
	 * and bmpw=200 this is 80.
	 */
	private int offset = 0;
	/**
	 * Page the indicator was last moved to; onPageSelected animates from this slot to the new one.
	 */
	private int currIndex = 0;
	/**
	 * Pixel width of img_main_dy, decoded in initView.
	 */
	private int bmpw = 0;

	/**
	 * Built during field initialisation, so it is bound to the main thread's looper; background
	 * callbacks and LogThread reach the UI only through these codes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 需要同步一次服务器的栏目情况
				// Sets the status of modules 1 and 2 to true and then reloads the list with the
				// same true flag, after getModuleList has written the server's records.
				dbHelper.updateModuleStatus(db, 1, true);
				dbHelper.updateModuleStatus(db, 2, true);
				columnRecoders = dbHelper.getModuleRecodeList(db, true);
				System.err.println("-------------用户订阅栏目集合  获取完成-------------");
				if (adapter == null) {
					adapter = new SubAdapter(MainActivity.this);
				}
				// Views are looked up again and given click listeners here, because initView
				// attaches listeners only when records already existed.
				tv1 = (TextView) findViewById(tvs[0]);
				tv1.setOnClickListener(MainActivity.this);
				tv2 = (TextView) findViewById(tvs[1]);
				tv2.setOnClickListener(MainActivity.this);
				MainFragment fragment1 = new MainFragment();
				MainFragment fragment2 = new MainFragment();
				// 用栏目id设置请求的mid参数
				if (columnRecoders != null && columnRecoders.size() > 0) {
					// Index 1 is read only when a second record exists; otherwise page 2 keeps no mid.
					fragment1.setMid(columnRecoders.get(0).id + "");
					if (columnRecoders.size() > 1) {
						fragment2.setMid(columnRecoders.get(1).id + "");
					}
					System.out
							.println("MainActivity  >>   mHandler.1 >>   columnReacoders!=null    columnRecoders="
									+ columnRecoders.toString());
					// 重设栏目名称
					tv1.setText(columnRecoders.get(0).shortname);
					if (columnRecoders.size() > 1) {
						tv2.setText(columnRecoders.get(1).shortname);
					}
				}

				// The two pages are appended to the list created in initView, and a new adapter is
				// set so the pager reads the new size.
				fragments.add(fragment1);
				fragments.add(fragment2);
				viewPager.setAdapter(new ViewPagerAdapter(
						getSupportFragmentManager()));
				viewPager.setCurrentItem(0);
				viewPager.setOnPageChangeListener(new PageChangeLisener());
				break;
			case 2:// 让服务端进行升级提示
				getNewVersionInfo();
				break;
			case 3:
				// Posted by onRestart after the virtual cash has been saved; the left menu is
				// refreshed only while a user is logged in.
				if (softApplication.isLogin()) {
					leftMenuFragment.refreshUI();
					// 登录成功或者刷新
				}
				break;
			case 4:
				// checkInfoResponse is assigned only when the versions differ; on a match it keeps
				// its earlier value, which is null before any mismatch.
				leftMenuFragment.refreshVersionTV(checkInfoResponse);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Last server version response that differed from the running version; message 4 reads it.
	 */
	private CheckInfoResponse checkInfoResponse;
	private String username;
	private SharedPrefHelper prefHelper;
	public boolean isAllowFullScreen;
	public boolean hasMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any setContentView call, and setContentLayout makes one immediately
		// afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
	protected void onRestart() {
		super.onRestart();
		// Each time the activity restarts from stopped, asks for the stored user's virtual cash; a
		// non-null result is saved to preferences and message 3 refreshes the menu.
		Request virtualCashRequest = RequestMaker.getInstance()
				.getVirtualCashRequest(prefHelper.getName());
		softApplication.requestNetWork(virtualCashRequest,
				new HttpRequestAsyncTask.OnCompleteListener<VirtualCashResponse>() {
					@Override
					public void onComplete(VirtualCashResponse result,
							String resultString) {
						if (result != null) {
							int virtualCash = result.cash;
							prefHelper.setVirtualCash(virtualCash);
							mHandler.sendEmptyMessage(3);
						}

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setContentLayout() {
		// 设置主内容页面
		setContentView(R.layout.main);
	}

	private void initView() {
		// 设置左边 界面
		// 设置行为
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		setContentView(R.layout.main);
		setBehindContentView(R.layout.leftmenu);
		// The new menu fragment replaces whatever is in leftmenu_id and becomes the static
		// reference used by mHandler and UserLogout.
		leftMenuFragment = new LeftMenuFragment(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.leftmenu_id, leftMenuFragment).commit();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setFadeDegree(0.5f);
		// With margin touch mode and the 150 threshold below, a swipe opens the menu only when it
		// starts near the left edge.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 默认选择划出菜单时的触发方式
		sm.setTouchmodeMarginThreshold(150);
		// Relies on screenWidth, which dealLogicBeforeInitView must already have set; otherwise
		// the width would be 0.
		sm.setBehindWidth((int) (screenWidth * 0.8));
		left = (Button) findViewById(R.id.btn_main_left);
		left.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Starts empty; without stored records the pager has no pages until message 1 fills the
		// list.
		fragments = new ArrayList<Fragment>();// 初始化主条目list
		tv1 = (TextView) findViewById(tvs[0]);
		tv2 = (TextView) findViewById(tvs[1]);
		// With stored records, the pages get the ids of the first two records. Labels fall back to
		// "栏目名未知" when a shortname is null; a missing second record leaves page 2 without one.
		if (columnRecoders != null && columnRecoders.size() > 0) {
			// 从库获取栏目信息，一般只有两个栏目
			tv1.setOnClickListener(this);
			tv1.setText(columnRecoders.get(0).shortname == null ? "栏目名未知"
					: columnRecoders.get(0).shortname);
			tv2.setOnClickListener(this);
			if (columnRecoders.size() > 1) {
				tv2.setText(columnRecoders.get(1).shortname == null ? "栏目名未知"
						: columnRecoders.get(1).shortname);
			}
			MainFragment fragment1 = new MainFragment();
			System.out
					.println("MainActivity  >>   initView() >>   columnReacoders!=null    columnRecoders="
							+ columnRecoders.toString());
			fragment1.setMid(columnRecoders.get(0).id + "");
			MainFragment fragment2 = new MainFragment();
			if (columnRecoders.size() > 1) {
				fragment2.setMid(columnRecoders.get(1).id + "");
			}
			fragments.add(fragment1);// 加载到主条目的集合
			fragments.add(fragment2);// 加载到主条目的集合
		}
		// ===================动画设置====================================
		imageView = (ImageView) findViewById(R.id.image);
		/**
		 * 动画图片宽度
		 */
		bmpw = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_main_dy).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();// 屏幕尺寸
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;// 获取分辨率宽度
		// 设置动画图片的偏移值
		offset = (w / 2 - bmpw) / 2;
		Log.i("tag", "w-->" + w + ",bmpw-->" + bmpw + ",offset-->" + offset);
		Matrix matrix = new Matrix();
		// Initial indicator position is w/4 - bmpw plus offset; with w=720 and bmpw=200 that is
		// -20 + 80 = 60 px.
		matrix.setTranslate(w / 4 - bmpw, 0);// 表明图片的移动处理
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置

		// Night mode dims only this window; otherwise the window follows the system brightness.
		boolean isNightTheme = prefHelper.isNightTheme();
		if (isNightTheme) {
			this.setNightTheme();
		} else {
			this.setMyTheme();
		}
		// Set even when the list is empty, which gives a pager with zero pages.
		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));// 设置显示几个主条目的数量
		viewPager.setCurrentItem(0);
		// 当滑动page是触发imageview动画
		viewPager.setOnPageChangeListener(new PageChangeLisener());// 页卡切换监听
		// =================================================================
	}

	/**
	 * Fills the fields initView depends on: screenWidth, dbHelper and db, prefHelper, username,
	 * and finally columnRecoders from the database.
	 */
	private void dealLogicBeforeInitView() {
		softApplication = (SoftApplication) getApplicationContext();
		WindowManager wManager = (WindowManager) this
				.getSystemService(WINDOW_SERVICE);
		screenWidth = wManager.getDefaultDisplay().getWidth();
		dbHelper = AppDataBaseHelper.getInstance(this);
		db = dbHelper.getReadableDatabase();
		IS_FIRST_LAUNCH = dbHelper.getLaunchRecorde(db);
		prefHelper = SharedPrefHelper.getInstance(this);
		/**
		 * 保存当前用户手机的亮度
		 */
		prefHelper.setBrightness(Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1));
		username = prefHelper.getName();
		if (IS_FIRST_LAUNCH) {// 仅仅在启动程序的时候获取栏目信息
			// With no network the method returns here, so the polling thread is not started and
			// columnRecoders stays null on this run, leaving the pager empty.
			if (!NetUtil.isNetDeviceAvailable(this)) {
				showToast(R.string.network_is_not_available);
				return;
			} else {
				// A name that passes isNotNull, together with a logged-in state, requests that
				// user's own list; every other case is sent as "nUser".
				if (StringUtil.isNotNull(username) && softApplication.isLogin()) {
					// The request is asynchronous: initView runs first with whatever the database
					// already holds, and the callback later posts message 1.
					getModuleList(1, username);// 加载栏目
				}else{
					getModuleList(1, "nUser");
				}
			}
		}
		// A new polling thread is started on every onCreate; onDestroy interrupts it.
		mThread = new Thread(
				new LogThread());// 轮询应用是否处于前台，回到前台时检查版本信息
		mThread.start();
		// 获取有效栏目数据
		columnRecoders = dbHelper.getModuleRecodeList(db, true);
	}

	private void dealLogicAfterInitView() {
	}

	@Override
	protected void onDestroy() {
		// The interrupt wakes LogThread out of sleep, and its catch returns to end the loop.
		if (mThread != null) {
			mThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Changes only this window's brightness attribute; the system brightness setting is read but
	 * left unchanged.
	 */
	public void setNightTheme() {
		this.onResume();
		int brightness = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the window to 4% brightness. BRIGHTNESS_OVERRIDE_NONE in setMyTheme hands control back
		// to the system setting.
		lp.screenBrightness = 0.04f;
		getWindow().setAttributes(lp);
	}

	public void setMyTheme() {
		this.onResume();
		int brightness = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(lp);
	}

	/**
	 * 获取服务器的最新版本信息
	 */
	private void getNewVersionInfo() {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			this.showToast(R.string.network_is_not_available);
			return;
		} else {
			// Posted as message 2 when the app comes back to the foreground; the stored name is
			// sent, or "nUser" when it is null or empty.
			Request request = RequestMaker.getInstance().getNewVersionRequest(
					StringUtil.isNullOrEmpty(prefHelper.getName()) ? "nUser"
							: prefHelper.getName());
			softApplication.requestNetWork(request,
					new HttpRequestAsyncTask.OnCompleteListener<CheckInfoResponse>() {

						@Override
						public void onComplete(CheckInfoResponse result,
								String resultString) {
							if (result != null) {
								System.err.println(resultString.toString());
								// Plain string equality, so "1.2" against "1.2.0" counts as a
								// different version and sets the new-version status.
								if (result.app_curversion
										.equals(softApplication
												.getAppVersionName() + ""))
								{
									// 应用版本比较是否为同一版本号

									softApplication.setAppVersionStatus(false);
									mHandler.sendEmptyMessage(4);
								} else {
									System.err.println(result.app_curversion
											+ "   ssssss    "
											+ softApplication
													.getAppVersionName());
									// The newer version name is saved so that other screens can
									// read it from preferences.
									prefHelper
											.setNewVersionName(result.app_curversion);
									// 通知重置左侧边栏版本信息
									softApplication.setAppVersionStatus(true);// 应用版本比较是否为同一版本号
									checkInfoResponse = result;
									mHandler.sendEmptyMessage(4);
								}
								// loginflag "0" only shows a hint; "2" logs the local user out,
								// clearing global state and resetting the menu.
								if ("0".equals(result.loginflag)) {
									Toast.makeText(MainActivity.this, "您还未登陆",
											Toast.LENGTH_SHORT).show();
								}
								if ("2".equals(result.loginflag)) {
									Toast.makeText(MainActivity.this,
											"您已在别处登陆，请重新登录",
											Toast.LENGTH_LONG).show();
									UserLogout();
								}
							}
						}
					});
		}
	}

	/**
	 * 获取已订阅栏目列表
	 * 
	 * @param pageNow
	 * @param username
	 */
	private void getModuleList(int pageNow, String username) {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			this.showToast(R.string.network_is_not_available);
			return;
		} else {
			this.showProgressDialog();
			// Shows a progress dialog and requests page pageNow of the column list; the callback
			// dismisses the dialog before doing anything else.
			Request request = RequestMaker.getInstance().getColumnRequest(
					pageNow, username);
			softApplication.requestNetWork(request,
					new HttpRequestAsyncTask.OnCompleteListener<ModuleResponse>() {

						@Override
						public void onComplete(ModuleResponse result,
								String resultString) {
							MainActivity.this.dismissProgressDialog();
							if (result != null && result.moduleLists != null) {
								for (ColumnRecoder columnRecoder : result.moduleLists) {
									dbHelper.updateModule(db, columnRecoder);
									// Runs once per returned record, so the launch is recorded
									// only when at least one record arrives.
									dbHelper.recordeFirstLaunch(db);
								}
							}
							// Posted even for a null result, so the pages get built from whatever
							// the database holds.
							mHandler.sendEmptyMessage(1);
						}
					});
		}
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

	public void showToastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Dismisses any dialog that is showing so that only one is tracked; a BadTokenException from
	 * show, such as when the window is gone, is printed and then ignored.
	 */
	public void showProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		try {
			progressDialog.show();
		} catch (WindowManager.BadTokenException exception) {
			exception.printStackTrace();
		}
	}

	public void showProgressDialog(String msg) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		try {
			progressDialog.show();
		} catch (WindowManager.BadTokenException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Returns a new dialog without showing it or storing it in progressDialog, so
	 * dismissProgressDialog never touches it.
	 */
	public ProgressDialog createProgressDialog(String msg) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		return progressDialog;
	}

	/**
	 * Clears the field only when the dialog is showing; a dialog that was never shown stays
	 * referenced.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Tab taps switch pages directly; when the page actually changes, onPageSelected also runs
		// and moves the indicator.
		switch (v.getId()) {
		case R.id.btn_main_left:
			getSlidingMenu().showMenu();
			break;
		case R.id.btn_main_right:
			getSlidingMenu().showSecondaryMenu();
			break;
		case R.id.main_textview1:
			viewPager.setCurrentItem(0);
			tv1.setBackgroundResource(R.drawable.img_main_column_01);
			tv2.setBackgroundResource(R.drawable.img_main_column_02);
			break;
		case R.id.main_textview2:
			viewPager.setCurrentItem(1);
			tv1.setBackgroundResource(R.drawable.img_main_column_02);
			tv2.setBackgroundResource(R.drawable.img_main_column_01);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Uses the public void (View) signature that android:onClick handlers require; it dispatches
	 * clicks from the left menu entries.
	 */
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.iv_login:
			// The login icon toggles: when logged in it asks to confirm logout, otherwise it opens
			// LoginActivity.
			if (softApplication.isLogin()) {
				showLogoutDialog();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.virtualcash_relativelayout:
			Toast.makeText(this, R.string.virtualcash_introduction,
					Toast.LENGTH_LONG).show();
			break;
		case R.id.btn_left_menu_custom:
			startActivity(new Intent(this, CustomActivity.class));
			break;
		case R.id.iv_leftmenu_column:
			getSlidingMenu().showContent();
			break;
		case R.id.iv_leftmenu_shop:
			startActivity(new Intent(this, TaobaoActivity.class));
			break;
		case R.id.iv_leftmenu_buy:
			startActivity(new Intent(this, ColumnActivity.class));
			break;
		case R.id.iv_leftmenu_search:
			startActivity(new Intent(this, SearchArticleActivity.class));
			break;
		case R.id.iv_leftmenu_stow:
			startActivity(new Intent(this, StowListActivity.class));
			break;
		case R.id.iv_leftmenu_push:
			startActivity(new Intent(this, PushActivity.class));
			break;
		case R.id.iv_leftmenu_feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.iv_leftmenu_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		default:
			break;
		}
	}

	private void showSystemExitDialog() {
		// Confirming resets this window to system brightness before SoftApplication.quit clears
		// global state.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage("您确定退出吗？")
				.setTitle("退出提示")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
						getWindow().setAttributes(lp);
						// 清除保存在全局的内容
						SoftApplication.quit();
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	private void showLogoutDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage("您确定退出登陆吗？")
				.setTitle("登出提示")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						UserLogout();
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Static so the version callback can call it; it uses the static leftMenuFragment, so initView
	 * must have run first.
	 */
	public static void UserLogout() {// 用户正常的退出流程
		// 	清除保存在全局的内容
		SoftApplication.logout();
		// 重置leftMenuFragment
		leftMenuFragment.resetUI();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key-down while the menu is closed opens the exit dialog and reports the event as
		// handled; key-up and every other event go through normal dispatch.
		boolean f = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& !getSlidingMenu().isMenuShowing()) {
			showSystemExitDialog();
		} else {
			f = super.dispatchKeyEvent(event);
		}
		return f;
	}

	/**
	 * 滑动主页面 间接让导航条动起来
	 * 
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Captures the list reference held when the adapter is built; FragmentPagerAdapter calls
		 * getItem only for positions whose fragment it has not yet created.
		 */
		private List<Fragment> views = fragments;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int location) {
			return views.get(location);
		}

		@Override
		public int getCount() {
			return views.size();
		}

	}

	/**
	 * 页卡切换监听，移动导航条动画
	 */
	class PageChangeLisener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between the two tab slots, offset*2 + bmpw, e.g. 80*2 + 200 = 360, half of a
		 * 720 px screen. It is computed when the listener is created, so initView sets offset and
		 * bmpw before attaching it.
		 */
		int one = offset * 2 + bmpw;// 页卡1 -> 页卡2 偏移量
		int two = offset * 2;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {// 相对于当前图标位置的相对移动
			// Moves in absolute slot positions: going from page 0 to page 1 with one=360 animates
			// from 0 to 360 px. Fill-after holds it there because the view itself never moves.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);
			currIndex = position;// 保存当前图标的位置
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);// 设置动画的活动间隔时间
			imageView.startAnimation(animation);// 启动动画
			// Any position other than 0 styles tab 2 as selected.
			if (position == 0) {
				tv1.setBackgroundResource(R.drawable.img_main_column_01);
				tv2.setBackgroundResource(R.drawable.img_main_column_02);
				tv1.setTextColor(getResources().getColorStateList(
						R.color.title_selected_color));
				tv2.setTextColor(getResources().getColorStateList(
						R.color.title_normal_color));
			} else {
				tv1.setBackgroundResource(R.drawable.img_main_column_02);
				tv2.setBackgroundResource(R.drawable.img_main_column_01);
				tv1.setTextColor(getResources().getColorStateList(
						R.color.title_normal_color));
				tv2.setTextColor(getResources().getColorStateList(
						R.color.title_selected_color));
			}
		}

	}

	class LogThread implements Runnable {// 该线程在后台一直检测应用是否处于前台
		public void run() {
			while (true) {
				try {
					// Polls every 3 seconds until the activity is destroyed and interrupts it.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					return;
				}
				// Runs on the background thread; the UI is touched only through messages posted to
				// mHandler.
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				// The first in the list of RunningTasks is always the foreground
				// task.
				ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(
						0);
				ComponentName cn = foregroundTaskInfo.topActivity;
				String pkg = cn.getPackageName();
				// 如果在前台
				if (pkg != null
						&& softApplication.getPackageName().equals(pkg)) {
					System.err
							.println("--------------前台运行---------");
					// The status is checked before it is set true, so message 2 fires only on a
					// change from background to foreground, including the first poll if the stored
					// status is false.
					if (!softApplication.getAppRunningStatus()) {
						mHandler.sendEmptyMessage(2);
					}softApplication.setAppRunningStatus(true);
				} else {
					System.err
							.println("--------------后台运行---------");
					// Marking the app as not running means the next foreground poll triggers
					// another version check.
					softApplication.setAppRunningStatus(false);
				}

			}
		}
	}

}
