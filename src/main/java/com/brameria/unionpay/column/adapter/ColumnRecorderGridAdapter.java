/*
 * Binds a list of ColumnRecoder entries to the same column_item row layout, this time labelling
 * each row with the short name and loading its rounded image from a separate server folder. The
 * list comes in through setColumnList and is read by the count, item and view methods, with a null
 * list counting as zero rows.
 */
package com.brameria.unionpay.column.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.column.bean.ColumnRecoder;
import com.brameria.unionpay.framework.cacheimage.NetWorkImageView;

import java.util.List;

public class ColumnRecorderGridAdapter extends BaseAdapter {

	private List<ColumnRecoder> columnList;
	/**
	 * Reassigned by every getView call, so it only points at the holder of the row last bound.
	 */
	private ViewHolder holder;
	private Context context;
	/**
	 * The folder is appended straight after the server address; for id 1 getView requests
	 * "phonepic/phonenewpic/0.png" under it.
	 */
	private String imgUri = SoftApplication.softApplication.getAppInfo().serverAddress + "phonepic/phonenewpic/";

	public ColumnRecorderGridAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {

		return this.columnList != null ? this.columnList.size() : 0;

	}

	public List<ColumnRecoder> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<ColumnRecoder> columnList) {
		this.columnList = columnList;
	}

	@Override
	public Object getItem(int position) {
		// Needs a list already set and a position within its size.
		return columnList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// First use of a row inflates it and caches its views in the tag; later reuse reads them
		// back instead of searching again.
		if (convertView == null) {
			this.holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.column_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.niv_module = (NetWorkImageView) convertView.findViewById(R.id.niv_module);
			holder.niv_module.setShowRoundCorner(true);//设置图片圆角
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows beyond the list size keep whatever text and image they showed before.
		if (this.columnList != null && position < this.columnList.size()) {
			ColumnRecoder recoder = columnList.get(position);
			//加载模块图片
			holder.niv_module.loadBitmap(this.imgUri + (recoder.id - 1) + ".png",
					R.drawable.item, true);
			if (recoder != null) {
				holder.tv_name.setText(recoder.shortname);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout rl_container;
		NetWorkImageView niv_module;
		TextView tv_name;
	}
}
