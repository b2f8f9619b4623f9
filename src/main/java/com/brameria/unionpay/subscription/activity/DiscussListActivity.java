/*
 * Shows the comments on one article and lets a logged-in user add one from a dialog. The list is
 * fetched in onResume, so it reloads whenever the screen returns to the foreground, and it is
 * handed to a DiscussListAdapter only when the reply holds at least one comment. Tapping the
 * comment link opens a dialog with a live 140-character counter. Its send button calls doComment,
 * which repeats the login, empty and blocked-word checks, posts the comment and, on success, tells
 * mHandler to fetch the list again.
 */
package com.brameria.unionpay.subscription.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.bean.SubBaseResponse;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.login.activity.LoginActivity;
import com.brameria.unionpay.mian.MainActivity;
import com.brameria.unionpay.subscription.Adapter.DiscussListAdapter;
import com.brameria.unionpay.subscription.bean.ArticleCommentResponse;
import com.brameria.unionpay.subscription.bean.PhoneComment;
import com.brameria.unionpay.util.NetUtil;
import com.brameria.unionpay.util.StringUtil;

import java.util.List;

public class DiscussListActivity extends BaseActivity {

	private ListView lv_comment;
	private DiscussListAdapter adapter;
	private String username;
	private boolean loading;
	private int aid;
	private String mid;
	private List<PhoneComment> commentList;
	protected static final int COMMENT_SUCCESS = 100;
	private SharedPrefHelper sharedPrefHelper;
	private Dialog dialog;
	private  TextView comment_text_length;
	private EditText et_comment;
	private Button btn_comment;
	/**
	 * Comment length limit, used for the hint, the live counter and the send check.
	 */
	private static final int ET_TEXT_LENGTH = 140;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.discuss_list);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// sharedPrefHelper must be ready before initView, which reads the night-theme flag from
		// it.
		sharedPrefHelper = SharedPrefHelper.getInstance(this);
		Intent intent = getIntent();
		aid = intent.getIntExtra("aid", 0);
		mid = intent.getStringExtra("mid");
	}

	@Override
	public void initView() {
		if(sharedPrefHelper.isNightTheme()){
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = 0.04f;
			getWindow().setAttributes(lp);
		}
		findViewById(R.id.tv_comment).setOnClickListener(this);
		username = SharedPrefHelper.getInstance(this).getName();
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		// The adapter is created here but is attached to lv_comment only once a non-empty list
		// arrives.
		adapter = new DiscussListAdapter(this  );
		
		
		findViewById(R.id.btn_go_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, including the call made by mHandler after a successful post.
		getCommentList();
		super.onResume();
	}

	private void getCommentList() {
		// Without an available network device, only a toast is shown and the current list stays as
		// it is.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getDiscussRequest(aid
					+ "");
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<ArticleCommentResponse>() {

				@Override
				public void onComplete(ArticleCommentResponse result, String resultString) {
					
					
					dismissProgressDialog();
					
					// An empty or missing reply leaves any earlier list in the adapter untouched
					// and only reports that there are no comments.
					if(result!=null && result.commentList.size()>0){
						commentList = result.commentList;
						adapter.setCommentList(commentList);
						lv_comment.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else{
						showToast("当前文章没有任何评论");
					}
				}
			});
		}
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {

		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.tv_comment:
			// The name is reread on each tap, so a login that happened after the screen opened is
			// seen.
			username = sharedPrefHelper.getName();
			if (StringUtil.isNotNull(username) && SoftApplication.softApplication.isLogin()) {
				// A new dialog is built on each tap; et_comment and comment_text_length then point
				// at that dialog's views, which the counter and doComment read.
				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.comment_dialog);
				btn_comment = (Button) dialog.findViewById(R.id.btn_comment);
				et_comment = (EditText) dialog.findViewById(R.id.et_comment);
				comment_text_length = (TextView) dialog.findViewById(R.id.comment_text_length);
				
				et_comment.setHint("限"+ET_TEXT_LENGTH+"字以内");
				et_comment.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Counter example: 130 characters shows 10 remaining, and 145 shows 5
						// over. At exactly 140 it shows 0 remaining.
						if(et_comment.getText().toString().length()<= ET_TEXT_LENGTH){
						int length = ET_TEXT_LENGTH - et_comment.getText().toString().length();
						comment_text_length.setText("还可输入"+length+"字");
						}else{
						int  length = et_comment.getText().toString().length()-  ET_TEXT_LENGTH;
						comment_text_length.setText("您已超出"+length+"字");	
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				btn_comment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Overlong text is refused here, before doComment. The length counted
						// includes surrounding spaces that doComment later trims.
						if(et_comment.getText().toString().length()>  ET_TEXT_LENGTH){
							showToastLong("您输入的内容已超出"+  ET_TEXT_LENGTH+"字");
						}else{
							doComment();	
						}
					}
				});
				dialog.show();
			} else {
				Intent intent = new Intent(this,
						LoginActivity.class);
				startActivity(intent);
			}

			break;

		default:
			break;
		}

	}

	private void doComment() {
		String content = et_comment.getText().toString().trim();
		// Same login, empty-content and blocked-substring gates as the standalone comment screen.
		// None of these gates closes the dialog, so the user can keep editing.
		if (StringUtil.isNullOrEmpty(username) || !softApplication.isLogin()) {
			showToast("请先登录");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else if (!StringUtil.isNullOrEmpty(content)) {
			String[] dirtyStr = new String[] { "傻逼", "屄", "狗日", "sb", "SB","贱" };
			for (int i = 0; i < dirtyStr.length; i++) {
				if (content.contains(dirtyStr[i])) {
					showToast("请文明用语");
					et_comment.requestFocus();
					return;
				}
			}
			showProgressDialog();
			loading = true;
			Request request = RequestMaker.getInstance()
					.getCommentRequest(
							StringUtil.isNullOrEmpty(username) ? "nUser"
									: username, aid + "", mid + "", content);
			// The reply closes the dialog on failure (result 0 or no reply), success (1) and an
			// existing comment (2). Login flags 0 and 2 add their own toast, and flag 2 also logs
			// the user out through MainActivity.
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

				@Override
				public void onComplete(SubBaseResponse result, String resultString) {
					loading = false;
					dismissProgressDialog();

					if (result != null) {
						if ("0".equals(result.loginflag)) {
							showToast("您还未登陆");
						}
						if ("2".equals(result.loginflag)) {
							showToastLong("您已在别处登陆，请重新登录");
							MainActivity. UserLogout();
						}
						String retVal = result.result;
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
	}

	/**
	 * COMMENT_SUCCESS (100) re-runs onResume, which fetches the list again so the new comment
	 * appears.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMENT_SUCCESS:
				onResume();
				break;

			default:
				break;
			}
		}
	};

}
