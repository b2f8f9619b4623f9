/*
 * Push-message screen with two PushFragment pages in a ViewPager, two tab labels above them, and
 * an indicator image that slides under the selected tab. onCreate runs setContentLayout,
 * dealLogicBeforeInitView, initView and dealLogicAfterInitView in that order, and the order
 * matters. initView reads prefHelper, which is set in the step before it. dealLogicAfterInitView
 * writes into the tab TextViews that initView looks up. The tab labels come from the first two
 * module records in the local database. Each page change animates the indicator and swaps which
 * tab looks selected.
 */
package com.brameria.unionpay.push.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.column.bean.ColumnRecoder;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.push.fragment.PushFragment;
import com.brameria.unionpay.stow.adapter.MyViewPagerAdapter;
import com.brameria.unionpay.subscription.bean.PhoneArticle;

import java.util.ArrayList;
import java.util.List;

public class PushActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Horizontal margin computed in initView from the screen width and bmpw; the page-change
	 * listener also uses it to work out the slide distance.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Page the indicator currently sits under; it is the start point of the next slide animation.
	 */
	private int currIndex = 0;// 当前页卡编号
	private ImageView stow_image;// 动画图片
	/**
	 * Width in pixels of the decoded img_main_dy bitmap; it is used as the indicator width.
	 */
	private int bmpw = 0;// 动画图片宽度
	private TextView stow_textview1;
	private TextView stow_textview2;
	private ViewPager stow_viewpager;

	private PushFragment fragment1;
	private PushFragment fragment2;

	private List<Fragment> fragments;// 保存所有的Fragment
	private SoftApplication softApplication;
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	List<PhoneArticle> articleList;
	private SharedPrefHelper prefHelper;

	private String username;
	private int screenWidth;

	public void setContentLayout() {
		setContentView(R.layout.stow);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which setContentLayout calls; requesting a window
		// feature after the content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentLayout();
		dealLogicBeforeInitView();
		initView();
		dealLogicAfterInitView();
	}

	public void dealLogicBeforeInitView() {
		softApplication = (SoftApplication) getApplication();
		WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wManager.getDefaultDisplay().getWidth();
		
		dbHelper = AppDataBaseHelper.getInstance(this);
		db = dbHelper.getWritableDatabase();

		prefHelper = SharedPrefHelper.getInstance(this);
		
		System.err.println("---------------------"+softApplication.isLogin());
		System.err.println("---------------------name="+prefHelper.getName());

		// A logged-in user keeps the name saved in shared preferences, and a guest gets the fixed
		// name "nUser".
		username = softApplication.isLogin() ? prefHelper.getName() : "nUser";
	}

	public void initView() {
		// In night theme the window brightness is forced to 0.04 on the 0 to 1 scale.
		if (prefHelper.isNightTheme()) {
	        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
	        lp.screenBrightness = 0.04f;
	        this.getWindow().setAttributes(lp);
	    }

		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.btn_deleteAll).setOnClickListener(this);
		stow_textview1 = (TextView) findViewById(R.id.stow_textview1);
		stow_textview2 = (TextView) findViewById(R.id.stow_textview2);

		((TextView) findViewById(R.id.tv_stow_title)).setText("消息推送");
		stow_image = (ImageView) findViewById(R.id.stow_image);

		// 获取图片宽度
		bmpw = BitmapFactory.decodeResource(getResources(), R.drawable.img_main_dy).getWidth();

		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		// Integer arithmetic: with w=720 and bmpw=120, offset = (360 - 120) / 2 = 120; it goes
		// negative if the image is wider than half the screen.
		offset = (w / 2 - bmpw) / 2; // 计算偏移量
		Log.i("tag", "w-->" + w + ",bmpw-->" + bmpw + ",offset-->" + offset);

		// Matrix类 位置移动
		/**
		 * 创建指定位移的矩阵变换
		 * 
		 * @param dx
		 *            X轴的位移量
		 * @param dy
		 *            Y轴的位移量
		 */
		Matrix matrix = new Matrix();
		// The matrix shift is w/4 - bmpw followed by offset, so with w=720 and bmpw=120 it is 60 +
		// 120 = 180 pixels.
		matrix.setTranslate(w / 4 - bmpw, 0);
		matrix.postTranslate(offset, 0);
		stow_image.setImageMatrix(matrix);

		/* 初始化ViewPager */
		fragments = new ArrayList<Fragment>();

		fragment1 = new PushFragment();
		fragment2 = new PushFragment();

		fragments.add(fragment1);
		fragments.add(fragment2);

		// The delete-all button is hidden on this screen even though it received the click
		// listener above; onClickEvent has no case for it.
		findViewById(R.id.btn_deleteAll).setVisibility(View.GONE);

		stow_viewpager = (ViewPager) findViewById(R.id.stow_viewpager);
		// The adapter gets the fragments list, so page 0 is fragment1 and page 1 is fragment2.
		stow_viewpager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), fragments));
		stow_viewpager.setCurrentItem(0);
		stow_viewpager.setOnPageChangeListener(new PageChangeLisener());
	}

	public void dealLogicAfterInitView() {

		// With a null or empty list, the tabs keep their layout text; with only one record, just
		// the first tab is relabelled.
		List<ColumnRecoder> columnRecoders = dbHelper.getModuleRecodeList(db, true);

		if (columnRecoders != null && columnRecoders.size() > 0) {
			stow_textview1.setText(columnRecoders.get(0).shortname);
			if (columnRecoders.size() > 1) {
				stow_textview2.setText(columnRecoders.get(1).shortname);
			}

		}

	}

	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.stow_textview1:
			stow_viewpager.setCurrentItem(0);
			break;
		case R.id.stow_textview2:
			stow_viewpager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	/**
	 * The fields below are computed when the listener is constructed, so it must be created after
	 * initView has set offset and bmpw, as happens at the end of initView.
	 */
	class PageChangeLisener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between the two tab positions: with offset=120 and bmpw=120, one = 360, which
		 * is half of a 720-pixel screen.
		 */
		int one = offset * 2 + bmpw;
		int two = offset * 2;

		@Override
		public void onPageSelected(int pos) {
			// The slide runs from one*currIndex to one*pos, for example 0 to 360 when moving from
			// page 0 to page 1. currIndex is updated only after the animation is built, so the
			// start point is the old page.
			Animation animation = new TranslateAnimation(one * currIndex, one * pos, 0, 0);
			currIndex = pos;
			// Without fill-after, the indicator would jump back to its laid-out position when the
			// 300 ms animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			stow_image.startAnimation(animation);
			// Page 0 highlights the first tab; any other page highlights the second, since there
			// are only two pages.
			if (pos == 0) {
				stow_textview1.setBackgroundResource(R.drawable.img_main_column_01);
				stow_textview2.setBackgroundResource(R.drawable.img_main_column_02);
				stow_textview1.setTextColor(getResources().getColorStateList(R.color.title_selected_color));
				stow_textview2.setTextColor(getResources().getColorStateList(R.color.title_normal_color));
			} else {
				stow_textview1.setBackgroundResource(R.drawable.img_main_column_02);
				stow_textview2.setBackgroundResource(R.drawable.img_main_column_01);
				stow_textview1.setTextColor(getResources().getColorStateList(R.color.title_normal_color));
				stow_textview2.setTextColor(getResources().getColorStateList(R.color.title_selected_color));
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	@Override
	public void onClick(View v) {
		// Every click routes through onClickEvent, which switches on the view id.
		onClickEvent(v);
	}

}
