package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 替身：代替 SlidingMenu 侧滑菜单库（外部界面库，此处无法获得）的一个小的可用实现。
 * 菜单（behind）在内容（above）之下；showMenu() 把内容右移菜单宽度并显示菜单，showContent() 收回。
 * 只有左侧菜单，不处理手势拖动。
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	private final FrameLayout behind;
	private final FrameLayout above;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.GONE);
	}

	public FrameLayout getContent() {
		return above;
	}

	public FrameLayout getMenu() {
		return behind;
	}

	public void setMode(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setTouchmodeMarginThreshold(int threshold) {
	}

	public void setBehindWidth(int width) {
		behind.getLayoutParams().width = width;
		behind.requestLayout();
	}

	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
		above.setTranslationX(behind.getLayoutParams().width);
		menuShowing = true;
	}

	// 没有右侧菜单，停留在当前状态
	public void showSecondaryMenu() {
	}

	public void showContent() {
		behind.setVisibility(View.GONE);
		above.setTranslationX(0);
		menuShowing = false;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}
}
