/*
 * Shows a list of articles found by a search and loads further pages of results. The caller passes
 * the first page and the search terms as intent extras. dealLogicBeforeInitView reads them,
 * initView binds the list to an adapter over the shared articles list, and dealLogicAfterInitView
 * attaches the click and load-more listeners. Load-more raises pageIndex and calls getArticles,
 * which appends a usable page or rolls the index back. Tapping a row first asks the server through
 * getArticleFlag whether the user may read it, and only then opens ArticleActivity.
 */
package com.brameria.unionpay.subscription.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.bean.SubBaseResponse;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.subscription.bean.ArticlesResponse;
import com.brameria.unionpay.subscription.bean.PhoneArticle;
import com.brameria.unionpay.util.NetUtil;
import com.brameria.unionpay.util.StringUtil;
import com.brameria.unionpay.widget.PullToUpdataListView;

import java.util.List;

public class SearchResultActivity extends BaseActivity {

	private PullToUpdataListView pullToUpdataListView;
	protected static final int REFRESH = 0;
	protected static final int MORE = 1;
	/**
	 * Next page to request. It starts at 1 because the first page arrives with the intent, so the
	 * first load-more asks for page 2.
	 */
	protected int pageIndex = 1;
	private String mid;
	private String keyword;
	private String diqu;
	private String selectbegintime;
	private String selectendtime;
	private String username;
	/**
	 * Single list shared by the adapter, the click handler and getArticles; each appended page is
	 * added to it in place.
	 */
	private List<PhoneArticle> articles;
	private SoftApplication softApplication;
	private SharedPrefHelper prefHelper;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.search_result);
	}

	@Override
	public void dealLogicBeforeInitView() {
		prefHelper = SharedPrefHelper.getInstance(this);
		softApplication = (SoftApplication) getApplicationContext();
		Intent intent = getIntent();
		// The caller must supply the "articles" extra; its list is read below without a null
		// check.
		ArticlesResponse response = (ArticlesResponse) intent.getSerializableExtra("articles");
		mid = intent.getStringExtra("mid");
		keyword = intent.getStringExtra("keyword");
		diqu = intent.getStringExtra("diqu");
		selectbegintime = intent.getStringExtra("selectbegintime");
		selectendtime = intent.getStringExtra("selectendtime");
		articles = response.articleList;
		// Read once here. getArticles keeps sending this name even after logout, while the click
		// handler checks the login state on every tap.
		username = SharedPrefHelper.getInstance(this).getName();
	}

	@Override
	public void initView() {
		if (prefHelper.isNightTheme()) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// With the night theme, this activity's window is dimmed to 4% brightness.
			lp.screenBrightness = 0.04f;
			this.getWindow().setAttributes(lp);
		}
		pullToUpdataListView = (PullToUpdataListView) findViewById(R.id.lv_searchresult_articles);
		articleListAdapter = new SearchReusltAdapter();
		pullToUpdataListView.setAdapter(articleListAdapter);
	}

	@Override
	public void dealLogicAfterInitView() {
		pullToUpdataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = SharedPrefHelper.getInstance(SearchResultActivity.this).getName();
				// A row's position is one past its article's index, so row 1 opens articles[0].
				// The stored name is sent only when it is non-empty and the user is logged in;
				// otherwise the placeholder "nUser" is sent.
				getArticleFlag(mid, articles.get(position - 1).id + "", StringUtil.isNotNull(name)
						&& softApplication.isLogin() ? name : "nUser", position);
			}
		});
		pullToUpdataListView.setOnMoreListener(new PullToUpdataListView.OnMoreListener() {
			@Override
			public void onMore() {
				if (!NetUtil.isNetDeviceAvailable(softApplication)) {
					pullToUpdataListView.onMoreComplete();
					showToast(R.string.network_is_not_available);
				} else {
					// Raised before the request is sent. If the page comes back empty, getArticles
					// lowers it again: pageIndex 1 becomes 2, a failed load returns it to 1, and
					// the next attempt asks for page 2 again.
					pageIndex += 1;
					getArticles(keyword, diqu, selectbegintime, selectendtime, pageIndex, MORE);
				}
			}
		});
		// Reaching the bottom runs the same load-more path as onMore, so either one can raise
		// pageIndex.
		pullToUpdataListView.setOnScrollToBottomListener(new PullToUpdataListView.OnScrollToBottomListener() {
			@Override
			public void onScrollToBottom() {
				if (!NetUtil.isNetDeviceAvailable(softApplication)) {
					pullToUpdataListView.onMoreComplete();
					showToast(R.string.network_is_not_available);
				} else {
					pageIndex += 1;
					getArticles(keyword, diqu, selectbegintime, selectendtime, pageIndex, MORE);
				}
			}
		});
	}

	/**
	 * Asks the server whether this user may open the article at the given row position. A reply
	 * flag of 1 grants access.
	 */
	private void getArticleFlag(final String mid, final String id, final String username, final int position) {
		if (!NetUtil.isNetDeviceAvailable(this)) {// 没有网络
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getArticleFlagRequest(mid, id, username);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
				@Override
				public void onComplete(SubBaseResponse result, String resultString) {
					dismissProgressDialog();
					if (null != result) {
						if (result.flag == 1) {
							Intent intent = new Intent(SearchResultActivity.this, ArticleActivity.class);
							// The column id from the intent is copied onto the article before the
							// article is passed on; parseInt throws if mid is not numeric.
							articles.get(position - 1).mid = Integer.parseInt(mid);
							intent.putExtra("article", articles.get(position - 1));
							startActivity(intent);
						} else {
							// Any flag other than 1 shows a message saying the free daily reads
							// for this column are used up and the virtual coins are not enough.
							showToast("今日该栏目您已免费阅读超过3篇,目前你的虚拟币不足,不能继续阅读，如果您需要阅读请先购买该栏目");
						}
					} else {
						// A null result is reported as a server error.
						showToast("服务器错误");
					}
				}
			});
		}
	}

	/**
	 * Requests one page of search results for the stored column id and user. flag decides which
	 * loading state of the list the callback ends.
	 */
	private void getArticles(String keyword, String diqu, String selectbegintime, String selectendtime, int pageNow,
			final int flag) {
		if (!NetUtil.isNetDeviceAvailable(this)) {// 没有网络
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getQueryArticleRequest(this.mid,
					StringUtil.isNullOrEmpty(this.username) ? "nUser" : this.username, keyword, diqu, selectbegintime,
					selectendtime, pageNow);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<ArticlesResponse>() {
				@Override
				public void onComplete(ArticlesResponse result, String resultString) {
					dismissProgressDialog();
					switch (flag) {
					case REFRESH:
						break;
					case MORE:
						// This runs before the result check, so the loading state ends even when
						// the page is rejected.
						pullToUpdataListView.onMoreComplete();
						break;
					default:
						break;
					}

					// A page is kept only if it is non-empty and its first article has content.
					// Otherwise the list stays unchanged and the next MORE asks for the same page.
					if (null != result && result.articleList.size() > 0
							&& StringUtil.isNotNull(result.articleList.get(0).content)) {
						if (flag == MORE) {
							articles.addAll(result.articleList);
							// Passes the same list back. The adapter reads articles directly, so
							// notifyDataSetChanged is what makes the new rows appear.
							articleListAdapter.setArticleList(articles);
							articleListAdapter.notifyDataSetChanged();
						}
					} else if (flag == MORE) {
						pageIndex -= 1;
					}
				}
			});
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		default:
			break;
		}

	}

	private SearchReusltAdapter articleListAdapter;

	private class SearchReusltAdapter extends BaseAdapter {
		private List<PhoneArticle> articleList;

		public void setArticleList(List<PhoneArticle> articleList) {
			this.articleList = articleList;
		}

		@Override
		public int getCount() {
			// Counts the activity's articles list, so rows appended by getArticles appear after
			// notifyDataSetChanged.
			return articles.size();
		}

		@Override
		public Object getItem(int position) {
			return articles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Row views are recycled. A view is inflated, and its TextViews are cached in a
			// ViewHolder tag, only when convertView is null.
			if (convertView == null) {
				convertView = View.inflate(SearchResultActivity.this, R.layout.article_item, null);
				vh = new ViewHolder();
				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				vh.tv_updatetime = (TextView) convertView.findViewById(R.id.tv_updatetime);
				vh.tv_clickcount = (TextView) convertView.findViewById(R.id.tv_clickcount);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// A position past the end of the list leaves the row showing whatever text its
			// recycled view already held.
			if (articles != null && position < articles.size()) {
				PhoneArticle phoneArticle = articles.get(position);
				if (phoneArticle != null) {
					vh.tv_title.setText(phoneArticle.title);
					vh.tv_content.setText(phoneArticle.content);
					vh.tv_content.setMaxLines(2);
					// Drops the last two characters of updatetime; for example, a 21-character
					// value shows its first 19. The value needs at least two characters.
					String updatetime = phoneArticle.updatetime.substring(0, phoneArticle.updatetime.length() - 2);
					vh.tv_updatetime.setText(updatetime);
					// readcont is an int, so it is joined with an empty string to call
					// setText(CharSequence) instead of the resource-id overload.
					vh.tv_clickcount.setText(phoneArticle.readcont + "");
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_content;
			TextView tv_updatetime;
			TextView tv_clickcount;
		}
	}

}
