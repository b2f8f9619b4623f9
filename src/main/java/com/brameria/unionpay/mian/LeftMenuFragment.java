/*
 * Side menu fragment that shows login state, virtual-cash balance, app version and a day/night
 * toggle, and runs the in-app update. When refreshVersionTV reports a newer version, tapping the
 * version label opens a confirm dialog, and a worker thread then downloads the APK to external
 * storage. That thread posts progress to mHandler, which updates a notification and, on
 * completion, opens the installer only for a file whose package name and signatures match the
 * running app. The notification, hadDownloadSize, downloadAppFile and cancelDownload are shared
 * between the download thread and the handler. onCreateView must run before onResume, resetUI,
 * refreshUI or refreshVersionTV, since they use views and fields set in initView.
 */
package com.brameria.unionpay.mian;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.welcome.bean.CheckInfoResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Silences the lint check on the extra constructor; a fragment recreated by the system goes
 * through the no-argument one and gets no activity reference.
 */
@SuppressLint("ValidFragment")
public class LeftMenuFragment extends Fragment
{
	private View mView;

	private ImageView iv_login;
	private ImageView iv_virtualCash;
	private TextView tv_virtualcash;
	private TextView tv_username;
	private String phoneNumber;
	private SharedPrefHelper sharedPrefHelper;

	private boolean isNightTheme;
	private ImageView switchTheme;
	/**
	 * Receives theme changes from the toggle; set only by the one-argument constructor.
	 */
	private MainActivity activity;

	public LeftMenuFragment(){

	}
	public LeftMenuFragment(MainActivity activity){
		this.activity = activity;
	}
	/**
	 * Assigned in initView; onResume and the update methods read it, so they depend on
	 * onCreateView having run first.
	 */
	protected SoftApplication softApplication;

	private TextView tv_softversion;
	private ImageView iv_soft_update;
	/**
	 * Message codes understood by mHandler; the download thread sends all three.
	 */
	public static final int NO_SD_CARD = 1;
	public static final int PROGRESS_UPDATE = 2;
	public static final int PROGRESS_COMPLETE = 3;

	/**
	 * Single notification with id 0, posted by showDownLoadNotice and updated or cancelled by the
	 * handler.
	 */
	private Notification notification;
	private NotificationManager notificationManager;
	private File downloadAppFile;
	/**
	 * Download loop guard: reset to false when a download thread starts and set to true once the
	 * stream ends.
	 */
	private boolean cancelDownload;
	/**
	 * Percent downloaded, written by the download thread and read by the handler on
	 * PROGRESS_UPDATE.
	 */
	private int hadDownloadSize;

	/**
	 * Built in a field initializer, so it handles messages on the looper of the thread that
	 * constructs the fragment, which is where the toast and the install activity get started.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case NO_SD_CARD:
				Toast.makeText(getActivity(), "升级失败，请插入SD卡", Toast.LENGTH_SHORT).show();
				break;
			case PROGRESS_UPDATE:
				// Progress bar maximum is 100, matching the percentage computed in downLoadNewApp.
				notification.contentView.setProgressBar(R.id.pg_upgrade, 100, hadDownloadSize, false);
				notificationManager.notify(0, notification);
				break;
			case PROGRESS_COMPLETE:
				// Removes the progress notice, then hands the file to the signature check and
				// installer.
				notificationManager.cancel(0);
				installLoadedApkFile(downloadAppFile);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is cached, so the set-up chain runs only once per fragment instance.
		if (mView == null)
		{
			mView = inflater.inflate(R.layout.leftmenu_layout, container, false);
			notificationManager = (NotificationManager) getActivity().getSystemService(
					Context.NOTIFICATION_SERVICE);
			// Manager and notification must exist before any download, because showDownLoadNotice
			// and the handler use them.
			notification = new Notification();
			initView();
			initValidata();
			bindData();
			initListener();
		}
		return mView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes only the logged-in balance; the logged-out look comes from initView or
		// resetUI.
		if (softApplication.isLogin())
		{
			tv_virtualcash.setText("剩余虚拟币" + sharedPrefHelper.getVirtualCash() + "个");
			tv_virtualcash.setVisibility(View.VISIBLE);
			iv_virtualCash.setVisibility(View.VISIBLE);
		}
	}

	private void initView()
	{
		// Must come first: the version label, user name and login icon below all read from
		// softApplication.
		softApplication = (SoftApplication) getActivity().getApplicationContext();
		iv_login = (ImageView) mView.findViewById(R.id.iv_login);
		iv_virtualCash = (ImageView) mView.findViewById(R.id.img_virtualcash);

		tv_softversion = (TextView) mView.findViewById(R.id.tv_softversion);
		tv_softversion.setText("版本" + softApplication.getAppVersionName());

		tv_virtualcash = (TextView) mView.findViewById(R.id.tv_virtualcash);
		tv_username = (TextView) mView.findViewById(R.id.tv_leftmenu_username);

		sharedPrefHelper = SharedPrefHelper.getInstance(getActivity());
		tv_username.setText(softApplication.isLogin() ? sharedPrefHelper.getName() : "请登录");

		// The icon follows the stored flag; the click handler flips the flag, saves it, then
		// applies the matching theme through activity.
		isNightTheme = sharedPrefHelper.isNightTheme();
		switchTheme = (ImageView) mView.findViewById(R.id.iv_leftmenu_theme);
		if (isNightTheme)
		{
			switchTheme.setImageResource(R.drawable.img_leftmenu_daylight);
		}
		else
		{
			switchTheme.setImageResource(R.drawable.img_leftmenu_n);
		}

		if (softApplication.isLogin())
		{
			iv_login.setImageResource(R.drawable.img_leftmenu_login);
		}
		else
		{
			iv_login.setImageResource(R.drawable.img_leftmenu_logout);
		}

		switchTheme.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isNightTheme = !isNightTheme;
				sharedPrefHelper.setNightTheme(isNightTheme);
				if (isNightTheme)
				{
					switchTheme.setImageResource(R.drawable.img_leftmenu_daylight);
					activity.setNightTheme();
				}
				else
				{
					switchTheme.setImageResource(R.drawable.img_leftmenu_n);
					activity.setMyTheme();
				}

			}
		});

		iv_soft_update = (ImageView) mView.findViewById(R.id.iv_soft_update);

	}

	private void initValidata()
	{
		mView.getContext();

	}

	private void bindData()
	{
	}

	private void initListener()
	{

	}

	/**
	 * Restores the logged-out look; INVISIBLE keeps the balance views' layout space so refreshUI
	 * can show them again in place.
	 */
	public void resetUI()
	{
		iv_login.setImageResource(R.drawable.img_leftmenu_logout);
		tv_username.setText("未登录");
		iv_virtualCash.setVisibility(View.INVISIBLE);
		tv_virtualcash.setVisibility(View.INVISIBLE);

	}

	/**
	 * 更改登陆时候UI
	 */
	public void refreshUI()
	{
		// 更改虚拟币
		iv_login.setImageResource(R.drawable.img_leftmenu_login);
		// Name and balance come from shared preferences, so they must be saved before this is
		// called.
		tv_username.setText(sharedPrefHelper.getName());
		iv_virtualCash.setVisibility(View.VISIBLE);
		tv_virtualcash.setVisibility(View.VISIBLE);
		tv_virtualcash.setText("剩余虚拟币" + sharedPrefHelper.getVirtualCash() + "个");

	}

	/**
	 * Makes the version label a button with the update icon only when the application reports a
	 * newer version; otherwise the icon is hidden and the label made non-clickable.
	 */
	public void refreshVersionTV(final CheckInfoResponse checkInfoResponse)
	{
		if (softApplication.getAppVersionStatus())
		{
			iv_soft_update.setVisibility(View.VISIBLE);
			tv_softversion.setText("更新到" + sharedPrefHelper.getNewVersionName());
			tv_softversion.setClickable(true);
			tv_softversion.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A null response makes the tap do nothing.
					if (checkInfoResponse != null)
					{
						appUpgrade(checkInfoResponse);
					}
				}
			});
		}
		else
		{
			iv_soft_update.setVisibility(View.INVISIBLE);
			tv_softversion.setClickable(false);
		}
	}

	private void appUpgrade(CheckInfoResponse checkInfoResponse)
	{
		if (checkInfoResponse != null)
		{

			// The download address comes from this constant, not from the response; the response
			// only has to be non-null.
			String downLoadUrl = "http://updates.example/khd/client.apk";
			showUpgradDialog(checkInfoResponse.updateinfo, downLoadUrl);
		}
	}

	private void showUpgradDialog(String message, final String upgradeUrl)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("有新版本，您确定升级吗？")
				.setTitle("升级提示")
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// isAppUpgrading blocks a second download while one runs; the worker sets
						// it and downLoadNewApp clears it in its finally block.
						if (softApplication.isAppUpgrading)
						{
							Toast.makeText(getActivity(), "当前正在升级，您不需要重新下载！", Toast.LENGTH_SHORT).show();
						}
						else
						{
							// Posted on the UI thread before the worker starts, so PROGRESS_UPDATE
							// finds a contentView to write into.
							showDownLoadNotice();
							new Thread()
							{
								@Override
								public void run()
								{
									softApplication.isAppUpgrading = true;
									cancelDownload = false;
									if (upgradeUrl != null && upgradeUrl.length() > 0)
									{
										// The timestamp gives each attempt its own file:
										// Unionpay_, the current milliseconds, then .apk.
										String appName = "Unionpay_" + System.currentTimeMillis() + ".apk";
										downLoadNewApp(appName, upgradeUrl);
									}

								};
							}.start();
						}
						dialog.dismiss();
					}
				}).create();

		alertDialog.show();
	}

	private void showDownLoadNotice()
	{
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "示例通";
		notification.contentView = new RemoteViews(getActivity().getPackageName(),
				R.layout.app_upgrade_notice);
		notification.contentIntent = null;
		notificationManager.notify(0, notification);
	}

	private void downLoadNewApp(String appName, String downLoadUrl)
	{
		InputStream is = null;
		FileOutputStream fos = null;
		// Only the mounted state counts; any other state posts NO_SD_CARD and clears the upgrading
		// flag so the user can try again.
		boolean isSDCardExists = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (!isSDCardExists)
		{
			softApplication.isAppUpgrading = false;
			mHandler.sendEmptyMessage(NO_SD_CARD);
		}
		else
		{
			try
			{
				File downloadDicFile = new File(getFileCacheDirectory());
				if (!downloadDicFile.exists())
				{
					downloadDicFile.mkdirs();
				}
				URL url = new URL(downLoadUrl);
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				// Requests an uncompressed body so getContentLength matches the bytes actually
				// read and the percentage can reach 100.
				httpConnection.setRequestProperty("Accept-Encoding", "identity");
				is = httpConnection.getInputStream();

				// Kept as a double so the ratio below is not cut to zero by integer division.
				double fileSize = httpConnection.getContentLength();
				downloadAppFile = new File(getFileCacheDirectory() + "/" + appName);
				fos = new FileOutputStream(downloadAppFile);
				long notifUpdataPeriod = System.currentTimeMillis();
				byte[] buffer = new byte[1024];
				double hasDownLoadFileSize = 0;
				// 读完后才安装；中途取消时直接退出循环
				do
				{
					int len = is.read(buffer);
					if (len != -1)
					{
						fos.write(buffer, 0, len);
						hasDownLoadFileSize += len;

						// For example, 512000 of 2048000 bytes gives 0.25 times 100, which is 25.
						hadDownloadSize = (int) ((hasDownLoadFileSize / fileSize) * 100);

						// Sends at most one progress message per 500 ms, so the handler and
						// notification are not flooded.
						if ((System.currentTimeMillis() - notifUpdataPeriod) > 500)
						{
							mHandler.sendEmptyMessage(PROGRESS_UPDATE);
							notifUpdataPeriod = System.currentTimeMillis();
						}
					}
					else
					{
						// End of stream: PROGRESS_COMPLETE leads to the install on the handler,
						// and setting cancelDownload ends the loop.
						mHandler.sendEmptyMessage(PROGRESS_COMPLETE);
						cancelDownload = true;
						fos.flush();
					}
				}
				while (!cancelDownload);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A broken download ends like a finished one: the notice goes and the incomplete
				// file fails the signature check, so it is deleted and "升级失败" is shown.
				mHandler.sendEmptyMessage(PROGRESS_COMPLETE);
			}
			finally
			{
				// Cleared on every path, success or failure, so a later tap can start a new
				// download.
				softApplication.isAppUpgrading = false;
				try
				{
					if (is != null)
					{
						is.close();
					}
					if (fos != null)
					{
						fos.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取 安装包缓存文件夹的路径
	 */
	public static String getFileCacheDirectory()
	{
		// Returns the apk folder under external storage, or a fixed path when that directory is
		// null; it is static and reads no fragment state.
		String filePath = null;
		File dir = Environment.getExternalStorageDirectory();
		if (dir != null)
		{
			filePath = dir.getAbsolutePath() + "/Unionpay/apk";
		}
		else
		{
			filePath = "/mnt/sdcard";
		}
		return filePath;

	}

	private void installLoadedApkFile(File downloadedApkFile)
	{
		// Only an APK that passes isSignedLikeThisApp is opened; any other file is deleted, with a
		// failure toast if the fragment is still attached.
		if (!isSignedLikeThisApp(downloadedApkFile))
		{
			if (downloadedApkFile != null)
			{
				downloadedApkFile.delete();
			}
			if (getActivity() != null)
			{
				Toast.makeText(getActivity(), "升级失败", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		Intent installIntent = new Intent();
		// Needed because the installer is launched as a view intent on the package archive and may
		// start in its own task.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setAction(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(downloadedApkFile),
				"application/vnd.android.package-archive");
		startActivity(installIntent);
	}

	/**
	 * True only when the fragment is attached and the file exists, parses, carries at least one
	 * signature, and declares this app's package name. Its signature array must also equal the
	 * installed app's, element by element in the same order.
	 */
	private boolean isSignedLikeThisApp(File apkFile)
	{
		Context context = getActivity();
		if (context == null || apkFile == null || !apkFile.exists())
		{
			return false;
		}
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null)
			{
				return false;
			}
			if (!context.getPackageName().equals(archive.packageName))
			{
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
