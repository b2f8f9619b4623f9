/*
 * Screen for linking ShareSDK platforms. Before the views exist it initialises the SDK and loads
 * the platform array; each showPlatforms call then rebuilds the list with every platform's name
 * and an authorised or unauthorised label. Tapping a row removes the account of a valid platform
 * or starts authorisation for any other, then rebuilds the list.
 */
package com.brameria.unionpay.subscription.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.brameria.unionpay.R;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享平台授权：列出各平台及其授权状态，点击未授权的平台进行授权，点击已授权的平台取消授权
 */
public class AuthPage extends BaseActivity {

	private ListView lv_auth;
	/**
	 * Row positions match array indexes because showPlatforms adds exactly one item per platform,
	 * in array order.
	 */
	private Platform[] platforms;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.auth_page);
	}

	@Override
	public void dealLogicBeforeInitView() {
		ShareSDK.initSDK(this);
		platforms = ShareSDK.getPlatformList(this);
	}

	@Override
	public void initView() {
		// Night theme dims this window to 0.04 of full brightness.
		if (SharedPrefHelper.getInstance(this).isNightTheme()) {
			WindowManager.LayoutParams localLayoutParams = getWindow()
					.getAttributes();
			localLayoutParams.screenBrightness = 0.04f;
			getWindow().setAttributes(localLayoutParams);
		}
		lv_auth = (ListView) findViewById(R.id.lv_auth);
		lv_auth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Platform platform = platforms[position];
				if (platform.isValid()) {
					platform.removeAccount();
				} else {
					platform.authorize();
				}
				// The list is rebuilt right after the call, reading isValid again for every
				// platform.
				showPlatforms();
			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {
		showPlatforms();
	}

	private void showPlatforms() {
		List<String> items = new ArrayList<String>();
		for (Platform platform : platforms) {
			items.add(platform.getName() + (platform.isValid() ? "  已授权" : "  未授权"));
		}
		lv_auth.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		// The back button closes the screen.
		case R.id.btn_go_back:
			finish();
			break;
		default:
			break;
		}
	}
}
