/*
 * Screen for writing one comment on an article identified by the aid and mid extras. BaseActivity
 * drives setup through setContentLayout, dealLogicBeforeInitView and initView. The comment button
 * leads to doComment, which checks login and content, sends the request and, on a success reply,
 * posts COMMENT_SUCCESS to mHandler, which closes the screen. The loading flag is set while a
 * request is outstanding, so a second tap does not send again.
 */
package com.brameria.unionpay.subscription.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.bean.SubBaseResponse;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.login.activity.LoginActivity;
import com.brameria.unionpay.mian.MainActivity;
import com.brameria.unionpay.util.StringUtil;

public class CommentActivity extends BaseActivity {
	protected static final int COMMENT_SUCCESS = 0;
	private EditText et_comment;
	private String username;
	private boolean loading;
	private String mid;
	private int aid;
	private TextView comment_text_length;
	private SharedPrefHelper prefHelper;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.comment);

	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		// aid defaults to 0 when the extra is absent; a missing mid becomes the text null once
		// doComment appends it to an empty string.
		aid = intent.getIntExtra("aid", 0);
		mid = intent.getStringExtra("mid");
		// prefHelper must be set here because initView reads the night-theme flag and the user
		// name from it.
		prefHelper = SharedPrefHelper.getInstance(this);

	}

	@Override
	public void initView() {
		// Night theme dims this window to 4% brightness.
		if(prefHelper.isNightTheme()){
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = 0.04f;
			getWindow().setAttributes(lp);
		}
		username = prefHelper.getName();
		et_comment = (EditText) findViewById(R.id.et_comment);
		findViewById(R.id.btn_comment).setOnClickListener(this);
		findViewById(R.id.btn_go_back).setOnClickListener(this);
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
		case R.id.btn_comment:
			// While a request is in flight, a tap only reshows the progress dialog instead of
			// sending a duplicate.
			if (!loading) {
				doComment();
			} else {
				showProgressDialog();
			}
			dismissSoftKeyboard(this);
			break;

		default:
			break;
		}
	}

	private void doComment() {
		String content = et_comment.getText().toString().trim();
		// Both a stored user name and the application's login state are required; otherwise the
		// user is sent to LoginActivity.
		if (StringUtil.isNullOrEmpty(username) || !softApplication.isLogin()) {
			showToast("请先登录");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else if (!StringUtil.isNullOrEmpty(content)) {
			String[] dirtyStr = new String[] { "傻逼", "屄", "狗日", "sb", "SB","贱" };
			// Any listed substring anywhere in the trimmed text, matched in the exact case given,
			// stops the send and returns focus to the input.
			for (int i = 0; i < dirtyStr.length; i++) {
				if (content.contains(dirtyStr[i])) {
					showToast("请文明用语");
					et_comment.requestFocus();
					return;
				}
			}
			showProgressDialog();
			loading = true;
			Request request = RequestMaker.getInstance().getCommentRequest(
					StringUtil.isNullOrEmpty(username) ? "nUser" : username,
					aid + "", mid + "", content);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

				@Override
				public void onComplete(SubBaseResponse result, String resultString) {
					// Clear loading first so the button works again whatever the reply.
					loading = false;
					dismissProgressDialog();
					if (result != null) {
						
						// loginflag and result are checked independently, so one reply can show a
						// login toast and a result toast together. Result 0 reports failure, 1
						// success and 2 an existing comment; any other value shows nothing.
						if("0".equals(result.loginflag)){
							showToast("您还未登陆");			
						}
						if("2".equals(result.loginflag)){
							showToastLong("您已在别处登陆，请重新登录");
							MainActivity. UserLogout();
						}
						String retVal = result.result;
						if ("0".equals(retVal)) {
							showToast("评论失败");
						} else if ("1".equals(retVal)) {
							showToast("评论成功");
							mHandler.sendEmptyMessage(COMMENT_SUCCESS);
						} else if("2".equals(retVal)) {
							showToast("您已经对此文章发表了评论，非常感谢您的支持");
						}
					} else {
						showToast("评论失败");
					}
				}
			});
		} else {
			showToast("请输入评论内容");
			et_comment.requestFocus();
		}
	}

	/**
	 * Handles only COMMENT_SUCCESS, which is posted after the success toast and closes the screen.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMENT_SUCCESS:
				finish();
				break;

			default:
				break;
			}
		}
	};
}
