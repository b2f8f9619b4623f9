/*
 * Supplies square grid cells for subscription columns, each showing a network-loaded picture and
 * the column's name. setSubList hands over both the records and the available width. getView sizes
 * each newly inflated cell from that width and binds it through a cached ViewHolder.
 */
package com.brameria.unionpay.subscription.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.column.bean.ColumnRecoder;
import com.brameria.unionpay.framework.cacheimage.NetWorkImageView;
import com.brameria.unionpay.util.DensityUtil;

import java.util.List;

public class SubAdapter extends BaseAdapter {

	private List<ColumnRecoder> subList;
	private Context context;
	private int width;
	/**
	 * The image base path is read from the application's server address once, when the adapter is
	 * created; each cell appends the record id and .jpg to it.
	 */
	private String imgUri = SoftApplication.softApplication.getAppInfo().serverAddress + "/khd/phonepic/mpic/";
	public SubAdapter(Context context) {
		this.context = context;
	}
	public List<ColumnRecoder> getSubList() {
		return subList;
	}
	public void setSubList(List<ColumnRecoder> subList,int w) {
		this.subList = subList;
		this.width = w;
	}
	@Override
	public int getCount() {
		// Reads subList directly, so setSubList must be called before the adapter is attached.
		return subList.size();
	}

	@Override
	public Object getItem(int position) {
		return subList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.subscript_item, null);
			// Two cells per row with three 10dp gaps: at width 1080 and a dip2px result of 30,
			// each side is (1080 - 90) / 2 = 495 pixels. The size is set only on inflation, so
			// recycled cells keep the width they were first made with.
			int parWidth = (width-DensityUtil.dip2px(context, 10.0F)*3)/2;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(parWidth,parWidth);
			convertView.setLayoutParams(params);
			Log.e("parWidth",parWidth+"");
			holder = new ViewHolder();
			holder.niv_sub = (NetWorkImageView) convertView.findViewById(R.id.niv_sub);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ColumnRecoder subBean = subList.get(position);
		if (subBean != null) {
			// R.drawable.ad is passed to loadBitmap along with the URL. A null record leaves the
			// cell's previous content in place.
			holder.niv_sub.loadBitmap(imgUri+subBean.id+ ".jpg", R.drawable.ad, true);
			holder.tv_desc.setText(subBean.moduleName);
		}
		
		return convertView;
	}

	static class ViewHolder {
		NetWorkImageView niv_sub;
		TextView tv_desc;
		RelativeLayout rl_container;
	}
}
