/*
 * List of saved articles in which at most one row shows its expandable area at a time. After each
 * layout, bindRows walks the visible children, sets each expandable's visibility from
 * expandedPosition and attaches click listeners to the toggle and to the action buttons named in
 * setItemActionListener. Clicking a row sets FROM_PAGE to the saved-list value and opens
 * ArticleActivity with that article.
 */
package com.brameria.unionpay.widget.tjerkw.slideexpandable.library;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.constant.Constants;
import com.brameria.unionpay.subscription.activity.ArticleActivity;
import com.brameria.unionpay.subscription.bean.PhoneArticle;

import java.util.List;

/**
 * 收藏文章列表：点击行打开本地保存的文章；行内的 expandable_toggle_button 展开或收起操作区 expandable，
 * 操作区中的按钮点击交给 OnActionClickListener
 */
public class ActionSlideExpandableListView extends ListView {

	private List<PhoneArticle> showArticles;
	private Context context;
	private OnActionClickListener itemActionListener;
	/**
	 * Empty until setItemActionListener is called, so no action buttons are wired before then.
	 */
	private int[] buttonIds = {};
	// 当前展开的行，-1表示没有
	private int expandedPosition = -1;

	public interface OnActionClickListener {
		void onClick(View listView, View buttonview, int position);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before the activity starts, so the activity can tell that the article came
				// from the saved list.
				Constants.FROM_PAGE = "StowListActivity";
				// setContext and setShowArticles must both have been called before a row is
				// clicked.
				Intent intent = new Intent(context, ArticleActivity.class);
				intent.putExtra("article", showArticles.get(position));
				context.startActivity(intent);
			}
		});
	}

	public void setShowArticles(List<PhoneArticle> showArticles) {
		this.showArticles = showArticles;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
		this.itemActionListener = listener;
		this.buttonIds = buttonIds;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Rebinding after every layout keeps recycled row views in step with expandedPosition.
		bindRows();
	}

	private void bindRows() {
		for (int i = 0; i < getChildCount(); i++) {
			// Child i shows adapter position firstVisible + i, e.g. with position 5 first on
			// screen the third child is position 7.
			bindRow(getChildAt(i), getFirstVisiblePosition() + i);
		}
	}

	private void bindRow(View row, final int position) {
		View toggle = row.findViewById(R.id.expandable_toggle_button);
		View expandable = row.findViewById(R.id.expandable);
		// Rows without both views are left untouched.
		if (toggle == null || expandable == null) {
			return;
		}
		expandable.setVisibility(position == expandedPosition ? View.VISIBLE : View.GONE);
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the open row closes it; tapping another row moves the single open slot
				// there, e.g. from 2 to 4.
				expandedPosition = expandedPosition == position ? -1 : position;
				bindRows();
			}
		});
		for (int buttonId : buttonIds) {
			View button = row.findViewById(buttonId);
			if (button != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the open row before notifying, so the row is drawn collapsed the
						// next time rows are bound.
						expandedPosition = -1;
						if (itemActionListener != null) {
							itemActionListener.onClick(ActionSlideExpandableListView.this, v, position);
						}
					}
				});
			}
		}
	}
}
