/*
 * Runs the password-recovery screen: a button click copies the trimmed username and email into
 * fields, and doGetBack checks them plus a locally drawn captcha. It then sends a recovery request
 * and maps the server's result code to a toast. dealLogicBeforeInitView must run before initView,
 * which reads the preferences helper it sets. The completion listener clears the progress dialog
 * and the loading flag. Static helpers at the end run a plain HTTP GET and return its body as
 * text.
 */
package com.brameria.unionpay.login.activity;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.bean.SubBaseResponse;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.util.BPUtil;
import com.brameria.unionpay.util.NetUtil;
import com.brameria.unionpay.util.StringUtil;
import com.brameria.unionpay.util.VerifyCheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class GetBackPasswordActivity extends BaseActivity {

	private EditText et_username;
	private EditText et_useremail;
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	private BPUtil bputil;
	private EditText et_auth_code;
	private ImageView iv_verification;
	private boolean loading;
	private String username;
	private String useremail;
	private Map<String, Object> response;
	private String json_response;
	private SharedPrefHelper sharedPrefHelper;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.getback_password);
	}

	@Override
	public void dealLogicBeforeInitView() {

		// initView dereferences this helper for the night-theme check, so it has to be set here
		// first.
		sharedPrefHelper=SharedPrefHelper.getInstance(this);
		
	}

	@Override
	public void initView() {
		if(sharedPrefHelper.isNightTheme()){
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// screenBrightness takes 0 to 1, so night theme dims this window to 4 percent of full
			// brightness.
			lp.screenBrightness = 0.04f;
			getWindow().setAttributes(lp);
		}
		et_username = (EditText) findViewById(R.id.et_username);
		et_useremail = (EditText) findViewById(R.id.et_email);
		dbHelper = AppDataBaseHelper.getInstance(this);
		db = dbHelper.getWritableDatabase();
		bputil = BPUtil.getInstance();
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		iv_verification = (ImageView) findViewById(R.id.verification);
		// The typed code is later compared with bputil.getCode(), and a new bitmap is drawn
		// whenever that check fails or tv_another is tapped.
		iv_verification.setImageBitmap(bputil.createBitmap());
		findViewById(R.id.tv_another).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						iv_verification.setImageBitmap(bputil.createBitmap());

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
		case R.id.btn_getback_password:
			// These fields are captured here, not in doGetBack, so doGetBack only sees values read
			// at the latest click.
			username = et_username.getText().toString().trim();
			useremail = et_useremail.getText().toString().trim();

			doGetBack();
			break;
		default:

			break;
		}
	}

	/**
	 * Checks run in this order: network, username, email presence, email format, captcha presence,
	 * captcha match. The first failure shows a toast, focuses its field and returns without
	 * sending.
	 */
	private void doGetBack() {
		String auth_code = et_auth_code.getText().toString().trim();
		if (!NetUtil.isNetDeviceAvailable(GetBackPasswordActivity.this)) {
			showToast(R.string.network_is_not_available);
			return;
		} else if (StringUtil.isNullOrEmpty(username)) {
			showToast("用户名不能为空");
			et_username.requestFocus();
			return;
		} else if (StringUtil.isNullOrEmpty(useremail)) {
			showToast("请输入邮箱");
			et_useremail.setText("");
			et_useremail.requestFocus();
			return;
		} else if (!VerifyCheck.isEmailVerify(useremail)) {
			showToast("邮箱格式不合法，请重新输入");
			et_useremail.requestFocus();
			return;
		} else if (StringUtil.isNullOrEmpty(auth_code)) {
			showToast("请输入验证码");
			et_auth_code.requestFocus();
			return;
		} else if (!bputil.getCode().equalsIgnoreCase(auth_code)) {
			showToast("验证码错误，请重新输入");
			iv_verification.setImageBitmap(bputil.createBitmap());
			et_auth_code.requestFocus();
			return;
		} else {
			showProgressDialog();
			loading = true;
			// 找回密码请求
			Request request = RequestMaker.getInstance().getBackPassword(
					username, useremail);

			List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
			for (Map.Entry<String, String> entry : request.getParamsMap()
					.entrySet()) {
				paramList.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}

			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

				@Override
				public void onComplete(SubBaseResponse result, String json) {
					// The dialog and loading flag are reset first, whether or not a result
					// arrived.
					dismissProgressDialog();
					loading = false;
					if (result != null) {
						// Codes 1 to 4 mean unknown user, email mismatch, send failure and
						// success; any other code shows nothing.
						String retVal = result.result;
						new HashMap<String, Object>();
						if ("1".equals(retVal)) {
							showToast("用户不存在");
						} else if("2".equals(retVal)){
							showToast("邮箱不匹配");
						}else if("3".equals(retVal)){
							showToast("发送失败");
						}else if("4".equals(retVal)){
							showToastLong("发送成功");
						}
					} else {
						// 处理错误
						showToast("找回失败");
					}
				}
			});
		}
	}

	/**
	 * If getHttpResponse returned null, getEntity throws and the catch returns the fixed text
	 * 网络异常, as it does for any read error.
	 */
	public static String queryStringForGet(String url) {

		HttpGet request = getHttpGet(url);

		HttpResponse response = getHttpResponse(request);

		if (response == null) {
			System.out.println("null null null null null v null null null");
		}

		String result = null;
		try {
			result = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {

			e.printStackTrace();
			result = "网络异常";
		}
		return result;
	}

	public static HttpGet getHttpGet(String url) {

		HttpGet request = new HttpGet(url);

		return request;
	}

	/**
	 * Returns null when execute throws ClientProtocolException or IOException, leaving callers to
	 * handle the missing response.
	 */
	public static HttpResponse getHttpResponse(HttpGet request) {

		HttpResponse response = null;
		try {
			response = new DefaultHttpClient().execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return response;
	}

}
