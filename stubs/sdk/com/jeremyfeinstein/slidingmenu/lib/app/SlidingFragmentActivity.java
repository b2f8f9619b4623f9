package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 替身：代替 SlidingMenu 库的 SlidingFragmentActivity（外部界面库，此处无法获得）。
 * setContentView 放入内容层，setBehindContentView 放入菜单层，两者都在窗口里；菜单打开时返回键先收起菜单。
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		SlidingMenu menu = getSlidingMenu();
		menu.getContent().removeAllViews();
		getLayoutInflater().inflate(layoutResID, menu.getContent(), true);
		if (menu.getParent() == null) {
			super.setContentView(menu);
		}
	}

	public void setBehindContentView(int layoutResID) {
		SlidingMenu menu = getSlidingMenu();
		menu.getMenu().removeAllViews();
		getLayoutInflater().inflate(layoutResID, menu.getMenu(), true);
	}

	@Override
	public void onBackPressed() {
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
		} else {
			super.onBackPressed();
		}
	}
}
