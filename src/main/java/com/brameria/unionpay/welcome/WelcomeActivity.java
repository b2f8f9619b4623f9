/*
 * Splash screen that shows the welcome layout and shows a toast when no network device is
 * available. After a one-second wait on a background thread it posts a message to mHandler, which
 * opens AnimationActivity or MainActivity depending on dbHelper.getLaunchRecorde(db) and then
 * finishes itself. The handler relies on dealLogicBeforeInitView having set dbHelper and db before
 * the message arrives.
 */
package com.brameria.unionpay.welcome;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.mian.AnimationActivity;
import com.brameria.unionpay.mian.MainActivity;
import com.brameria.unionpay.util.NetUtil;

import java.io.File;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class WelcomeActivity extends BaseActivity {

	private static final int MSG_START_ANOTHER_ACTIVITY = 2222;
	// Delay in milliseconds passed to Thread.sleep before the next screen is chosen.
	private static final int WAIT_TIME = 1000;

	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	private SharedPrefHelper prefHelper;
	private String curVersionName;

	public static final int NO_SD_CARD = 1;
	public static final int PROGRESS_UPDATE = 2;
	public static final int PROGRESS_COMPLETE = 3;

	private int hadDownloadSize;
	private boolean cancelDownload;
	private File downloadAppFile;
	private NotificationManager notificationManager;
	private Notification notification;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.welcome);
	}

	@Override
	public void dealLogicBeforeInitView() {
		curVersionName = SoftApplication.softApplication.getAppVersionName();
		prefHelper = SharedPrefHelper.getInstance(this);
		dbHelper = AppDataBaseHelper.getInstance(this);
		db = dbHelper.getWritableDatabase();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
	}

	@Override
	public void onClickEvent(View v) {
	}

	@Override
	public void initView() {
		// The network check only shows a warning; the splash continues and the next screen opens
		// either way.
		if (!NetUtil.isNetDeviceAvailable(WelcomeActivity.this)) {
			showToast(R.string.network_is_not_available);
		}
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// If the thread is interrupted during the sleep, no message is sent and the
					// splash never moves on.
					sleep(WAIT_TIME);
					mHandler.sendEmptyMessage(MSG_START_ANOTHER_ACTIVITY);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	// The activity is built on the main thread and this field is initialised then, so the Handler
	// binds to that thread's Looper and handleMessage runs there.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_ANOTHER_ACTIVITY:
				// Back during the splash has already finished it: open nothing.
				if (isFinishing()) {
					break;
				}
				if (dbHelper.getLaunchRecorde(db)) {
					startActivity(new Intent(WelcomeActivity.this, AnimationActivity.class));
					// finish removes the splash, so pressing Back on the next screen does not
					// return to it.
					finish();
				} else {
					startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
}
