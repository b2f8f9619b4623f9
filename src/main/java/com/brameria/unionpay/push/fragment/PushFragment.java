/*
 * Fragment that lists recommended articles. When the view is created it reads the column records
 * from AppDataBaseHelper, sends their ids through RequestMaker.getFirstPage, and when the reply
 * arrives on the UI thread it stores the article list, gives it to ArticleListAdapter and attaches
 * the adapter. Tapping a row opens ArticleActivity with that PhoneArticle as the "article" extra.
 */
package com.brameria.unionpay.push.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.column.bean.ColumnRecoder;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.subscription.Adapter.ArticleListAdapter;
import com.brameria.unionpay.subscription.activity.ArticleActivity;
import com.brameria.unionpay.subscription.bean.ArticlesResponse;
import com.brameria.unionpay.subscription.bean.PhoneArticle;

import java.util.List;

/**
 * 推送文章：已订阅栏目的推荐文章列表，点击打开文章
 */
public class PushFragment extends Fragment {

	private ListView lv_push;
	private ArticleListAdapter adapter;
	/**
	 * Shared by the reply callback and the click handler. It is null until a reply arrives, but
	 * rows exist only after the adapter is attached, so a click always finds it filled.
	 */
	private List<PhoneArticle> articles;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.push_fragment, container, false);
		lv_push = (ListView) rootView.findViewById(R.id.lv_push);
		adapter = new ArticleListAdapter(getActivity());
		lv_push.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ArticleActivity.class);
				// Positions match list indexes because this list has no header views.
				intent.putExtra("article", articles.get(position));
				startActivity(intent);
			}
		});
		getPushArticles();
		return rootView;
	}

	// 用已订阅栏目的id获取推荐文章
	private void getPushArticles() {
		AppDataBaseHelper dbHelper = AppDataBaseHelper.getInstance(getActivity());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<ColumnRecoder> columnRecoders = dbHelper.getModuleRecodeList(db, true);
		// With no records no request is sent and the list stays empty.
		if (columnRecoders.isEmpty()) {
			return;
		}
		String[] mids = new String[columnRecoders.size()];
		for (int i = 0; i < mids.length; i++) {
			// Ids become strings, e.g. records with ids 3 and 7 give {"3", "7"}.
			mids[i] = columnRecoders.get(i).id + "";
		}
		SoftApplication softApplication = (SoftApplication) getActivity().getApplicationContext();
		softApplication.requestNetWork(RequestMaker.getInstance().getFirstPage(mids),
				new HttpRequestAsyncTask.OnCompleteListener<ArticlesResponse>() {
					@Override
					public void onComplete(ArticlesResponse result, String resultString) {
						// getActivity() is null once the fragment has been detached, so a late
						// reply is dropped.
						if (result != null && getActivity() != null) {
							articles = result.articleList;
							adapter.setArticleList(articles);
							lv_push.setAdapter(adapter);
						}
					}
				});
	}
}
