/*
 * Registration screen that collects phone, password, unit, department and email together with an
 * image captcha from BPUtil. It validates the fields in a fixed order and submits a RegistForm
 * through getNetWorkDate. The server's result code becomes a toast and, for success or an
 * already-registered phone, a message to mHandler. Success saves the phone as the stored name,
 * marks the application as logged in and opens MainActivity. initView reads sharedPrefHelper, so
 * dealLogicBeforeInitView must have run first.
 */
package com.brameria.unionpay.regist.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.brameria.unionpay.regist.bean.RegistForm;
import com.brameria.unionpay.util.BPUtil;
import com.brameria.unionpay.util.NetUtil;
import com.brameria.unionpay.util.StringUtil;
import com.brameria.unionpay.util.VerifyCheck;

public class RegistActivity extends BaseActivity {
	private EditText et_phone_number;
	private EditText et_password;
	private TextView tv_another;// 换一个
	private EditText et_auth_code;// 验证码输入框
	private EditText et_unit;
	private EditText et_department;
	private EditText et_email; 
	private ImageView iv_verification;// 验证码图片
	/**
	 * createBitmap supplies the captcha image, and getCode gives the text that doRegist compares
	 * with the user's input.
	 */
	private BPUtil bputil;
	
	/**
	 * What values mHandler handles: PHONE_IS_BIND has no case there, so it falls to the default
	 * and does nothing.
	 */
	protected static final int REGIST_SUCCESS = 0;
	/** 已经注册*/
	protected static final int PHONE_IS_REGISTED = 1;
	/** 该手机已经绑定了用户*/
	protected static final int PHONE_IS_BIND = 2;
	
	 /**
	  * Created in a field initializer, so it is bound to the looper of the thread that builds the
	  * activity.
	  */
	 public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGIST_SUCCESS:
				Intent intent = new Intent(RegistActivity.this, MainActivity.class);
				// phone is set in doRegist before the request is sent, so it holds the number that
				// was just registered.
				SharedPrefHelper.getInstance(RegistActivity.this).setName(phone);
				RegistActivity.this.softApplication.setLoginStatus(true);
				startActivity(intent);
				finish();
				break;
			// The already-registered number is cleared so the user has to type another.
			case PHONE_IS_REGISTED:
				et_phone_number.setText("");
				et_phone_number.requestFocus();
				break;

			default:
				break;
			}
		}
	 };
	private String phone;
	private boolean loading;
	private SharedPrefHelper sharedPrefHelper;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.regist);
	}
	
	@Override
	public void dealLogicBeforeInitView() {
		sharedPrefHelper = SharedPrefHelper.getInstance(this);
	}
	
	@Override
	public void initView() {
		if (sharedPrefHelper.isNightTheme()) {
	        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
	        lp.screenBrightness = 0.04f;
	        this.getWindow().setAttributes(lp);
	    }
		bputil = BPUtil.getInstance();
		iv_verification = (ImageView) findViewById(R.id.verification);
		iv_verification.setImageBitmap(bputil.createBitmap());
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_password = (EditText) findViewById(R.id.et_password);
		et_unit=(EditText)findViewById(R.id.et_unit);
		et_department=(EditText)findViewById(R.id.et_department);
		et_email=(EditText)findViewById(R.id.et_email);
		et_auth_code = (EditText)findViewById(R.id.et_auth_code);
	
		tv_another = (TextView) findViewById(R.id.tv_another);
		findViewById(R.id.btn_login).setOnClickListener(this);//登陆
		findViewById(R.id.btn_regist).setOnClickListener(this);//注册
		tv_another.setOnClickListener(this);//换一个
		findViewById(R.id.btn_go_back).setOnClickListener(this);//返回
	}
	@Override
	public void dealLogicAfterInitView() {
		
	}
	
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			this.finish();
			break; 
		case R.id.tv_another: // 换一个
			iv_verification.setImageBitmap(bputil.createBitmap()); 
			break;
		case R.id.btn_login:
			Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_regist:
			// While a request is in flight, pressing register again only shows the progress dialog
			// instead of sending a second request.
			if(!loading){
			doRegist();
			}else{
				showProgressDialog();
			}
			dismissSoftKeyboard(this);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen clears all fields except the password and shows a fresh
		// captcha image.
		et_phone_number.setText("");
		et_auth_code.setText("");
		et_department.setText("");
		et_unit.setText("");
		et_email.setText("");
		if (iv_verification != null) {
			iv_verification.setImageBitmap(bputil.createBitmap());
		}
	}
	
	private void doRegist() {
		// Nothing is read or validated when no network device is available.
		if (!NetUtil.isNetDeviceAvailable(this)) { 
			showToast(R.string.network_is_not_available);
		} else {
			phone = et_phone_number.getText().toString().trim();
			String unit=et_unit.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			String department=et_department.getText().toString().trim();
			String email = et_email.getText().toString().trim();
			String auth_code = et_auth_code.getText().toString().trim();
			// Checks run in order: phone empty, phone format, password empty, password format,
			// email empty, email format, captcha empty, captcha mismatch. The first failure shows
			// a toast and focuses that field. Unit and department are never checked.
			if(StringUtil.isNullOrEmpty(phone)) {
				showToast("请输入手机号");
				et_phone_number.requestFocus();
			}else if(!VerifyCheck.isMobilePhoneVerify(phone)){
				showToast("请输入正确的手机号");
				et_phone_number.setText("");
				et_phone_number.requestFocus();
			} else if (StringUtil.isNullOrEmpty(password)) {
				showToast("请输入密码");
				et_password.requestFocus();
			} else if (!VerifyCheck.isPasswordVerify(password)) {
				showToast("密码格式不合法");
				et_password.setText("");
				et_password.requestFocus();
			} else if (StringUtil.isNullOrEmpty(email)) {
				showToast("请输入邮箱");
				et_email.setText("");
				et_email.requestFocus();
			} else if (! VerifyCheck.isEmailVerify(email)) {
				showToast("邮箱格式不合法，请重新输入");
				et_email.requestFocus(); 
			}else if (StringUtil.isNullOrEmpty(auth_code)) {
				showToast("请输入验证码");
				et_auth_code.requestFocus();
			} else if (! bputil.getCode().equalsIgnoreCase(auth_code)) {
				showToast("验证码错误，请重新输入");
				iv_verification.setImageBitmap(bputil.createBitmap());
				et_auth_code.requestFocus();
			}else {
				showProgressDialog();
				// loading is set before the request goes out and reset as the first step of
				// onComplete.
				loading=true;
				RegistForm form = new RegistForm(phone, password,unit,department,email);
				Request request = RequestMaker.getInstance().getRegisterRequest(form);
				getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
					@Override
					public void onComplete(SubBaseResponse result, String resultString) {
						loading = false;
						dismissProgressDialog();
						// A null result means the request failed. Codes "1" success, "2" already
						// registered, "3" phone already bound and "4" server busy each get a
						// toast, and any other code gets none.
						if(result!=null){
							String retVal = result.result;
							if(("1").equals(retVal)){
								showToast("注册成功");
								//发送注册成功的消息
								mHandler.sendEmptyMessage(REGIST_SUCCESS); 
							}else if(("4").equals(retVal)){
								showToast("服务器忙");
							}else if(("2").equals(retVal)){
								showToastLong("该手机号码已经注册");
								//发送已经注册的消息
								mHandler.sendEmptyMessage(PHONE_IS_REGISTED); 
							}else if(("3").equals(retVal)){
								showToastLong("该手机已经绑定过用户,一台手机只允许注册一次");
								//发送该手机已经绑定过其他用户到handler
								mHandler.sendEmptyMessage(PHONE_IS_BIND); 
							}
						}else{
							showToast("注册失败");
						}
					}
				});
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
