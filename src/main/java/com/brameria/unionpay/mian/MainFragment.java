/*
 * Shows one column's articles in a pull-to-refresh list and opens an article once the server
 * approves reading it. The column id mid comes from the fragment arguments. onCreateView wires the
 * refresh, load-more and scroll-to-bottom listeners and, when mid is non-empty and the network is
 * up, fetches the first page. Network callbacks and mHandler messages replace or extend
 * mainFragmentArticles and rebind the shared ArticleListAdapter. A click goes through
 * getArticleFlag, and ArticleActivity starts only on an approving response.
 */
package com.brameria.unionpay.mian;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.framework.bean.SubBaseResponse;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.subscription.Adapter.ArticleListAdapter;
import com.brameria.unionpay.subscription.activity.ArticleActivity;
import com.brameria.unionpay.subscription.bean.ArticlesResponse;
import com.brameria.unionpay.subscription.bean.PhoneArticle;
import com.brameria.unionpay.util.NetUtil;
import com.brameria.unionpay.util.StringUtil;
import com.brameria.unionpay.widget.PullToUpdataListView;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment{
	
	
	protected static final int GET_ARTICLES = 0;
	
	private SoftApplication softApplication;
	private PullToUpdataListView lv_main_fragment_articles;
	private ArticleListAdapter adapter;
	/**
	 * Articles currently shown. getArticles and the handler replace it or append to it, and clicks
	 * index into it, so it must stay in step with what the adapter displays.
	 */
	private List<PhoneArticle> mainFragmentArticles = new ArrayList<PhoneArticle>();
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * REFRESH and MORE are the flag values getArticles hands to its callback; they pick which
	 * loading indicator to stop and whether the list is replaced or extended.
	 */
	protected static final int REFRESH = 0;
	protected static final int MORE = 1;
	/**
	 * Last page requested from the server. A refresh sets it to 1, each load-more raises it by
	 * one, and an empty or failed load-more lowers it again.
	 */
	protected int pageIndex = 1;
	
	// 得到sp工具类的实例
	private SharedPrefHelper prefHelper;
	/**
	 * Created fresh for each click's permission check and set back to null once the response
	 * arrives.
	 */
	private ProgressDialog progressDialog;
	
	// 栏目ID
	private String mid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The writable database is opened up front because the handler's cached-page path and
		// saveFirstPageArticles both read and write through db.
		dbHelper = AppDataBaseHelper.getInstance(getActivity());
		db = dbHelper.getWritableDatabase();
		softApplication = (SoftApplication)getActivity().getApplicationContext();
		
		// 初始化sp工具类
		prefHelper = SharedPrefHelper.getInstance(getActivity());
		// mid stays empty when no arguments were set, and onCreateView then skips the first-page
		// request.
		if (getArguments() != null) {
			mid = getArguments().getString("mid");
		}
		
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_fragment_articlelist, container, false);
		adapter = new ArticleListAdapter(getActivity());
		lv_main_fragment_articles = (PullToUpdataListView) rootView.findViewById(R.id.lv_main_fragment_articles);
		lv_main_fragment_articles.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The stored name is sent only if it is non-null and the application reports a
				// login; otherwise the literal nUser is sent. The click position is shifted by one
				// to find the article, so position 1 reads index 0.
				String name = prefHelper.getName();
				getArticleFlag(mid,mainFragmentArticles.get(position - 1).id + "",StringUtil.isNotNull(name)&&softApplication.isLogin() ? name : "nUser",position);
			}
		});
		lv_main_fragment_articles.setonRefreshListener(new PullToUpdataListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// Without a network the spinner is stopped here at once, because no response will
				// come back to stop it.
				if(!NetUtil.isNetDeviceAvailable(softApplication)){
					lv_main_fragment_articles.onRefreshComplete();
					Toast.makeText(getActivity(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
					return;
				}
				// A refresh always restarts from page 1, and getArticles then replaces the whole
				// list.
				pageIndex = 1;
				getArticles(mid,pageIndex,REFRESH);
			}
		});
		lv_main_fragment_articles.setOnMoreListener(new PullToUpdataListView.OnMoreListener(){

			@Override
			public void onMore() {
				if(!NetUtil.isNetDeviceAvailable(softApplication)){
					lv_main_fragment_articles.onMoreComplete();
					Toast.makeText(getActivity(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
					return;
				}
				// The page index is raised before the request. getArticles lowers it again if the
				// page comes back empty, so a retry asks for the same page.
				pageIndex++;
				getArticles(mid,pageIndex,MORE);
				
			}
		});
		lv_main_fragment_articles.setOnScrollToBottomListener(new PullToUpdataListView.OnScrollToBottomListener(){

			@Override
			public void onScrollToBottom() {
				// Reaching the bottom by scrolling behaves exactly like an explicit load-more,
				// including the page increment.
				if(!NetUtil.isNetDeviceAvailable(softApplication)){
					lv_main_fragment_articles.onMoreComplete();
					Toast.makeText(getActivity(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
					return;
				}
				pageIndex++;
				getArticles(mid,pageIndex,MORE);
				
			}
		});
		
		// 栏目ID不为空时才请求文章列表
		if (mid.length() > 0)
		{
			// 网络不正常
			if (!NetUtil.isNetDeviceAvailable(getActivity()))
			{
				Toast.makeText(getActivity(), R.string.network_is_not_available, Toast.LENGTH_SHORT)
						.show();
			}
			else
			{
				// 获取文章列表
				System.out.println("MainFragment  >>调用getFirstPageArticlesByNet前  mids="+mid);
				getFirstPageArticlesByNet(mid);
			}
		}
		else
		{
			Toast.makeText(getActivity(), "网络异常，获取文章列表失败，请确认网络正常后重试", Toast.LENGTH_LONG)
					.show();
		}
		
		// 已有文章列表时直接显示
		if (mainFragmentArticles != null && mainFragmentArticles.size() > 0)
		{
			// The first-page request answers asynchronously, so the list is non-empty here only
			// when this fragment instance loaded it before its view was recreated.
			adapter.setArticleList(mainFragmentArticles);
			lv_main_fragment_articles.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
		return rootView;
	}
	
	
	/**
	 * 通过网络接口 ，获取文章列表
	 * 
	 * @param mids
	 *            栏目ID
	 */
	private void getFirstPageArticlesByNet(String mids)
	{

		// On success the callback swaps in the returned list and posts message 3, which attaches
		// the adapter. On a null result only a toast is shown and the list is left as it was.
		Request request = RequestMaker.getInstance().getFirstPage(mids);
		softApplication.requestNetWork(request,new HttpRequestAsyncTask.OnCompleteListener<ArticlesResponse>()
						{
							@Override
                            public void onComplete(ArticlesResponse result,String resultString)
							{
								if (result != null)
								{
									
									System.out.println("MainFragment>>  getFirstPageArticlesByNet()  result不为null "+result.articleList.toString());
									
									mainFragmentArticles = result.articleList;

									mHandler.sendEmptyMessage(3);
								}
								else
								{

									Toast.makeText(getActivity(),
											"网络异常，请重试",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
	}


	// 存放第一页文章列表
	private void saveFirstPageArticles(String[] mids) {
		// 判断网络是否正常
		if (!NetUtil.isNetDeviceAvailable(getActivity()))
		{
			Toast.makeText(getActivity(), R.string.network_is_not_available,
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			System.err.println("==================saveFirstPageArticles======================");
			// Each returned article's fields are copied into the local first-page table through
			// insertFirstPageArticles. Message 1 is posted even when the result is null, so the
			// handler then shows whatever the table already holds for mid.
			Request request = RequestMaker.getInstance().getFirstPage(mids);
			softApplication.requestNetWork(request, new HttpRequestAsyncTask.OnCompleteListener<ArticlesResponse>()
			{
				@Override
                public void onComplete(ArticlesResponse result,String resultString)
				{
					if (result != null)
					{

						for (PhoneArticle phoneArticle : result.articleList)
						{
							int id = phoneArticle.id;
							int mid = phoneArticle.mid;
							String title = phoneArticle.title;
							String content = phoneArticle.content;
							String updatetime = phoneArticle.updatetime;
							int readcont = phoneArticle.readcont;

							System.err.println("==================文章不为空储存中======================");
							
							dbHelper.insertFirstPageArticles(db, id, mid,
									title, content, updatetime, readcont
									);

						}
					}
					System.err.println("==================存放第一页文章列表结束======================");
					mHandler.sendEmptyMessage(1);
				}
			});
		}

	}
	
	
	/**
	 * Requests page pageIndex of column mid. The caller's flag decides which indicator the
	 * callback stops and whether the list is replaced or extended.
	 */
	private void getArticles(String mid,int pageIndex,final  int flag){
		// 判断网络是否正常
		if (!NetUtil.isNetDeviceAvailable(getActivity()))
		{
			Toast.makeText(getActivity(), R.string.network_is_not_available,
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			Request request = RequestMaker.getInstance().getArticlesRequest(mid,pageIndex);
			softApplication.requestNetWork(request,new HttpRequestAsyncTask.OnCompleteListener<ArticlesResponse>(){

				@Override
                public void onComplete(ArticlesResponse result, String resultString) {
					// The indicator is stopped before the result is checked, so it ends even when
					// the page is rejected.
					switch (flag) {
					case REFRESH:
						lv_main_fragment_articles.onRefreshComplete();
						break;
					case MORE:
						lv_main_fragment_articles.onMoreComplete();
						break;
					default:
						break;
					}
					// A page is used only if it is non-empty and its first article has content.
					// Otherwise the shown list stays as it was and the next load-more asks for the
					// same page.
					if(result != null &&result.articleList.size() > 0 &&StringUtil.isNotNull(result.articleList.get(0).content)){
						
						
						
						// A refresh replaces the list object itself and calls setAdapter again, so
						// the list view is rebuilt around the new data.
						if(flag == REFRESH){
							
							mainFragmentArticles = result.articleList;
							if(adapter == null)
							{
								Toast.makeText(getActivity(), "adapter     null", Toast.LENGTH_SHORT).show();
							}
							adapter.setArticleList(mainFragmentArticles);
							lv_main_fragment_articles.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}else if(flag ==MORE){
							// The copy lets duplicates be removed from articles while
							// result.articleList is still walked by index.
							List<PhoneArticle> articles = new ArrayList<PhoneArticle>();
							for (int i = 0; i < result.articleList.size(); i++)
							{
								articles.add(result.articleList.get(i));
							}
							
							// 去掉列表中已存在的文章
							for (int i=0;i<result.articleList.size();i++){
								// Articles are matched by id. If the shown list holds ids 1 to 10
								// and the page returns 9 to 18, articles 9 and 10 are dropped and
								// eight are appended.
								for (int a=0;a<mainFragmentArticles.size();a++){
									System.err.println(i+"    "+mainFragmentArticles.size()+"   result.articleList.get(i).id=" +result.articleList.get(i).id);
									if (mainFragmentArticles.get(a).id==result.articleList.get(i).id){
										System.out.println("=================="+result.articleList.get(i).id+"==================");
										articles.remove(result.articleList.get(i));
										System.err.println(result.articleList.get(i));
									}
								}
							}
							
							// The existing list is extended in place and the adapter is only
							// notified, not attached again.
							mainFragmentArticles.addAll(articles);
							System.out.println(mainFragmentArticles.size()+"     "+mainFragmentArticles.toString());
							adapter.setArticleList(mainFragmentArticles);
							adapter.notifyDataSetChanged();
						}
						
					} else if (flag == MORE) {
						// This uses the field rather than the parameter of the same name, so the
						// shared counter steps back. For example, a load-more from page 3 requests
						// page 4, and an empty reply leaves the counter at 3.
						MainFragment.this.pageIndex--;
					}
					
				}});
		}
		
	}
	  
	/**
	 * Rebinds the current list without attaching the adapter again, the same as handler message 2.
	 */
	protected void updateList(){
		adapter.setArticleList(mainFragmentArticles);
		 adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Message codes: 1 reloads the list from the local first-page table for mid, 2 re-notifies the
	 * adapter after an article is marked read, and 3 attaches the adapter after the first page
	 * arrives. The no-argument Handler uses the looper of the thread that constructs the fragment.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			
			case 1:
				// 本地取文章列表 给listview的数据集合赋值
				mainFragmentArticles = dbHelper.getFirstPageArticles(db,
						Integer.parseInt(mid));

				adapter.setArticleList(mainFragmentArticles);
				lv_main_fragment_articles.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				System.err.println(mainFragmentArticles.toString());

				break;
			case 2:
				adapter.setArticleList(mainFragmentArticles);
				adapter.notifyDataSetChanged();
				
				break;
			case 3:
				adapter.setArticleList(mainFragmentArticles);
				lv_main_fragment_articles.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			default:
				break;
			}
			
		}
	};
	
	
	/**
	 * Asks the server whether username may open article id in column mid, and shows a progress
	 * dialog meanwhile. position is the clicked list position, which maps to index position - 1
	 * when the article is opened.
	 */
	private void getArticleFlag(final String mid,String id,String username,final int position){
		// 判断网络是否正常
		if (!NetUtil.isNetDeviceAvailable(getActivity()))
		{
			Toast.makeText(getActivity(), R.string.network_is_not_available,
					Toast.LENGTH_SHORT).show();
			
		}
		else
		{
			// 创建对话框
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("加载中...");
			
			// 显示对话框
			try
			{
				// show can throw BadTokenException when the activity window is gone. Catching it
				// lets the request still go out.
				progressDialog.show();
			}
			catch (WindowManager.BadTokenException e)
			{
				e.printStackTrace();
			}
			
			Request request = RequestMaker.getInstance().getArticleFlagRequest(mid,id,username);
			softApplication.requestNetWork(request,new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>(){

				@Override
                public void onComplete(SubBaseResponse result, String resultString) {
					
					// 隐藏对话框
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					
						progressDialog = null;
					}
					if(result !=null){
						// loginflag selects the user state. Values 0 and 1 open the article when
						// flag allows it, and 2 logs the user out after a message.
						if("0".equals(result.loginflag)){
							if (result.flag == 1)
							{
								Toast.makeText(getActivity(), "您还未登陆", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(getActivity(),ArticleActivity.class);
								mainFragmentArticles.get(position-1).mid = Integer.parseInt(mid);
								mainFragmentArticles.get(position-1).readed=true;
								// Only this branch also increments readcont before the article is
								// passed on.
								mainFragmentArticles.get(position-1).readcont++;
								// Message 2 refreshes the row through the handler, and then the
								// updated article object is sent to ArticleActivity as an extra.
								mHandler.sendEmptyMessage(2);
								
								intent.putExtra("article",mainFragmentArticles.get(position-1));
								startActivity(intent);
							}else{
								Toast.makeText(getActivity(), "今日该栏目您已免费阅读超过3篇,目前你的虚拟币不足,不能继续阅读，如果您需要阅读请先购买该栏目", Toast.LENGTH_SHORT).show();
							}
							
						}
						
						if("2".equals(result.loginflag)){
							if (result.flag != 1)
							{
								Toast.makeText(getActivity(), "今日该栏目您已免费阅读超过3篇,目前你的虚拟币不足,不能继续阅读，如果您需要阅读请先购买该栏目", Toast.LENGTH_LONG).show();
								
							}else{
								Toast.makeText(getActivity(), "您已在别处登陆，请重新登录", Toast.LENGTH_LONG).show();
							}
							// Logout runs whatever flag is, after the message that flag selects.
							MainActivity.UserLogout();
						}
						
						if ("1".equals(result.loginflag))
						{
							
							if (result.flag == 1)
							{
								// 设置是否扣除虚拟币标识为false
								if (mid != null && mid.length() > 0)
								{
									// Column 1 has its own deduct-virtual-cash preference, and
									// every other column shares the second one.
									if (mid.equals("1"))
									{
										prefHelper.setDeductVirtualCashFlag(false);
									}
									else
									{
										prefHelper.setDeductVirtualCashFlagTwo(false);
									}
								}
								Intent intent = new Intent(getActivity(),ArticleActivity.class);
								
								mainFragmentArticles.get(position-1).mid = Integer.parseInt(mid);
								mainFragmentArticles.get(position-1).readed=true;
								mHandler.sendEmptyMessage(2);
								intent.putExtra("article",mainFragmentArticles.get(position-1));
								startActivity(intent);
							}
							else if (4 == result.flag)
							{
								// Flag 4 still opens the article, but the free quota is spent. The
								// warning shows only while the column's stored flag is false.
								// Setting it to true stops the warning from repeating until a
								// flag-1 response clears it.
								if (mid != null
										&& mid.length() > 0)
								{
									if( mid.equals("1")){
										if (!prefHelper
												.getDeductVirtualCashFlag())
										{
											prefHelper.setDeductVirtualCashFlag(true);
											Toast.makeText(
													getActivity(),
													"今日该栏目您已免费阅读超过3篇,继续阅读将扣除虚拟币",
													Toast.LENGTH_SHORT).show();
										}
									}else{
										if (!prefHelper
												.getDeductVirtualCashFlagTwo())
										{
											prefHelper.setDeductVirtualCashFlagTwo(true);
											Toast.makeText(
													getActivity(),
													"今日该栏目您已免费阅读超过3篇,继续阅读将扣除虚拟币",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
								Intent intent = new Intent(getActivity(),ArticleActivity.class);
								
								mainFragmentArticles.get(position-1).mid = Integer.parseInt(mid);
								mainFragmentArticles.get(position-1).readed=true;
								mHandler.sendEmptyMessage(2);
								intent.putExtra("article",mainFragmentArticles.get(position-1));
								startActivity(intent);
							}else{
								Toast.makeText(getActivity(), "今日该栏目您已免费阅读超过3篇,目前你的虚拟币不足,不能继续阅读，如果您需要阅读请先购买该栏目", Toast.LENGTH_SHORT).show();
							}							
						}
					}
					else
					{
						// A null result opens nothing and leaves the list unchanged.
						Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
					}
				}});
		}
	}
	
	// 同时存入 arguments，系统重建 Fragment 时栏目ID不丢失
	public void setMid(String mid){
		// Replaces any previous arguments with a new Bundle holding only mid, which onCreate reads
		// back.
		this.mid = mid;
		Bundle args = new Bundle();
		args.putString("mid", mid);
		setArguments(args);
	}
}
