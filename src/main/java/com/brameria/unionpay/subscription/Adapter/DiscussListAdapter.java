/*
 * List adapter for PhoneComment rows. setCommentList supplies the data, and getView fills a
 * discuss_item row with the commenter name, text and time, reusing recycled rows through a
 * ViewHolder stored in the view's tag.
 */
package com.brameria.unionpay.subscription.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.subscription.bean.PhoneComment;

import java.util.List;

/**
 * 文章评论列表：每行显示评论人、评论内容和评论时间
 */
public class DiscussListAdapter extends BaseAdapter {
	private Context context;
	private List<PhoneComment> commentList;

	public DiscussListAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setCommentList(List<PhoneComment> commentList) {
		// Stored by reference without notifyDataSetChanged, so the list view picks up the change
		// only when it next asks the adapter.
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data arrives.
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The three TextViews are looked up once per new row; recycled rows get them back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.discuss_item, null);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_updatetime = (TextView) convertView.findViewById(R.id.tv_updatetime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhoneComment comment = commentList.get(position);
		holder.tv_username.setText(comment.username);
		holder.tv_content.setText(comment.c_content);
		holder.tv_updatetime.setText(comment.c_time);
		return convertView;
	}

	class ViewHolder {
		TextView tv_username;
		TextView tv_content;
		TextView tv_updatetime;
	}
}
