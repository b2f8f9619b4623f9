/*
 * Runs the login screen: it restores remembered credentials, validates the typed username,
 * password and a locally drawn captcha, then sends a login request. The result code decides the
 * toast. On success the app is marked logged in, third-party share accounts are cleared if a
 * different user signs in, and the module table is synchronised with the server's phone_module
 * list before the screen closes. needRemember mirrors the stored remember-me flag and is flipped
 * together with the radio button and preference. loading guards against sending a second request
 * while one is pending.
 */
package com.brameria.unionpay.login.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.brameria.unionpay.R;
import com.brameria.unionpay.column.bean.ColumnRecoder;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.bean.SubBaseResponse;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.regist.activity.RegistActivity;
import com.brameria.unionpay.util.BPUtil;
import com.brameria.unionpay.util.NetUtil;
import com.brameria.unionpay.util.StringUtil;
import com.brameria.unionpay.util.VerifyCheck;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity {
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	private SharedPrefHelper prefHelper;
	private EditText et_username, et_password, et_auth_code;
	private RadioButton radiobtn_remmeber;
	/**
	 * True from sending a login request until its completion listener runs.
	 */
	private boolean loading;
	/**
	 * Copy of the stored remember-me flag; the two toggle handlers keep it, the radio button and
	 * the preference in step.
	 */
	private boolean needRemember;
	private BPUtil bputil;
	private ImageView iv_verification;
	private TextView tv_another;
	private TextView tv_getback_password;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.login);
	}

	@Override
	public void dealLogicBeforeInitView() {
		dbHelper = AppDataBaseHelper.getInstance(LoginActivity.this);
		db = dbHelper.getWritableDatabase();
		prefHelper = SharedPrefHelper.getInstance(this);
		bputil = BPUtil.getInstance();
		// Read before initView so the radio button and prefilled fields match the saved choice.
		needRemember = prefHelper.getRememberMe();
	}

	@Override
	public void initView() {

		if(prefHelper.isNightTheme()){
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = 0.04f;
			getWindow().setAttributes(lp);
		}
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.btn_regist).setOnClickListener(this);
		
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		iv_verification = (ImageView) findViewById(R.id.verification);
		iv_verification.setImageBitmap(bputil.createBitmap());
		tv_another = (TextView) findViewById(R.id.tv_another);
		// The anonymous listener attached further down replaces this one, so taps on tv_another
		// redraw the captcha instead of reaching onClickEvent.
		tv_another.setOnClickListener(this);
		tv_another.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		tv_getback_password = (TextView) findViewById(R.id.tv_getback_password);
		tv_getback_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_getback_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						GetBackPasswordActivity.class);
				startActivity(intent);
				finish();
			}
		});
		tv_another.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_verification.setImageBitmap(bputil.createBitmap());

			}
		});

		radiobtn_remmeber = (RadioButton) findViewById(R.id.radiobtn_remmeber);
		// Only when remember-me was saved are the stored phone number and password copied into the
		// inputs.
		if (needRemember) {
			radiobtn_remmeber.setChecked(true);
			et_username.setText(prefHelper.getPhoneNumber());
			et_password.setText(prefHelper.getPassword());
		} else {
			radiobtn_remmeber.setChecked(false);
		}

		radiobtn_remmeber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (needRemember) {
					// Inside this branch needRemember is true, so the expression yields false; the
					// else branch likewise yields true, making each tap a plain toggle.
					needRemember = needRemember ? false : true;
					radiobtn_remmeber.setChecked(false);
					prefHelper.setRememberMe(false);
				} else {
					needRemember = !needRemember ? true : false;
					radiobtn_remmeber.setChecked(true);
					prefHelper.setRememberMe(true);
				}

			}
		});

	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.btn_login:
			// While a request is pending, another tap only reshows the progress dialog, so no
			// second login is sent.
			if (!loading) {

				doLogin();
			} else {
				showProgressDialog();
			}
			dismissSoftKeyboard(this);
			
			// The analytics event is logged on every tap, including taps rejected by validation or
			// the loading guard.
			MobclickAgent.onEvent(this, "login");

			break;
		case R.id.btn_regist:
			Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.radiobtn_rl:
			if (needRemember) {
				needRemember = needRemember ? false : true;
				radiobtn_remmeber.setChecked(false);
				prefHelper.setRememberMe(false);
			} else {
				needRemember = !needRemember ? true : false;
				radiobtn_remmeber.setChecked(true);
				prefHelper.setRememberMe(true);
			}
			break;
		case R.id.tv_getback_password:
			Intent intent2 = new Intent(LoginActivity.this,
					GetBackPasswordActivity.class);
			startActivity(intent2);
			finish();
			break;
		default:

			break;
		}
	}

	// 做登陆逻辑
	private void doLogin() {
		if (!NetUtil.isNetDeviceAvailable(LoginActivity.this)) {
			showToast(R.string.network_is_not_available);
			return;
		} else {
			final String username = et_username.getText().toString().trim();
			String auth_code = et_auth_code.getText().toString().trim();
			final String password = et_password.getText().toString().trim();
			// Credentials are saved before validation, so with remember-me on even an empty or
			// rejected entry overwrites the stored ones.
			if (needRemember) {
				prefHelper.setPhoneNumber(username);
				prefHelper.setPassword(password);
			}
			if (StringUtil.isNullOrEmpty(username)) {
				showToast("用户名不能为空");
				et_username.requestFocus();
				return;
			} else if (StringUtil.isNullOrEmpty(password)) {
				showToast("密码不能为空");
				et_password.requestFocus();
				return;
			} else if (!VerifyCheck.isPasswordVerify(password)) {
				showToast("密码不合法");
				et_password.requestFocus();
				return;
			} else if (StringUtil.isNullOrEmpty(auth_code)) {
				showToast("请输入验证码");
				et_auth_code.requestFocus();
				return;
			}else if (!bputil.getCode().equalsIgnoreCase(auth_code)) {
				showToast("验证码错误，请重新输入");
				iv_verification.setImageBitmap(bputil.createBitmap());
				et_auth_code.requestFocus();
				return;
			} else {
				showProgressDialog();
				loading = true;
				// Built only after every check has passed.
				Request request = RequestMaker.getInstance().getLoginRequest(
						username, password);
				getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

					@Override
					public void onComplete(SubBaseResponse result, String json) {
						dismissProgressDialog();
						loading = false;
						if (result != null) {

							// Code 0 means wrong username, 1 server busy, 2 success and 7 wrong
							// password; other codes leave the screen unchanged with no toast.
							String retVal = result.result;
							if ("0".equals(retVal)) {
								showToast("用户名错误");
							} else if ("1".equals(retVal)) {
								showToast("服务器忙");
							} else if ("2".equals(retVal)) {

								showToast("登录成功");
								softApplication.setLoginStatus(true);
								
								SharedPrefHelper preHelper = SharedPrefHelper.getInstance(LoginActivity.this);
								String lastName = preHelper.getName();
								// Compared with the previously stored name before it is
								// overwritten below, so share logins are cleared only when the
								// account changes.
								if(!username.equals(lastName)){
									initAuthState();
								}
								preHelper.setName(username);
								// 同步数据库，看看有无变化
								if (StringUtil.isNotNull(result.phone_module) && !"no".equalsIgnoreCase(result.phone_module)) {
									if (result.phone_module.length() == 1) {
										dbHelper.updateModuleRecord(db,
												result.phone_module, "y");
									} else {
										String[] ids = result.phone_module.split(",");
										for (int j = 0; j < ids.length; j++) {
											dbHelper.updateModuleRecord(
													db, ids[j], "y");
										}
									}
								}else if(StringUtil.isNullOrEmpty(result.phone_module) || "no".equalsIgnoreCase(result.phone_module)){
									List<ColumnRecoder> l = dbHelper.getModuleRecodeList(db, false);
									if (l != null && l.size() > 0) {
										for (ColumnRecoder cr:l) {
											dbHelper.updateModuleRecord(db,
													cr.id + "", "n");
										}
									}
								}
								// The screen closes only on code 2; every other outcome leaves it
								// open for another try.
								finish();
							} else if ("7".equals(retVal)) {
								showToast("密码错误");
							}
						} else {
							// 处理错误
							showToast("登录失败");
						}
					}
				});
			}

		}
	}
	/**
	 * Initialises ShareSDK, then removes the stored account from every platform whose isValid
	 * reports true; null entries and an empty list are skipped.
	 */
	private void initAuthState() {
		ShareSDK.initSDK(this);
    	Platform[] platformList = ShareSDK.getPlatformList(this);
    	if(platformList != null && platformList.length > 0){
    		for(Platform pf : platformList){
    			if(pf != null){
    				if(pf.isValid()){
    					pf.removeAccount();
    				}
    			}
    		}
    	}
	}
}
