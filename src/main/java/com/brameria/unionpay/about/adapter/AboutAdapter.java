/*
 * Feeds a list view a fixed set of eight image rows. Each row's picture is fetched by position
 * from one of two remote folders. The constructor picks the larger-image folder once, for displays
 * at least 700 px wide. Rows reuse a ViewHolder kept in the view's tag, so views are inflated and
 * sized only when convertView is null.
 */
package com.brameria.unionpay.about.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.brameria.unionpay.R;
import com.brameria.unionpay.about.bean.AboutRecord;
import com.brameria.unionpay.framework.cacheimage.NetWorkImageView;

import java.util.List;

public class AboutAdapter extends BaseAdapter {

	private Context context;
	private List<AboutRecord> aboutList;
	private String imgUrl;

	public AboutAdapter(Context context) {
		this.context = context;

		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);// 获取屏幕管理器
		if (manager.getDefaultDisplay().getWidth() >= 700) {
			imgUrl = "http://www.ads-host.example/khd/phonepic/adpic700/";// 加载大图
		} else {
			imgUrl = "http://www.ads-host.example/khd/phonepic/adpic/";// 加载小图
		}
	}

	public List<AboutRecord> getAboutList() {
		return aboutList;
	}

	public void setAboutList(List<AboutRecord> aboutList) {
		this.aboutList = aboutList;
	}

	@Override
	public int getCount() {
		// The count is fixed at eight whatever aboutList holds; getView never reads the list.
		return 8;
	}

	@Override
	public Object getItem(int position) {
		return aboutList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.about_item, null);

			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);// 获取屏幕管理器
			// Each new row is 90% of the display width, with height at 5/6 of that; a 720 px
			// display gives 648 × 540 px.
			int px_width = manager.getDefaultDisplay().getWidth() * 9 / 10;
			convertView.setLayoutParams(new AbsListView.LayoutParams(px_width, px_width * 5 / 6));

			holder = new ViewHolder();
			holder.niv_ad = (NetWorkImageView) convertView.findViewById(R.id.niv_ad);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position 0 requests ad1.jpg, and position 7 requests ad8.jpg.
		String url = imgUrl + "ad" + (position + 1) + ".jpg";
		holder.niv_ad.loadBitmap(url, R.drawable.ad, true);
		return convertView;
	}

	static class ViewHolder {
		NetWorkImageView niv_ad;
		RelativeLayout rl_container;
	}
}
