/*
 * Lets the user choose one of two columns, optionally tick regions in a grid, pick a date range
 * and type a keyword, then sends a query and opens SearchResultActivity with the response and the
 * filters used. The grid click listener fills the shared flags array, and buildDiqu reads it
 * whenever a search is pressed. The two date listeners update the date fields and build the query
 * date strings. initView reads columnRecoders and prefHelper, so dealLogicBeforeInitView has to
 * run before it.
 */
package com.brameria.unionpay.subscription.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.column.bean.ColumnRecoder;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.bean.SubBaseResponse;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.subscription.Adapter.ArticleListAdapter;
import com.brameria.unionpay.subscription.bean.ArticlesResponse;
import com.brameria.unionpay.subscription.bean.PhoneArticle;
import com.brameria.unionpay.util.NetUtil;
import com.brameria.unionpay.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 搜索文章
 * 
 */
public class SearchArticleActivity extends BaseActivity {

	private View btn_go_back;
	private EditText et_search;
	private TextView tv_search_startdate;
	private TextView tv_search_enddate;
	private GridView gv;
	private RadioButton btn_search1;
	private RadioButton btn_search2;
	/**
	 * Column id sent with each query and passed on to the result screen: "1" or "2", set by the
	 * two radio buttons. The default "1" matches btn_search1 being checked in initView.
	 */
	private String mid = "1";
	// 地方
	private String[] adds = { "安徽", "澳门", "北京", "重庆", "福建", "广东", "甘肃", "广西", "贵州", "河北", "河南", "黑龙江", "海南", "湖北",
			"湖南", "吉林", "江苏", "江西", "辽宁", "内蒙古", "宁夏", "青海", "四川", "山东", "上海", "山西", "陕西", "天津", "台湾", "香港", "新疆",
			"西藏", "云南", "浙江" };

	/**
	 * Parallel to adds: index i in adds, ids and flags always refers to the same region, and
	 * buildDiqu emits ids[i] for each ticked cell.
	 */
	private String[] ids = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
			"21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31",
			"32", "33", "34" };
	/**
	 * One entry per grid cell, true when that region is ticked. Its length must be at least
	 * adds.length, because getView and the click listener index it by grid position.
	 */
	private boolean[] flags = new boolean[34];

	/**
	 * Region filter sent with the query: "全部区域", a comma-separated list of ids, or the "adds"
	 * extra from onActivityResult.
	 */
	private String diqu;
	/**
	 * Both bounds stay null until their picker is confirmed, and queryArticle then sends null for
	 * that bound.
	 */
	private String selectbegintime = null;
	private String selectendtime = null;
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	private List<ColumnRecoder> columnRecoders;
	private String title;
	private PopupWindow dialog;
	/**
	 * Month fields are zero-based, as Calendar and DatePicker use them, so display and query
	 * strings add one.
	 */
	private int startyear;
	private int startmonth;
	private int startday;
	private DatePickerDialog startDatePickerDialog;
	private int endyear;
	private int endmonth;
	private int endday;
	private DatePickerDialog endDatePickerDialog;
	private ArticleListAdapter adapter;
	private SharedPrefHelper prefHelper;
	private List<PhoneArticle> articleList;
	private String username;
	private GridAdapter gv_adapter;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.search_article);
	}

	@Override
	public void dealLogicBeforeInitView() {


		dbHelper = AppDataBaseHelper.getInstance(SearchArticleActivity.this);
		
		db = dbHelper.getReadableDatabase();
		// Only the first two records are used, to label the two radio buttons.
		columnRecoders = dbHelper.getModuleRecodeList(db, true);

		prefHelper = SharedPrefHelper.getInstance(this);
		
	}

	@Override
	public void initView() {
		// In night theme the window brightness drops to 0.04 of full.
		if (prefHelper.isNightTheme()) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = 0.04f;
			getWindow().setAttributes(lp);
		}
		username = prefHelper.getName();
		btn_go_back = findViewById(R.id.btn_go_back);
		btn_go_back.setOnClickListener(this);
		btn_search1 = (RadioButton) findViewById(R.id.btn_search1);
		btn_search2 = (RadioButton) findViewById(R.id.btn_search2);

		// With fewer than two records, the button labels that have no record keep their layout
		// text.
		if (columnRecoders != null && columnRecoders.size() > 0) {
			btn_search1.setText(columnRecoders.get(0).shortname);
			if (columnRecoders.size() > 1) {
				btn_search2.setText(columnRecoders.get(1).shortname);
			}
		}
		btn_search1.setOnClickListener(this);
		btn_search2.setOnClickListener(this);

		btn_search1.setChecked(true);

		findViewById(R.id.btn_search).setOnClickListener(this);

		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnClickListener(this);
		gv = (GridView) findViewById(R.id.gv_search);
		

		gv.setAdapter(new GridAdapter());

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the ViewHolder stored by getView. Writing flags as well as the holder
				// matters because getView reloads holder.flag from flags whenever a cell is
				// redrawn or recycled.
				ViewHolder vh = (ViewHolder) view.getTag();
				vh.flag = !vh.flag;
				if (vh.flag) {
					vh.img.setVisibility(View.VISIBLE);
					flags[position] = true;
				} else {
					vh.img.setVisibility(View.GONE);
					flags[position] = false;
				}
			}
		});
		if ("银行业务风险预警".equals(title)) {

			gv.setVisibility(View.INVISIBLE);
		}

		tv_search_startdate = (TextView) findViewById(R.id.tv_search_startdate);
		tv_search_enddate = (TextView) findViewById(R.id.tv_search_enddate);
		// Start and end both start as today, so each picker first opens on the current date.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date(); // 获取当前日期Date对象
		mycalendar.setTime(mydate);// 为Calendar对象设置时间为当前日期

		startyear = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
		startmonth = mycalendar.get(Calendar.MONTH);// 获取Calendar对象中的月
		startday = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天

		endyear = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
		endmonth = mycalendar.get(Calendar.MONTH);// 获取Calendar对象中的月
		endday = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天

		// This placeholder stays until a date is chosen, and meanwhile the matching query bound
		// stays null.
		tv_search_startdate.setText("----.--.--");
		tv_search_enddate.setText("----.--.--");

		adapter = new ArticleListAdapter(this);
	}

	/**
	 * 获取文章是否能继续阅读
	 */
	private void getArticleFlag(final String mid, String id,
			final String username, final int position) {
		// Without a network only a toast is shown. Otherwise, flag 1 opens ArticleActivity with
		// the article at position - 1 of articleList, which queryArticle fills, so position 1
		// reads element 0.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance()
					.getArticleFlagRequest(mid, id, username);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

				@Override
				public void onComplete(SubBaseResponse result,
						String resultString) {
					dismissProgressDialog();
					if (result != null) {
						if (result.flag == 1) {
							Intent intent = new Intent(
									SearchArticleActivity.this,
									ArticleActivity.class);
							articleList.get(position - 1).mid = Integer
									.parseInt(mid);
							intent.putExtra("article",
									articleList.get(position - 1));
							startActivity(intent);
						} else {
							showToast("今日该栏目您已免费阅读超过3篇,目前你的虚拟币不足,不能继续阅读，如果您需要阅读请先购买该栏目");
						}
					} else {
						showToast("服务器错误");
					}
				}
			});
		}

	}

	@Override
	public void dealLogicAfterInitView() {
		// Sets the region filter from preferences. The radio buttons and the search button
		// overwrite it later.
		diqu = SharedPrefHelper.getInstance(this).getAdds();

		
		
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:
			// Back first closes the popup when it is showing and leaves the activity open.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				return;
			}
			finish();
			break;

		case R.id.tv_search_startdate:
			startDatePickerDialog = new DatePickerDialog(
					SearchArticleActivity.this, startDateChangeListener,
					startyear, startmonth, startday);
			startDatePickerDialog.show();
			break;
		case R.id.tv_search_enddate:
			endDatePickerDialog = new DatePickerDialog(
					SearchArticleActivity.this, endDateChangeListener, endyear,
					endmonth, endday);
			endDatePickerDialog.show();
			break;
		case R.id.btn_search1:
			// The search button recomputes diqu from flags, so this value only lasts until a
			// search is pressed.
			gv.setVisibility(View.INVISIBLE);
			mid = "1";
			diqu = "全部区域";
			break;
		case R.id.btn_search2:
			gv.setVisibility(View.VISIBLE);
			mid = "2";

			// No ticked cell gives an empty string, which maps to "全部区域". For example, flags[0]
			// and flags[2] ticked give "1,3".
			diqu = StringUtil.isNullOrEmpty(buildDiqu()) ? "全部区域"
					: buildDiqu();

			break;
		case R.id.btn_search:
			String keyword = et_search.getText().toString().trim();

			// diqu is rebuilt from flags here, which replaces any value set by the radio buttons
			// or onActivityResult.
			diqu = StringUtil.isNullOrEmpty(buildDiqu()) ? "全部区域"
					: buildDiqu();

			queryArticle(keyword, diqu, selectbegintime, selectendtime);

			break;
		case R.id.et_search:
			et_search.requestFocus();
			showSoftKey(view);
			break;

		default:
			break;
		}
	}

	/**
	 * Joins ids[i] for each true flags[i], in grid order. For example, ticking indexes 1 and 4
	 * produces "2,5".
	 */
	private String buildDiqu() {
		StringBuilder sb = new StringBuilder();
		String addrs = "";
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				sb.append(ids[i] + ",");
			}
		}

		// Drops the trailing comma. With nothing ticked, the result stays "".
		if (sb.length() > 0) {
			addrs = sb.subSequence(0, sb.length() - 1).toString();
		}
		return addrs;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 11 with RESULT_OK and a non-null "adds" extra replaces diqu.
		if (resultCode == Activity.RESULT_OK && requestCode == 11
				&& StringUtil.isNotNull(data.getStringExtra("adds"))) {
			diqu = data.getStringExtra("adds");
		}
	}

	private class GridAdapter extends BaseAdapter {
		/**
		 * A single holder field reused by every getView call, reassigned each time.
		 */
		ViewHolder vh = null;

		@Override
		public int getCount() {

			return adds.length;
		}

		@Override
		public Object getItem(int position) {

			return adds[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(SearchArticleActivity.this,
						R.layout.search_item, null);
				vh.tv = (TextView) convertView
						.findViewById(R.id.tv_search_item);
				vh.img = (ImageView) convertView
						.findViewById(R.id.img_search_item);
				vh.flag = false;
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv.setText(adds[position]);
			// The state comes from flags and not from the view, since a recycled convertView may
			// still show another position's tick.
			vh.flag = flags[position];
			vh.img.setVisibility(vh.flag ? View.VISIBLE : View.GONE);

			return convertView;
		}

	}

	class ViewHolder {
		TextView tv;
		ImageView img;
		boolean flag;
	}

	/**
	 * Years before 2013 are raised to 2013. The end fields are then pushed up so the end is not
	 * before the start. For example, start 2024-05-10 with end 2024-03-01 gives end month 4 (May)
	 * and end day 10. Only the end fields change here; tv_search_enddate and selectendtime are
	 * rebuilt only when the end picker is confirmed.
	 */
	private DatePickerDialog.OnDateSetListener startDateChangeListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {

			startyear = myyear;
			if (startyear < 2013) {
				startyear = 2013;
			}
			startmonth = monthOfYear;
			startday = dayOfMonth;

			if (startyear > endyear) {
				endyear = startyear;
			}
			if (startyear == endyear && startmonth > endmonth) {
				endmonth = startmonth;
			}
			if (startyear == endyear && startmonth == endmonth
					&& startday > endday) {
				endday = startday;
			}
			updateDate();
		}

		// The label uses dots without padding, for example "2024.5.10". The query string zero-pads
		// the month but not the day, so 3 May 2024 becomes "2024-05-3".
		private void updateDate() {
			tv_search_startdate.setText(new StringBuilder().append(startyear)
					.append(".").append((startmonth + 1)).append(".")
					.append(startday));
			if (startmonth + 1 >= 10) {
				selectbegintime = new StringBuilder().append(startyear)
						.append("-").append((startmonth + 1)).append("-")
						.append(startday).toString();
			} else {
				selectbegintime = new StringBuilder().append(startyear)
						.append("-0").append((startmonth + 1)).append("-")
						.append(startday).toString();
			}
		}
	};

	/**
	 * The end is raised to the start when it falls earlier. The year check is skipped while
	 * startyear is 0, and the month and day checks are skipped whenever startmonth is 0.
	 */
	private DatePickerDialog.OnDateSetListener endDateChangeListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {

			endyear = myyear;
			endmonth = monthOfYear;
			endday = dayOfMonth;
			if (startyear != 0 && startyear > endyear) {
				endyear = startyear;
			}
			if (startyear == endyear && startmonth != 0
					&& startmonth > endmonth) {
				endmonth = startmonth;
			}
			if (startyear == endyear && startmonth == endmonth
					&& startmonth != 0 && startday > endday) {
				endday = startday;
			}
			updateDate();
		}

		private void updateDate() {

			tv_search_enddate.setText(new StringBuilder().append(endyear)
					.append(".").append((endmonth + 1)).append(".")
					.append(endday));
			// Same format as the start string, for example "2024-11-20" or "2024-05-3".
			if (endmonth + 1 >= 10) {
				selectendtime = new StringBuilder().append(endyear).append("-")
						.append((endmonth + 1)).append("-").append(endday)
						.toString();
			} else {
				selectendtime = new StringBuilder().append(endyear)
						.append("-0").append((endmonth + 1)).append("-")
						.append(endday).toString();
			}
		}
	};

	/* =====================查询========================= */
	private void queryArticle(final String keyword, final String diqu,
			final String selectbegintime, final String selectendtime) {

		// Without a network only a toast is shown and no request is made.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);

		} else {
			showProgressDialog();
			// An empty or null username is sent as "nUser". The final argument is the literal 1.
			Request request = RequestMaker.getInstance()
					.getQueryArticleRequest(mid, StringUtil.isNullOrEmpty(username) ? "nUser" : username, keyword, diqu,
							selectbegintime, selectendtime, 1);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<ArticlesResponse>() {

				@Override
				public void onComplete(ArticlesResponse result,
						String resultString) {
					dismissProgressDialog();
					if (result != null) {

						// articleList is kept so that getArticleFlag can later look up articles by
						// position.
						articleList = result.articleList;
						Intent intent = new Intent(SearchArticleActivity.this,
								SearchResultActivity.class);
						// The whole response and every filter used go to the result screen as
						// extras.
						intent.putExtra("articles", result);
						intent.putExtra("mid", mid);

						intent.putExtra("keyword", keyword);
						intent.putExtra("diqu", diqu);
						intent.putExtra("selectbegintime", selectbegintime);
						intent.putExtra("selectendtime", selectendtime);

						startActivity(intent);
					} else {
						// A null result, whatever its cause, is reported as finding no content.
						showToast("未查询到相关内容");
					}
				}
			});
		}
	}

	private void showSoftKey(View view) {
		// SHOW_FORCED asks for the keyboard even though the field was focused by a tap handler and
		// not by touch focus.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(SearchArticleActivity.this.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view,
				InputMethodManager.SHOW_FORCED);

	}
}
