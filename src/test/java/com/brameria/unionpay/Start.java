package com.brameria.unionpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动示例（不属于测试集）：Robolectric 充当 Android 宿主，先创建应用，启动清单中的启动界面，
 * 等过闪屏，沿着界面跳转打印每个界面显示的文字；引导页上只走它唯一的出路 btn_next。
 * 运行前先启动 stubs/server 的服务端（见 README）。
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private static final PrintStream OUT = System.out;

	@Test
	public void start() throws Exception {
		// 应用自己的日志和宿主的警告不打印，只打印界面
		PrintStream quiet = new PrintStream(OutputStream.nullOutputStream());
		System.setOut(quiet);
		System.setErr(quiet);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// 应用在前台：宿主把它的任务报告为当前运行的任务
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = intent.getComponent();
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
			while (intent != null) {
				Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				settle(1500);
				show(activity);
				if (activity.getClass().getSimpleName().equals("AnimationActivity")) {
					ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_anim);
					for (int page = 1; page < pager.getAdapter().getCount(); page++) {
						pager.setCurrentItem(page, false);
						settle(0);
						show(activity);
					}
					activity.findViewById(R.id.btn_next).performClick();
				}
				intent = shadowOf(app).getNextStartedActivity();
			}
		} finally {
			System.setOut(OUT);
		}
	}

	// 让主线程处理消息，直到过了给定的毫秒数
	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private static void show(Activity activity) {
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		OUT.println("== " + activity.getClass().getSimpleName() + sb);
	}

	private static void texts(View view, StringBuilder sb) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("\n   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
