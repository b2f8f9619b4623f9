/*
 * Collects user feedback of up to 140 characters and shows a live count of characters left or
 * over. Sending rejects empty text and a fixed word list, then posts the trimmed text with the
 * stored user name, or "nUser" when none is stored. The screen closes once a non-null response
 * arrives. dealLogicBeforeInitView must run before initView, because initView reads
 * sharedPrefHelper. A fast rightward swipe on the activity also closes it.
 */
package com.brameria.unionpay.setting.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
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
import com.brameria.unionpay.util.NetUtil;
import com.brameria.unionpay.util.StringUtil;

/**
 * 用户反馈
 * 
 */
public class FeedBackActivity extends BaseActivity {
	/** 评论的最开始的X轴坐标 */
	private float startX;
	/** 评论的最开始的Y轴坐标 */
	private float startY;
	/** 评论结束时候的X轴坐标 */
	private float endX;
	/** 评论结束时候的Y轴坐标 */
	private float endY;
	/** 评论开始的时候的系统时间 */
	private long startTime;
	/** 评论结束时候的系统时间 */
	private long endTime;
	/** 开始触屏和结束触屏的X轴的距离 */
	private float dX;
	/** 开始触屏和结束触屏的Y轴的距离 */
	private float dY;
	/** 时间间隔 */
	private long dTime;
	private static final int SWIPE_MIN_DISTANCE = 150;// 移动的最小距离，太小会很容易造成触屏事件
	private static final int SWIPE_THRESHOLD_VELOCITY = 1400;// 最小的速度
	private static final int SWIPE_MAX_OFF_PATH = 250;
	/**
	 * Both the live counter and the send button compare this limit against the untrimmed text
	 * length.
	 */
	private static final int ET_TEXT_LENGTH = 140;
	private EditText et_comment;
	private String username;
	private TextView comment_text_length;
	private SharedPrefHelper sharedPrefHelper;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.comment);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Must be set here, because initView reads the night-theme flag and the user name through
		// this helper.
		sharedPrefHelper = SharedPrefHelper.getInstance(this);
	}

	@Override
	public void initView() {
		// In night theme only this activity's window is dimmed, to a brightness of 0.04.
		if (sharedPrefHelper.isNightTheme()) {
			WindowManager.LayoutParams localLayoutParams = getWindow()
					.getAttributes();
			localLayoutParams.screenBrightness = 0.04f;
			getWindow().setAttributes(localLayoutParams);
		}
		username = sharedPrefHelper.getName();
		TextView header_title_tv = (TextView) findViewById(R.id.header_title_tv);
		et_comment = (EditText) findViewById(R.id.et_comment);
		comment_text_length = (TextView) findViewById(R.id.comment_text_length);
		et_comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts the full untrimmed text. At exactly 140 characters it shows "0 left"; at 130
				// it shows "10 left".
				if (et_comment.getText().toString().length() <= ET_TEXT_LENGTH) {
					int num = ET_TEXT_LENGTH
							- et_comment.getText().toString().length();
					comment_text_length.setText("还可输入" + num + "字");
				} else {
					// For example, 145 characters gives 145 - 140 = 5 and shows "5 over".
					int num = et_comment.getText().toString().length()
							- ET_TEXT_LENGTH;
					comment_text_length.setText("您已超出" + num + "字");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		header_title_tv.setText("用户反馈");
		et_comment.setHint("谢谢您的反馈，我们将结合您的宝贵意见不断改进我们的工作，限140字以内");
		findViewById(R.id.btn_comment).setOnClickListener(this);
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		// The first tap on the field clears the hint, so the placeholder text disappears while
		// typing.
		et_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (et_comment.getHint() != null) {
					et_comment.setHint("");
				}
			}
		});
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
			// The length counts leading and trailing spaces, so 138 letters plus 3 spaces (141) is
			// refused here even though the trimmed text would fit.
			if (et_comment.getText().toString().length() > ET_TEXT_LENGTH) {
				showToastLong("您输入的内容已超出140字");
			} else {
				doComment();
			}
			break;

		default:
			break;
		}
	}

	private void doComment() {
		// Without a network device nothing is validated or sent, and only the toast appears.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
			return;
		} else {
			// Trimming makes whitespace-only input count as empty, which leads to the "please
			// enter content" branch.
			String comment = et_comment.getText().toString().trim();
			if (!StringUtil.isNullOrEmpty(comment)) {
				// contains is a case-sensitive substring test, so any text with "sb" inside a
				// longer word, such as "usb", is also blocked.
				String badStrings[] = { "傻逼", "屄", "狗日", "sb", "SB", "贱" };
				for (int i = 0; i < badStrings.length; i++) {
					if (comment.contains(badStrings[i])) {
						showToast("请文明用语");
						et_comment.requestFocus();
						return;
					}
				}
				// The progress dialog is dismissed in onComplete on both outcomes, so it does not
				// stay on screen after a reply.
				showProgressDialog();
				Request request = RequestMaker.getInstance()
						.getFeedbackRequest(
								StringUtil.isNotNull(username) ? username
										: "nUser", comment);
				getNetWorkDate(request,
						new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
							@Override
							public void onComplete(SubBaseResponse result,
									String json) {
								dismissProgressDialog();
								// A null result keeps the activity open with the text intact, so
								// the user can press send again.
								if (result != null) {
									showToast("反馈成功");
									finish();
								} else {
									showToast("服务器错误");
								}
							}
						});
			} else {
				showToast("请输入要反馈的内容");
				et_comment.requestFocus();
			}
		}
	}

	/**
	 * 提供手势反回上一个页面的功能
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下
			startX = event.getX();
			startTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:// 离开
			endX = event.getX();
			endTime = System.currentTimeMillis();
			dX = endX - startX;
			dTime = endTime - startTime;
			// dX is a float, so the division is done in float. For example, 200 px in 100 ms gives
			// 2000 px/s and closes the screen, while 200 px in 200 ms gives 1000 and does not. A
			// zero dTime yields Infinity, which passes the test.
			if (dX > 0 && dX > SWIPE_MIN_DISTANCE
					&& Math.abs(dX * 1000 / dTime) > SWIPE_THRESHOLD_VELOCITY) {
				finish();
			}
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}
}
