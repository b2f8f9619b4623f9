/*
 * Shows one article in a WebView and lets the user save it offline, comment on it and share it.
 * The base-class hooks run in order: dealLogicBeforeInitView builds the url and the article ids,
 * initView sets up the WebView and loads the page, then dealLogicAfterInitView and onResume fetch
 * the comment count. After each page load, injected scripts call back into the activity to capture
 * the article text, image, title and body HTML. Those fields then feed the save-to-database toggle
 * and the share dialogs. Share and comment results reach the UI through the mHandler message
 * codes.
 */
package com.brameria.unionpay.subscription.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.constant.Constants;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.bean.SubBaseResponse;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.network.ServerInterfaceDefinition;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.login.activity.LoginActivity;
import com.brameria.unionpay.mian.MainActivity;
import com.brameria.unionpay.subscription.bean.ArticleSharedResponse;
import com.brameria.unionpay.subscription.bean.PhoneArticle;
import com.brameria.unionpay.util.LogUtil;
import com.brameria.unionpay.util.NetUtil;
import com.brameria.unionpay.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * 文章内容
 * 
 **/
public class ArticleActivity extends BaseActivity {
	private boolean javascriptInterfaceBroken = false;
	private WebView wv_article;// 用来加载网页的webview
	/**
	 * Millisecond timestamps of touch down and touch up, and their difference, used by the swipe
	 * check.
	 */
	private long startTime, endTime, dTime;
	private EditText et_comment;
	private ProgressBar progressBar_info_detail;
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	private ClipboardManager clipboard;
	private boolean loading;
	private ImageView iv_save_article;
	/**
	 * Only the X values are written. dX is endX minus startX, so it is positive for a rightward
	 * movement.
	 */
	private float endX, endY, startX, startY, dX, dY;
	/**
	 * Minimum rightward travel in pixels before a swipe can close the article.
	 * SWIPE_THRESHOLD_VELOCITY below is in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 150;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 1400;
	private String title;
	private String sub_content;
	/**
	 * Article id taken from the intent. It stays 0 when the activity is opened by a plain url
	 * extra. It keys the saved-article rows and is sent with the comment, count and share
	 * requests.
	 */
	private int aid;
	private String mid;
	private String updatetime;
	private int readcont;
	private TextView tv_comment_count;
	private String username;
	private Button btn_comment;
	/**
	 * Text returned by the page's getTitle() script through getArticleContent. It is shared when
	 * nothing is selected or copied.
	 */
	private String article_body;
	private Dialog dialog;
	private int comment_count;
	private String url;
	/**
	 * Stored HTML of a saved article, read when the activity is opened from the saved list.
	 */
	private String loc_article;
	private String imageUrl;
	private String article_title;
	private SharedPrefHelper sharedPrefHelper;
	/**
	 * Page body HTML wrapped by saveLoadPage. It stays null until a page has finished loading, and
	 * savaArticle then stores the record without a body.
	 */
	private String sava_article;
	/**
	 * Comment limit, counted with String.length, so it counts UTF-16 units rather than visible
	 * characters.
	 */
	private static final int ET_TEXT_LENGTH = 140;
	private TextView comment_text_length;


	/**
	 * Message code that makes the handler show the comment count plus one after a successful
	 * comment.
	 */
	protected static final int COMMENT_SUCCESS = 100;
	/**
	 * Share callbacks post messages here so that toasts and view updates run on the thread that
	 * owns this Handler. what 0 carries an error code, 1 means success, 2 means a generic failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The error_code parsed from the share error JSON. Two codes get their own toasts
				// (text too long, repeated share), and any other code gets the generic failure
				// text.
				Integer code = (Integer) msg.obj;
				if (code == 20012) {
					showToast("分享失败，您分享的文字过长");
				} else if (code==20019) {
					showToast("请不要重复分享");
				}else{
					showToast("分享失败");
				}

				break;
			case 1:
				showToast("分享成功");
				break;
			case 2:
				showToast("分享失败");
				break;
			case COMMENT_SUCCESS:
				// comment_count itself is not incremented. The next getCommentCount call replaces
				// both the stored value and the label.
				tv_comment_count.setText((comment_count+1)+"");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.artical);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Opens the writable database once for the activity's lifetime; savaArticle reopens it if
		// it is null.
		dbHelper = AppDataBaseHelper.getInstance(this);
		db = dbHelper.getWritableDatabase();
		sharedPrefHelper = SharedPrefHelper.getInstance(this);
		Intent intent = getIntent();
		if (intent != null) {
			PhoneArticle article = (PhoneArticle) intent.getSerializableExtra("article");
			System.err.println("articleActivity>>dealLogicBeforeInitView()>>intent!=null>>article=======================================" + article);

			// Default address: the server address plus the query operation plus ".action". For
			// article id 42 it becomes "<server><opt>.action?id=42&imei=<imei>".
			url = SoftApplication.softApplication.getAppInfo().serverAddress + ServerInterfaceDefinition.OPT_QUERY_ARTICLE.getOpt() + ".action";
			if (article != null) {
				aid = article.id;
				mid = article.mid + "";
				title = article.title;
				sub_content = article.content;
				updatetime = article.updatetime;
				readcont = article.readcont;
				url += "?id=" + aid;
			} else {
				// Without an article, a non-empty "url" extra replaces the default. In that case
				// aid stays 0 and mid stays null.
				String aUrl = intent.getStringExtra("url");
				if (StringUtil.isNotNull(aUrl)) {
					url = aUrl;
				}
			}
			url += "&imei=" + NetUtil.getIMEI(this);

		}


	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		ShareSDK.initSDK(this);
		// "nUser" is the owner key for saved articles when nobody is logged in. cancleSaveArticle
		// and savaArticle use the same key, so rows saved while logged out are found again while
		// logged out.
		username = softApplication.isLogin() ? SharedPrefHelper.getInstance(this).getName() : "nUser";
		if (sharedPrefHelper.isNightTheme()) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// The night theme dims this window's brightness to 0.04 of full.
			attrs.screenBrightness = 0.04f;
			getWindow().setAttributes(attrs);
		}

		wv_article = (WebView) findViewById(R.id.wv_article);
		findViewById(R.id.iv_article_comment).setOnClickListener(this);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
		// Offline, the whole WebView setup is skipped unless the user came from the saved list,
		// whose stored HTML can render without a network.
		if (!NetUtil.isNetDeviceAvailable(this) && !"StowListActivity".equalsIgnoreCase(Constants.FROM_PAGE)) {
			showToast(R.string.network_is_not_available);
		} else {
			try {
				if ("2.3".equals(android.os.Build.VERSION.RELEASE)) {
					javascriptInterfaceBroken = true;
				}
			} catch (Exception e) {
			}
			progressBar_info_detail = (ProgressBar) findViewById(R.id.progressBar_info_detail);
			try {
				if (softApplication.getOSVersion().startsWith("2")) {
					javascriptInterfaceBroken = true;
				}
			} catch (Exception e) {
			}
			// 4.2 以前的 WebView 会把整个对象暴露给页面脚本，只用 URL 回调
			if (android.os.Build.VERSION.SDK_INT < 17) {
				javascriptInterfaceBroken = true;
			}
			if (!javascriptInterfaceBroken) {
				// Registers this activity under the name "jshandler", so page scripts can call its
				// @JavascriptInterface methods.
				wv_article.addJavascriptInterface(this, "jshandler");
			}

			findViewById(R.id.iv_share).setOnClickListener(this);
			iv_save_article = (ImageView) findViewById(R.id.iv_save_article);

			try {
				// The stow icon reflects whether the database holds a copy for this aid, mid and
				// owner. The tag "1" or "0" is what onClickEvent reads to decide between saving
				// and cancelling; any lookup failure falls back to "0".
				String loc_article1 = dbHelper.getArticle(db, aid + "", mid, username);
				if (loc_article1 != null) {
					iv_save_article.setBackgroundResource(R.drawable.btn_stow_on);
					iv_save_article.setTag("1");
				} else {
					iv_save_article.setTag("0");
					iv_save_article.setBackgroundResource(R.drawable.btn_stow_off);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				iv_save_article.setTag("0");
				iv_save_article.setBackgroundResource(R.drawable.btn_stow_off);
			}
			iv_save_article.setOnClickListener(this);

			WebSettings settings = wv_article.getSettings();
			settings.setBuiltInZoomControls(false); // 不使用内置缩放
			settings.setSupportZoom(true); // 要使用内置的缩放，这个也要设为true
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			settings.setDomStorageEnabled(true);

			// The font preference 1, 2 or 3 maps to larger, normal or smaller text. Any other
			// value keeps the WebView default.
			switch (sharedPrefHelper.getFontSize()) {
			case 1:
				settings.setTextSize(WebSettings.TextSize.LARGER);
				break;
			case 2:
				settings.setTextSize(WebSettings.TextSize.NORMAL);
				break;
			case 3:
				settings.setTextSize(WebSettings.TextSize.SMALLER);
				break;
			}

			settings.setJavaScriptEnabled(true);
			wv_article.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					System.out.println("ArticleActivity >> initView  onPageFinished()");
					// These calls run page-defined functions getTitle, getImage and getDoc_Title,
					// and hand their results to the matching Java callbacks, which fill
					// article_body, imageUrl and article_title.
					view.loadUrl("javascript:window.jshandler.getArticleContent(getTitle())");
					view.loadUrl("javascript:window.jshandler.getArtileImage(getImage())");
					view.loadUrl("javascript:window.jshandler.getArticleTitle(getDoc_Title())");

					String script;
					if (javascriptInterfaceBroken) {
						script = "javascript:function saveLoadPage(id) { window.location='http://jshandler:saveLoadPage:'+id; }; javascript: function handler() { this.saveLoadPage=saveLoadPage; }; javascript: var jshandler = new handler();";
						view.loadUrl(script);
					} else {
						view.loadUrl("javascript:window.jshandler.saveLoadPage(document.body.innerHTML);");
					}

					if (!javascriptInterfaceBroken) {
						view.loadUrl("javascript:window.jshandler.saveLoadPage(document.body.innerHTML);");
					}
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					view.getSettings().setDefaultTextEncodingName("utf-8");
					// Replaces the failed page with a fixed failure message, so the WebView never
					// shows its own error page.
					view.loadDataWithBaseURL("网页加载失败", "网页加载失败", "text/html", "utf-8", null);
				}

				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean b = false;
					if (javascriptInterfaceBroken) {
						if (url.contains("jshandler")) {
							StringTokenizer st = new StringTokenizer(url, ":");
							st.nextToken();// http
							st.nextToken();// //jshandler
							String function = st.nextToken();
							String parameter = st.nextToken();
							Method sMethod = null;
							// Only names accepted by isPageCallback are looked up by reflection.
							// getMethod finds them only while they stay public and take a single
							// String.
							if (isPageCallback(function)) {
								try {
									sMethod = ArticleActivity.class.getMethod(function, String.class);
									sMethod.invoke(ArticleActivity.this, parameter);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Every jshandler URL is consumed, even one whose name is rejected, so
							// the WebView never tries to load it.
							b = true;
						}
					} else {
						// In interface mode every navigation, including link clicks, is left to
						// the WebView itself.
						b = false;
					}
					return b;
				}
			});
			wv_article.setWebChromeClient(new InnerWebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// The bar is hidden only when loading reaches 100 and shown again for any
					// lower value, so it reappears on each new navigation.
					if (newProgress == 100) {
						progressBar_info_detail.setVisibility(View.GONE);
					} else {
						progressBar_info_detail.setVisibility(View.VISIBLE);

					}
				}
			});
			wv_article.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					wv_article.requestFocus();
					return false;
				}
			});
			if (StringUtil.isNotNull(url)) {
				LogUtil.log(url);
				// When opened from the saved list, the stow icon is hidden and the stored HTML is
				// rendered with url as its base, so relative links and images resolve. If nothing
				// is stored, the page is loaded from the network instead. Both paths reset
				// FROM_PAGE, so the next opening is not treated as coming from the list.
				if ("StowListActivity".equalsIgnoreCase(Constants.FROM_PAGE)) {
					try {
						iv_save_article.setVisibility(View.INVISIBLE);
						loc_article = dbHelper.getArticle(db, aid + "", mid + "", username);
						loc_article = dbHelper.getArticle(db, aid + "", mid + "", username);
						System.out.println();
						if (StringUtil.isNullOrEmpty(loc_article) || loc_article.length() == 0) {
							wv_article.loadUrl(url);
							Constants.FROM_PAGE = "";
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					wv_article.loadDataWithBaseURL(url, loc_article, "text/html", "utf-8", null);
					Constants.FROM_PAGE = "";
				} else {
					wv_article.loadUrl(url);
					iv_save_article.setVisibility(View.VISIBLE);
				}
			}
			wv_article.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = event.getX();
						startTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						endX = event.getX();
						endTime = (System.currentTimeMillis());
						dX = endX - startX;
						dTime = (endTime - startTime);
						// a fast right swipe closes the article
						if (dX > 0 && dX > SWIPE_MIN_DISTANCE && Math.abs(1000 * dX / dTime) > SWIPE_THRESHOLD_VELOCITY) {
							// Runs the page's unload() before finishing, the same as the back
							// button does.
							wv_article.loadUrl("javascript:unload()");
							finish();
						}
						break;

					}
					return false;

				}
			});

		}


	}
	
	@Override
	protected void onResume() {
		// Refreshes the count on every resume, so returning from the discussion list or from a
		// login shows the current number.
		getCommentCount();
		super.onResume();
	}

	@Override
	public void dealLogicAfterInitView() {
		getCommentCount();
	}

	/**
	 * Shows and stores the server's comment count. loginflag "0" only warns that the user is not
	 * logged in, while "2" (logged in elsewhere) also logs the user out through MainActivity.
	 * doComment and sendStrToServer repeat the same flag handling.
	 */
	private void getCommentCount() {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			Request request = RequestMaker.getInstance().getCommentCount(aid);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
				public void onComplete(SubBaseResponse result, String resultString) {
					if (result != null) {
						tv_comment_count.setText(result.commentcount+"");
						comment_count = result.commentcount;
						
						if("0".equals(result.loginflag)){
							showToast("您还未登陆");
						}
						if("2".equals(result.loginflag)){
							showToastLong("您已在别处登陆，请重新登录");
							MainActivity.UserLogout();
						}
					}
				}
			});
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.img_go_back:
			wv_article.loadUrl("javascript:unload()");
			finish();
			break;
		case R.id.iv_article_comment:
			// username is re-read at click time because initView may have set it to "nUser".
			// Without a name and a login, the dialog is not shown and LoginActivity opens instead.
			username = sharedPrefHelper.getName();
			if (StringUtil.isNotNull(username) && softApplication.isLogin()) {
				dialog = new Dialog(ArticleActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.comment_dialog);
				btn_comment = (Button) dialog.findViewById(R.id.btn_comment);
				et_comment = (EditText) dialog.findViewById(R.id.et_comment);
				comment_text_length = (TextView) dialog.findViewById(R.id.comment_text_length);
				et_comment.setHint("限140字以内");
				et_comment.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// The counter shows what is left or how far over the limit the text is.
						// For example, 100 units show 40 remaining, and 150 show 10 over.
						if (et_comment.getText().toString().length() <= ET_TEXT_LENGTH) {
							int length = ET_TEXT_LENGTH - et_comment.getText().toString().length();
							comment_text_length.setText("还可输入" + length + "字");
						} else {
							int length = (et_comment.getText().toString().length() - ET_TEXT_LENGTH);
							comment_text_length.setText("您已超出" + length + "字");
						}

					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					public void afterTextChanged(Editable s) {

					}
				});
				btn_comment.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Sending is blocked only above the limit, so exactly 140 units are
						// accepted.
						if (et_comment.getText().toString().length() > ET_TEXT_LENGTH) {
							showToastLong("您输入的内容已超出" + ET_TEXT_LENGTH + "字");
						} else {
							doComment();
						}
					}
				});
				dialog.show();
			} else {
				Intent intent = new Intent(ArticleActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.iv_save_article:
			MobclickAgent.onEvent(this, "save");
			// The icon and tag flip before the database write, so they show the new state even
			// when the write fails.
			if ("1".equals(iv_save_article.getTag())) {
				iv_save_article.setTag("0");
				iv_save_article.setBackgroundResource(R.drawable.btn_stow_off);

				cancleSaveArticle();
			} else {
				iv_save_article.setTag("1");
				iv_save_article.setBackgroundResource(R.drawable.btn_stow_on);

				savaArticle();
			}
			break;
		case R.id.iv_share:
			MobclickAgent.onEvent(this, "share");
			// Selected or copied text is preferred. Otherwise the body captured from the page is
			// shared through oneKeyShare with silent set to true.
			String copyString = getCopyString();
			if (StringUtil.isNotNull(copyString)) {
				showShare(false, null, copyString);
				System.err.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^articleActivity>>showShare()>>str"+copyString);

			} else {
				oneKeyShare(true, null, article_body);
				System.err.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^articleActivity>>oneKeyShare()>>article_body"+article_body);

			}
			break;
		case R.id.article_comment_count_rl:
			// The discussion list receives the same aid and mid that key this article's comments.
			Intent intent = new Intent(ArticleActivity.this, DiscussListActivity.class);
			intent.putExtra("aid", aid);
			intent.putExtra("mid", mid);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private void cancleSaveArticle() {
		// Deletes by owner key, aid and mid, the same key initView uses to light the stow icon.
		dbHelper.deleteArticle(db, softApplication.isLogin() ? sharedPrefHelper.getName() : "nUser", aid + "", mid);
		showToast("取消收藏成功");
	}

	private void savaArticle() {
		if (dbHelper == null) {
			dbHelper = AppDataBaseHelper.getInstance(this);
		}
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}

		// Stores the captured body HTML as UTF-8 bytes. Before the page has loaded, only the
		// metadata is stored, with a null body.
		if (sava_article != null) {
			try {
				dbHelper.insertArticleRecord(db, softApplication.isLogin() ? sharedPrefHelper.getName() : "nUser", aid + "", mid, title, sub_content,
						sava_article.getBytes("utf-8"), updatetime, readcont);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			showToast("文章已成功加入收藏");
		} else {
			dbHelper.insertArticleRecord(db, softApplication.isLogin() ? sharedPrefHelper.getName() : "nUser", aid + "", mid, title, sub_content, null, updatetime,
					readcont);
			showToast("文章已成功加入收藏");
		}
	}

	private void doComment() {

		// The text is trimmed, so whitespace-only input counts as empty and gets the "enter
		// content" prompt.
		String content = et_comment.getText().toString().trim();
		if (!StringUtil.isNullOrEmpty(username) && softApplication.isLogin()) {
			if (!StringUtil.isNullOrEmpty(content)) {
				// A plain case-sensitive substring check; a match shows a warning toast and keeps
				// the dialog open for editing.
				String[] dirtyStr = { "傻逼", "屄", "狗日", "sb", "SB", "贱" };
				for (int i = 0; i < dirtyStr.length; i++) {
					if (content.contains(dirtyStr[i])) {
						showToast("请文明用语");
						et_comment.requestFocus();
						return;
					}
				}
				showProgressDialog();
				// loading stays true while the request is pending and is cleared first thing in
				// the callback.
				loading = true;
				Request request = RequestMaker.getInstance().getCommentRequest(StringUtil.isNullOrEmpty(username) ? "nUser" : username, aid + "", mid + "", content);
				getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
					public void onComplete(SubBaseResponse result, String resultString) {
						loading = false;
						dismissProgressDialog();
						if (result != null) {
							if("0".equals(result.loginflag)){
								showToast("您还未登陆");
							}
							if("2".equals(result.loginflag)){
								showToastLong("您已在别处登陆，请重新登录");
								MainActivity.UserLogout();
							}
							String retVal = result.result;
							// result "0" means the comment failed, "1" means it succeeded and the
							// count is bumped through the handler, and "2" means the user has
							// already commented. Any other value leaves the dialog open with no
							// toast.
							if ("0".equals(retVal)) {
								showToast("评论失败");
								if (dialog != null) {
									dialog.dismiss();
								}
							} else if ("1".equals(retVal)) {
								showToast("评论成功");
								mHandler.sendEmptyMessage(COMMENT_SUCCESS);
								if (dialog != null) {
									dialog.dismiss();
								}
							} else if ("2".equals(retVal)) {
								showToast("您已经对此文章发表了评论，非常感谢您的支持");
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						} else {
							showToast("评论失败");
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					}
				});
			} else {
				showToast("请输入评论内容");
				et_comment.requestFocus();
			}
		} else {
			showToast("请先登录");
			Intent intent = new Intent(ArticleActivity.this, LoginActivity.class);
			startActivity(intent);
		}

	}

	private void sendStrToServer(final String str) {
		// Reports the shared text, the article id and the owner key to the server. The response is
		// checked only for the login flag.
		Request request = RequestMaker.getInstance().getShareRequest(str, aid, softApplication.isLogin() ? sharedPrefHelper.getName() : "nUser");
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<ArticleSharedResponse>() {

			public void onComplete(ArticleSharedResponse result, String resultString) {
				if (result!=null) {
					if("0".equals(result.loginflag)){
						showToast("您还未登陆");
					}
					if("2".equals(result.loginflag)){
						showToastLong("您已在别处登陆，请重新登录");
						MainActivity.UserLogout();
					}
					
				}
			}
		});
	}

	private String getCopyString() {
		String copyString = null;
		try {
			// Tries WebView's non-public getSelection by reflection. If it returns null or the
			// call fails, the clipboard is used instead, and its text is cleared after reading so
			// the same text is not shared again. The method returns null when neither source has
			// text.
			Method method = WebView.class.getDeclaredMethod("getSelection");
			method.setAccessible(true);
			Object obj = method.invoke(wv_article);
			if (obj != null) {
				copyString = obj.toString();
			} else {
				clipboard = (ClipboardManager) ArticleActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard.hasText()) {
					copyString = clipboard.getText().toString();
					clipboard.setText("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			clipboard = (ClipboardManager) ArticleActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard.hasText()) {
				copyString = clipboard.getText().toString();
				clipboard.setText("");
			}
		}
		return copyString;
	}

	private static String patternString(String str) {
		// The non-greedy pattern removes each tag separately. For example, "<p>Hi</p>" becomes
		// "Hi".
		return str.replaceAll("<.*?>", "");
	}

	private static boolean isPageCallback(String function) {
		// Whitelist for URL-callback mode. Each name must match a public single-String method of
		// this class for the reflective call to succeed.
		return "saveLoadPage".equals(function) || "saveSelectedString".equals(function) || "getArticleContent".equals(function)
				|| "getArtileImage".equals(function) || "getArticleTitle".equals(function);
	}

	private void oneKeyShare(boolean silent, String platform, String str) {
		OnekeyShare oks = new OnekeyShare();
		// Title, text and image are set only when they were captured. On success the captured body
		// is reported to the server before the success toast is shown.
		oks.setNotification(R.drawable.ic_launcher, "阅读助手");

		if (article_title != null) {
			System.out.println("oks.setTile");
			oks.setTitle(article_title);
		}
		if (str != null) {
			System.out.println("oks.setText");
			oks.setText(str);
		}
		if (imageUrl != null) {
			System.out.println("oks.setImageUrl");
			oks.setImageUrl(imageUrl);
		}

		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setCallback(new PlatformActionListener() {

			public void onError(Platform sharePlatform, int arg1, Throwable throwable) {
				// An error with an empty message shows no toast at all. A message that is not JSON
				// with an error_code falls back to message 2.
				if (StringUtil.isNotNull(throwable.getMessage())) {
					throwable.printStackTrace();
					try {
						int code =  (JSONObject.parseObject(throwable.getMessage())).getIntValue("error_code");
						Message msg = Message.obtain();
						msg.what =0;
						msg.obj =code;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(2);
					}
				}
			}

			public void onComplete(Platform sharePlatform, int arg1, HashMap<String, Object> arg2) {
				if (article_body != null) {
					sendStrToServer(article_body);
				}
				mHandler.sendEmptyMessage(1);
			}

			public void onCancel(Platform sharePlatform, int arg1) {

			}
		});

		oks.show(this);
	}

	/**
	 * Shares only the title and the given text, without an image. On success it reports that same
	 * text to the server.
	 */
	private void showShare(boolean silent, String platform, final String str) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, "阅读助手");
		if (article_title != null) {
			oks.setTitle(article_title);
		}
		oks.setText(str);

		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setCallback(new PlatformActionListener() {

			public void onError(Platform sharePlatform, int arg1, Throwable throwable) {

				if (StringUtil.isNotNull(throwable.getMessage())) {
					throwable.printStackTrace();
					try {
						int code =  (JSONObject.parseObject(throwable.getMessage())).getIntValue("error_code");
						Message msg = Message.obtain();
						msg.what =0;
						msg.obj =code;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(2);
					}
				}
			}

			public void onComplete(Platform sharePlatform, int arg1, HashMap<String, Object> arg2) {
				sendStrToServer(str);
				mHandler.sendEmptyMessage(1);
			}

			public void onCancel(Platform sharePlatform, int arg1) {

			}
		});

		oks.show(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the ShareSDK.initSDK call in initView.
		ShareSDK.stopSDK(this);
	}

	@JavascriptInterface
	public void getArticleContent(String content) {
		// Receives the page's getTitle() result. @JavascriptInterface methods are called on a
		// WebView background thread, not the UI thread.
		article_body = content;
	}

	@JavascriptInterface
	public void getArtileImage(String imgUrl) {
		imageUrl = imgUrl;

	}

	@JavascriptInterface
	public void getArticleTitle(String doc_title) {
		article_title = doc_title;
	}

	private class InnerWebChromeClient extends WebChromeClient {

		public void onSelectionStart(WebView view) {

		}

	}

	@JavascriptInterface
	public void saveLoadPage(String id) {
		// Wraps the body's innerHTML in html tags; this is the string that savaArticle stores.
		sava_article = "<html>" +id + "</html>";
		LogUtil.log("<html>" +id + "</html>");
	}

	@JavascriptInterface
	public void saveSelectedString(String id) {
		// Only logs the received text; nothing is stored.
		LogUtil.log(id);
	}

}
