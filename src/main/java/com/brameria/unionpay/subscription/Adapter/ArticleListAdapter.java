/*
 * Backs a list of article rows. The caller hands over a list through setArticleList, and getView
 * binds each PhoneArticle's title, two-line content, click count and a relative update time into a
 * recycled row. Row views are inflated once and their child TextViews are cached in a ViewHolder
 * stored as the view's tag, so scrolling only rebinds text and color. getDeltaT turns the
 * article's timestamp into a short hours-ago or minutes-ago label, and falls back to the raw
 * timestamp for anything a day or older or unparseable.
 */
package com.brameria.unionpay.subscription.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.subscription.bean.PhoneArticle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder holder;
	private List<PhoneArticle > articleList;

	public ArticleListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reads articleList directly, so setArticleList has to run before the adapter is attached
		// to a list.
		return articleList.size();
	}

	public List<PhoneArticle> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<PhoneArticle> articleList) {
		this.articleList = articleList;
	}
	
	
	@Override
	public Object getItem(int position) {
		System.out.println("getItem   position ="+position);
		return articleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("getView   position ="+position);
		// Inflate the row and look up the four TextViews only for a fresh row; a recycled row
		// brings its ViewHolder back through getTag.
		if (convertView == null) {
			System.out.println("getView  convertView==null    position ="+position);

			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.article_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_updatetime = (TextView) convertView.findViewById(R.id.tv_updatetime);
			holder.tv_clickcount = (TextView) convertView.findViewById(R.id.tv_clickcount);
			convertView.setTag(holder);
		} else {
			System.out.println("getView  convertView!=null    position ="+position);

			holder = (ViewHolder) convertView.getTag();
		}
		if (articleList != null && position < articleList.size()) {
			PhoneArticle article = articleList.get(position);
			// A null entry returns the row without rebinding, so a recycled view keeps whatever it
			// last showed.
			if (article == null)
				return convertView;
			System.out.println("----------------------------"+article.toString());
			holder.tv_title.setText(article.title);
			holder.tv_content.setText(article.content);
			holder.tv_content.setMaxLines(2);
			
			String ud = article.updatetime;
            // The last two characters of updatetime are cut off before parsing, so what remains
            // has to match the yyyy-MM-dd HH:mm:ss pattern used in getDeltaT.
            String uds = ud.substring(0, ud.length()-2);
            
			String time = getDeltaT(uds);
			holder.tv_updatetime.setText(time);
			holder.tv_clickcount.setText(article.readcont+"");
			
			System.out.println("getView       "+article.readed+""+position);
			
			// Both branches set a color because recycled rows keep the previous row's color: read
			// articles get gray titles and unread ones get black.
			if(article.readed){
				System.out.println("true  "+article.readed);
				holder.tv_title.setTextColor(context.getResources().getColor(R.color.gray));
			}else{
				System.out.println("false  "+article.readed);
				holder.tv_title.setTextColor(context.getResources().getColor(R.color.black));
			}

			
			convertView.setTag(holder);
		}
		
		return convertView;
		
	}

	
	/**
	 * Returns the input unchanged when it cannot be parsed or is at least one day old; otherwise
	 * returns an hours label, a minutes label or an under-a-minute label.
	 */
	public String getDeltaT(String ATime) {


		        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		        Date endDate = new Date(System.currentTimeMillis());//获取当前时间
		        Date beginDate = null;
				try {
					beginDate = formatter.parse(ATime);
					System.out.println(formatter.format(beginDate).toString());
					System.out.println(ATime+"    "+formatter.format(beginDate));
				    System.out.println(ATime+"     "+formatter.format(endDate));



				} catch (ParseException e) {
					e.printStackTrace();
				}//将字符串转换为date

		        // unparseable time is shown as it is
		        if (beginDate == null) {
		        	return ATime;
		        }

		        // Elapsed whole seconds between the parsed time and now.
		        long between=(endDate.getTime()-beginDate.getTime())/1000;//除以1000是为了转换成秒

		        long year=between/(365*24*3600);
		        long month=between/(30*24*3600);
		        long day=between/(24*3600);
		        long hour=between%(24*3600)/3600;
		        long minute=between%3600/60;
		        // day is the smallest of these three units, so any gap of 86400 seconds or more
		        // takes this branch. For example, 5400 seconds gives hour 1 and the hours label
		        // with 1, 150 seconds gives hour 0 and minute 2, and 45 seconds falls through to
		        // the under-a-minute text.
		        if(year!= 0 ||month!= 0||day!= 0 ) {
				return   ATime;
				}else {
					if (hour!= 0) {
						ATime = hour+"小时前";
					} else if (minute != 0) {
						ATime = minute+"分钟前";
					} else {
						ATime = "一分钟内";
					}
				}	
				return ATime;
		   }
	
	
	class ViewHolder {
		TextView tv_title;
		TextView tv_content;
		TextView tv_updatetime;
		TextView tv_clickcount;
		
		
	}

}
