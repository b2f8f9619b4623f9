/*
 * ListView that adds a text header and footer and reports three actions: pulling down from the top
 * by more than REFRESH_DISTANCE pixels calls OnRefreshListener, tapping the footer calls
 * OnMoreListener, and a scroll that stops at the end calls OnScrollToBottomListener. The
 * refreshing and loadingMore flags block repeat calls until the owner calls onRefreshComplete or
 * onMoreComplete, which also restore the row texts.
 */
package com.brameria.unionpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击"更多"或滑到底部加载下一页的列表。
 * 第一行是下拉刷新的头部，所以列表中的位置比数据的下标大1。
 */
public class PullToUpdataListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉超过该距离(像素)松开即刷新
	private static final int REFRESH_DISTANCE = 80;

	private TextView headerView;
	private TextView footerView;
	private OnRefreshListener onRefreshListener;
	private OnMoreListener onMoreListener;
	private OnScrollToBottomListener onScrollToBottomListener;
	private boolean refreshing;
	private boolean loadingMore;
	/**
	 * Starts true so a pull works before any scroll callback has arrived.
	 */
	private boolean atTop = true;
	private boolean atBottom;
	/**
	 * Y position of touch-down when the gesture began at the top; -1 means the gesture cannot
	 * trigger a refresh.
	 */
	private float downY = -1;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnMoreListener {
		void onMore();
	}

	public interface OnScrollToBottomListener {
		void onScrollToBottom();
	}

	public PullToUpdataListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerView = createRow(context, "下拉刷新");
		footerView = createRow(context, "更多");
		// Added as not selectable, so they never act as list items; the footer reacts only through
		// its own click listener.
		addHeaderView(headerView, null, false);
		addFooterView(footerView, null, false);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMoreListener != null && !loadingMore) {
					setLoadingMore();
					onMoreListener.onMore();
				}
			}
		});
		setOnScrollListener(this);
	}

	private static TextView createRow(Context context, String text) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, 20, 0, 20);
		return row;
	}

	public void setonRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnMoreListener(OnMoreListener onMoreListener) {
		this.onMoreListener = onMoreListener;
	}

	public void setOnScrollToBottomListener(OnScrollToBottomListener onScrollToBottomListener) {
		this.onScrollToBottomListener = onScrollToBottomListener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerView.setText("下拉刷新");
	}

	public void onMoreComplete() {
		loadingMore = false;
		footerView.setText("更多");
	}

	private void setLoadingMore() {
		loadingMore = true;
		footerView.setText("加载中...");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing) {
				// Touch down at y = 100 and move to 185: 85 is more than 80, so the header asks
				// the user to release to refresh.
				headerView.setText(ev.getY() - downY > REFRESH_DISTANCE ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// The distance is checked again on release, so pulling past 80 and then back under it
			// cancels the refresh.
			if (downY >= 0 && !refreshing && ev.getY() - downY > REFRESH_DISTANCE && onRefreshListener != null) {
				refreshing = true;
				headerView.setText("正在刷新...");
				onRefreshListener.onRefresh();
			}
			// Reset on every release, so the next gesture must again start at the top.
			downY = -1;
			break;
		default:
			break;
		}
		// Base handling always runs, so the list keeps scrolling during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		atTop = firstVisibleItem == 0;
		// totalItemCount includes the header and footer, so the bottom counts as reached only when
		// the footer row is in view.
		atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 用户滑动停止在底部时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && atBottom && !loadingMore && onScrollToBottomListener != null) {
			// The flag is set before the callback, so further idle events do nothing until
			// onMoreComplete.
			setLoadingMore();
			onScrollToBottomListener.onScrollToBottom();
		}
	}
}
