/*
 * Shows a user's saved articles in two swipeable pages under a pair of tab labels and a sliding
 * indicator image. Each page is a StowFragment filtered by a mid of 1 or 2. onCreate runs its
 * setup steps in a fixed order: dealLogicBeforeInitView gets the database and preference helpers
 * and picks the user key, initView builds the views, the pages and the indicator position, and
 * dealLogicAfterInitView fills the tab labels from the database. PageChangeLisener moves the
 * indicator and swaps the tab styles when the page changes, and every click goes through
 * onClickEvent.
 */
package com.brameria.unionpay.stow;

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
import com.brameria.unionpay.stow.adapter.MyViewPagerAdapter;
import com.brameria.unionpay.stow.fragment.StowFragment;
import com.brameria.unionpay.subscription.bean.PhoneArticle;

import java.util.ArrayList;
import java.util.List;

public class StowListActivity extends FragmentActivity implements View.OnClickListener {
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int bmpw = 0;// 动画图片宽度

    private ViewPager stow_viewpager;
    private ImageView stow_image;
    private TextView stow_textview1, stow_textview2;

    /**
     * Both pages are kept as fields so that the delete-all button can reach the page now on
     * screen.
     */
    private StowFragment fragment1, fragment2;
    private List<Fragment> fragments;
    private int screenWidth;
    private SQLiteDatabase db;
    private AppDataBaseHelper dbHelper;// 文章推送本地数据库
    List<PhoneArticle> articleList;
    private SoftApplication softApplication;
    private SharedPrefHelper prefHelper;
    /**
     * Key under which articles are stored and looked up for the current user.
     */
    private String username;

    public void setContentLayout() {
        setContentView(R.layout.stow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are made anew in initView, so the ones the system saved are not restored:
        // the delete-all button talks to fragment1 and fragment2.
        super.onCreate(null);
        // 设置窗口没有标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentLayout();
        dealLogicBeforeInitView();
        initView();
        dealLogicAfterInitView();
    }

    public void dealLogicBeforeInitView() {
        softApplication = (SoftApplication) getApplication();
        WindowManager wManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenWidth = wManager.getDefaultDisplay().getWidth();

        dbHelper = AppDataBaseHelper.getInstance(this);
        db = dbHelper.getWritableDatabase();

        prefHelper = SharedPrefHelper.getInstance(this);
        System.err.println("---------------------" + softApplication.isLogin());
        System.err.println("---------------------name=" + prefHelper.getName());
        // Signed-out users share the fixed key "nUser", which StowFragment also uses, so both
        // sides read and delete the same rows.
        username = softApplication.isLogin() ? prefHelper.getName() : "nUser";
    }

    public void initView() {
        // In night theme the window brightness is set to 0.04 of full, which dims the screen while
        // this window is shown.
        if (prefHelper.isNightTheme()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = 0.04f;
            getWindow().setAttributes(lp);
        }
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        findViewById(R.id.btn_deleteAll).setOnClickListener(this);

        stow_textview1 = (TextView) findViewById(R.id.stow_textview1);
        stow_textview2 = (TextView) findViewById(R.id.stow_textview2);

        stow_image = (ImageView) findViewById(R.id.stow_image);

        bmpw = BitmapFactory.decodeResource(getResources(), R.drawable.img_main_dy).getWidth();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int w = displayMetrics.widthPixels;

        // offset centres the indicator inside one half of the screen: with w = 720 and bmpw = 60,
        // offset = (360 - 60) / 2 = 150.
        offset = ((w / 2) - bmpw) / 2;
        Log.i("tag", "w-->" + w + ",bmpw-->" + bmpw + ",offset-->" + offset);
        Matrix matrix = new Matrix();
        // The start position is w/4 - bmpw, then offset is added; with the numbers above that is
        // 180 - 60 + 150 = 270 pixels from the left edge.
        matrix.setTranslate(w / 4 - bmpw, 0);
        matrix.postTranslate(offset, 0);
        stow_image.setImageMatrix(matrix);

        fragments = new ArrayList<Fragment>();
        fragment1 = new StowFragment();
        // Page 0 lists the articles with mid 1, and page 1 lists those with mid 2.
        fragment1.setMid(1);
        fragment2 = new StowFragment();
        fragment2.setMid(2);
        fragments.add(fragment1);
        fragments.add(fragment2);

        stow_viewpager = (ViewPager) findViewById(R.id.stow_viewpager);
        stow_viewpager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), fragments));
        stow_viewpager.setCurrentItem(0);
        // The listener must be built after offset and bmpw are set, because its fields one and two
        // are computed from them when it is constructed.
        stow_viewpager.setOnPageChangeListener(new PageChangeLisener());
    }

    public void dealLogicAfterInitView() {
        // Only the first two records give tab labels; with none, or with only one, the remaining
        // labels keep the text the layout gives them.
        List<ColumnRecoder> columnRecoders = dbHelper.getModuleRecodeList(db, true);
        if (columnRecoders != null && columnRecoders.size() > 0) {
            stow_textview1.setText(columnRecoders.get(0).shortname);
            if (columnRecoders.size() > 1) {
                stow_textview2.setText(columnRecoders.get(1).shortname);
            }
        }
    }

    class PageChangeLisener implements ViewPager.OnPageChangeListener {

        /**
         * With the numbers above, one = 2 * 150 + 60 = 360, which is half the screen width.
         */
        int one = offset * 2 + bmpw;// 页卡1 -> 页卡2 偏移量
        int two = offset * 2;

        public void onPageSelected(int arg0) {
            // The animation runs from the old page's position to the new one, so currIndex has to
            // be read before it is updated. setFillAfter keeps the indicator at its end point once
            // the 300 ms run finishes.
            Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
            currIndex = arg0;
            animation.setFillAfter(true);
            animation.setDuration(300);
            stow_image.startAnimation(animation);
            // Any page other than 0 styles the second tab as the selected one.
            if (arg0 == 0) {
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

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }

    }

    public void onClickEvent(View v) {
        switch (v.getId()) {
        case R.id.btn_go_back:
            finish();
            break;
        case R.id.btn_deleteAll:
            // The check covers every saved article of the user across both pages, so the dialog
            // can open even when the page on screen is empty. Type 0 makes the dialog delete every
            // article that page shows.
            articleList = dbHelper.getArticleList(db, username);
            if (articleList != null && articleList.size() > 0) {
                if (stow_viewpager.getCurrentItem() == 0) {
                    fragment1.showDeleteDialog(0, 0);
                } else {
                    fragment2.showDeleteDialog(0, 0);
                }
            }
            // The pager returns to the first page after every delete-all tap, right away, whether
            // or not a dialog opened.
            stow_viewpager.setCurrentItem(0);
            break;
        case R.id.stow_textview1:
            // Tapping a tab label selects its page, which in turn fires onPageSelected to move the
            // indicator.
            stow_viewpager.setCurrentItem(0);
            break;
        case R.id.stow_textview2:
            stow_viewpager.setCurrentItem(1);
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        onClickEvent(v);
    }
}
