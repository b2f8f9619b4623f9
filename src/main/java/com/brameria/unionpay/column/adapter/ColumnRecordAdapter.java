/*
 * Binds a list of ColumnRecoder entries to column_item rows, each showing the module name beside a
 * rounded image fetched from the server. Callers hand in the list with setColumnList, and the
 * count, item and view methods all read that same list, with an unset list counting as empty.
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

public class ColumnRecordAdapter extends BaseAdapter {

	private List<ColumnRecoder> columnList;
	/**
	 * Shared by every getView call and reassigned on each one, so it refers to the holder of the
	 * most recently bound row.
	 */
	private ViewHolder holder;
	private Context context;
	/**
	 * Fixed when the adapter is constructed; getView appends the id minus one and ".png", so id 3
	 * gives the server address plus "/khd/jpg/item2.png".
	 */
	private String imgUri = SoftApplication.softApplication.getAppInfo().serverAddress + "/khd/jpg/item";

	public ColumnRecordAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return columnList != null ? columnList.size() : 0;

	}

	public List<ColumnRecoder> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<ColumnRecoder> columnList) {
		this.columnList = columnList;
	}

	@Override
	public Object getItem(int position) {
		// Expects a list to have been set and a position inside it.
		return columnList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout once and keeps its views in the tag, so recycled rows skip
		// the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.column_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.niv_module = (NetWorkImageView) convertView.findViewById(R.id.niv_module);
			holder.niv_module.setShowRoundCorner(true);//设置图片圆角
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position past the end of the list leaves a recycled row showing what it held before.
		if (this.columnList != null && position < this.columnList.size()) {
			ColumnRecoder recoder = columnList.get(position);
			//加载模块图片
			holder.niv_module.loadBitmap(imgUri + (recoder.id - 1) + ".png",
					R.drawable.item, true);
			if (recoder != null) {
				holder.tv_name.setText(recoder.moduleName);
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
