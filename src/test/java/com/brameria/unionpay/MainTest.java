/*
 * Exercises the main screen against the stub server: the two column tabs and their article lists,
 * and paging by the footer row and by pull or bottom drags. It also covers recreation and the poll
 * thread, a server with one column, and the left menu's logout, coins, theme, version check and
 * exit dialog. The helpers read state back. list reaches a page's ListView through the
 * FragmentPagerAdapter, ids strips that list's header and footer rows, and pages collects the
 * pageNow of each recorded keyword request. Fetches finish off the main thread, so most checks
 * wait on these readings rather than asserting at once.
 */
package com.brameria.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.login.activity.LoginActivity;
import com.brameria.unionpay.mian.LeftMenuFragment;
import com.brameria.unionpay.mian.MainActivity;
import com.brameria.unionpay.stow.StowListActivity;
import com.brameria.unionpay.subscription.activity.AuthPage;
import com.brameria.unionpay.subscription.activity.SearchArticleActivity;
import com.brameria.unionpay.subscription.bean.PhoneArticle;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Jobs 2, 3, 11, 16, 17, 18, 25: the main screen, its article lists and its left menu. */
public class MainTest extends AppTestCase {

	/** Module 1's newest ten articles (page 1), then page 2. */
	private static final List<Integer> PAGE1 = List.of(15, 14, 17, 12, 11, 9, 8, 6, 5, 3);
	/**
	 * Page 1 plus the two articles that page 2 adds; page 3 adds none, so the list stays at these
	 * twelve.
	 */
	private static final List<Integer> PAGES12 = List.of(15, 14, 17, 12, 11, 9, 8, 6, 5, 3, 2, 1);

	@Test
	public void firstLaunchShowsBothColumns() {
		MainActivity main = launch(MainActivity.class);
		// The wait ends only when both fragments have views and rows, because list returns null
		// before a page's fragment has a view.
		waitFor("both columns' articles", () -> ids(main, 0).size() == 10 && ids(main, 1).size() == 5);
		assertEquals("nUser", server.received("v2PhoneQueryForPhoneModuleListByPage").get(0).get("username"));
		AppDataBaseHelper db = AppDataBaseHelper.getInstance(app);
		// The unfiltered call returns three module records, while the filtered one returns only
		// ids 1 and 2, the columns the two tabs show.
		assertEquals(3, db.getModuleRecodeList(db.getReadableDatabase(), false).size());
		assertEquals(List.of(1, 2), db.getModuleRecodeList(db.getReadableDatabase(), true).stream().map(c -> c.id).toList());
		TextView tab1 = (TextView) main.findViewById(R.id.main_textview1), tab2 = (TextView) main.findViewById(R.id.main_textview2);
		assertEquals("招标", tab1.getText().toString());
		assertEquals("政策", tab2.getText().toString());
		assertEquals(PAGE1, ids(main, 0));
		assertEquals(List.of(16, 13, 10, 7, 4), ids(main, 1));
		assertTrue(texts(list(main, 1)).contains("财政部就政府采购非招标采购方式管理办法征求意见"));
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// Tab clicks move the pager: the second label selects index 1 and the first brings it back
		// to 0.
		tab2.performClick();
		assertEquals(1, pager.getCurrentItem());
		tab1.performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	/** A first launch that can't reach the server must not crash, and the next launch fetches the columns. */
	@Test
	public void firstLaunchWithoutServerFetchesOnNextLaunch() {
		// The port is kept so that a new stub server can later start on the same address the app
		// already uses.
		int port = server.port();
		server.stop();
		MainActivity offline = launch(MainActivity.class);
		// The latest dialog closing marks the fetch as ended; the idle then lets the failure toast
		// be recorded before it is checked.
		waitFor("the failed fetch", () -> !ShadowDialog.getLatestDialog().isShowing());
		idle();
		assertTrue(ShadowToast.showedToast("网络异常，获取文章列表失败，请确认网络正常后重试"));
		assertFalse(offline.isFinishing());
		// The second launch runs against a server on the old port and must fetch and label the
		// columns, so the failed first launch must leave nothing that blocks it.
		server = StubServer.start(port);
		MainActivity main = launch(MainActivity.class);
		waitFor("the columns", () -> ids(main, 0).size() == 10);
		assertEquals("招标", text(main.getWindow().getDecorView(), R.id.main_textview1));
	}

	@Test
	public void pullRefreshesAndMoreAppendsPages() {
		MainActivity main = launch(MainActivity.class);
		waitFor("the first page", () -> ids(main, 0).size() == 10);
		ListView list = list(main, 0);
		// The adapter hands back the held header and footer views themselves, so their text can be
		// watched as loads start and end.
		TextView header = (TextView) list.getAdapter().getView(0, null, list);
		TextView more = (TextView) list.getAdapter().getView(list.getCount() - 1, null, list);
		more.performClick();
		// The footer reads 更多 again only once a load ends; waiting on both the count and that text
		// avoids reading the list mid-load.
		waitFor("page 2", () -> ids(main, 0).size() == 12 && "更多".equals(more.getText().toString()));
		assertEquals(PAGES12, ids(main, 0));
		more.performClick();
		// Page 3 adds no rows, so the wait is on the second recorded page request instead of the
		// count.
		waitFor("page 3", () -> pages().size() == 2 && "更多".equals(more.getText().toString()));
		assertEquals(PAGES12, ids(main, 0));
		more.performClick(); // page 3 was empty: asked for again
		waitFor("page 3 again", () -> pages().size() == 3 && "更多".equals(more.getText().toString()));

		// A downward drag from y 20 to 200 in 100 ms starts a refresh, and the header switches to
		// its refreshing text at once.
		drag(list, 20, 200, 100);
		assertEquals("正在刷新...", header.getText().toString());
		waitFor("page 1 again", () -> ids(main, 0).size() == 10 && "下拉刷新".equals(header.getText().toString()));
		assertEquals(PAGE1, ids(main, 0));
		// An upward drag from 300 to 0 in 10 ms reaches the bottom, and three seconds of looper
		// time let the bottom load begin.
		drag(list, 300, 0, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor("page 2 at the bottom", () -> ids(main, 0).size() == 12);
		assertEquals(PAGES12, ids(main, 0));
		// Trace of pageNow values: the footer clicks ask for 2, 3 and 3 again, the pull refresh
		// asks for 1 and the bottom load asks for 2. The very first page came from the module-list
		// request, which pages does not record.
		assertEquals(List.of("2", "3", "3", "1", "2"), pages());
	}

	/** The screen made anew (turned, or restored) shows its columns, and the old screen's poll thread ends. */
	@Test
	public void recreatedScreenKeepsItsColumnsAndEndsTheOldPoll() throws Exception {
		// A controller is used instead of launch so that the same activity can be recreated later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the first page", () -> ids(controller.get(), 0).size() == 10);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = controller.get().getComponentName();
		shadowOf(am).setTasks(List.of(task)); // in the foreground the poll never ends by itself
		// The poll thread is read by reflection from the private mThread field before recreation
		// replaces the activity.
		Field field = MainActivity.class.getDeclaredField("mThread");
		field.setAccessible(true);
		Thread poll = (Thread) field.get(controller.get());
		try {
			controller.recreate();
			// Within two seconds the old activity's poll must have stopped, even though the task
			// list still shows the app in front.
			poll.join(2000);
			assertFalse(poll.isAlive());
		} finally {
			// The task list is emptied in every case, so that the new activity's poll and the
			// polls of later tests can end.
			shadowOf(am).setTasks(List.of());
		}
		// The recreated activity's first fragment is found by the tag FragmentPagerAdapter gives
		// it: android:switcher, the pager id and position 0.
		Fragment shown = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		ListView list = (ListView) shown.getView().findViewById(R.id.lv_main_fragment_articles);
		// Twelve rows are the ten articles of page 1 plus the header and footer rows.
		waitFor("the first page again", () -> list.getCount() == 12);
	}

	/** A server with one column: the screens that label two tabs open, and the main screen's page asks for that column. */
	@Test
	public void oneColumnFromTheServer() throws Exception {
		// With only column 2 served, its label 政策 moves from the second tab to the first on every
		// screen that labels tabs.
		serveOnlyColumn(2);
		MainActivity first = launch(MainActivity.class);
		waitFor("the column", () -> ids(first, 0).size() == 5);
		assertEquals("政策", text(first.getWindow().getDecorView(), R.id.main_textview1));
		// A second launch checks the one-column case on a later start as well, not only on the
		// first fetch.
		MainActivity next = launch(MainActivity.class);
		waitFor("the column again", () -> ids(next, 0).size() == 5);
		assertEquals("政策", text(next.getWindow().getDecorView(), R.id.main_textview1));
		assertEquals("政策", text(launch(StowListActivity.class).getWindow().getDecorView(), R.id.stow_textview1));
		assertEquals("政策", text(launch(SearchArticleActivity.class).getWindow().getDecorView(), R.id.btn_search1));
	}

	@Test
	public void logOutFromLeftMenu() {
		// A subscriber's login stores the module 1 record once the columns load, and logging out
		// must remove that record.
		logIn(SUBSCRIBER);
		MainActivity main = launch(MainActivity.class);
		waitFor("the columns", () -> ids(main, 0).size() == 10);
		AppDataBaseHelper db = AppDataBaseHelper.getInstance(app);
		assertTrue(db.checkModuleRecord(db.getReadableDatabase(), "1"));
		View menu = main.findViewById(R.id.leftmenu_id);
		assertEquals(SUBSCRIBER, text(menu, R.id.tv_leftmenu_username));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_virtualcash).getVisibility());
		menu.findViewById(R.id.iv_login).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定退出登陆吗？", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog clears the stored name and coin count, the login state and the
		// module 1 record, and the menu switches to its logged-out look.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		SharedPrefHelper prefs = SharedPrefHelper.getInstance(app);
		assertEquals("", prefs.getName());
		assertEquals(0, prefs.getVirtualCash());
		assertFalse(app.isLogin());
		assertFalse(db.checkModuleRecord(db.getReadableDatabase(), "1"));
		assertEquals("未登录", text(menu, R.id.tv_leftmenu_username));
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.tv_virtualcash).getVisibility());
	}

	@Test
	public void virtualCoinsOnRestart() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View menu = controller.get().findViewById(R.id.leftmenu_id);
		menu.findViewById(R.id.iv_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The main screen is stopped while the login screen would be on top, logIn() logs the user
		// in meanwhile, and restart with resume brings the main screen back to fetch the coins.
		controller.pause().stop();
		logIn();
		controller.restart().resume();
		waitFor("the coins", () -> "剩余虚拟币2个".equals(text(menu, R.id.tv_virtualcash)));
		// The coin request carries the logged-in phone number, and the count of 2 is also stored
		// in the preferences.
		assertEquals(USER, server.received("v2PhoneGetUserCash").get(0).get("phoneNumber"));
		assertEquals(2, SharedPrefHelper.getInstance(app).getVirtualCash());
		assertEquals(USER, text(menu, R.id.tv_leftmenu_username));
		menu.findViewById(R.id.virtualcash_relativelayout).performClick();
		assertEquals(app.getString(R.string.virtualcash_introduction), ShadowToast.getTextOfLatestToast());
	}

	/** Also loginflag "2": the user logged in on another phone, so this one is logged out. */
	@Test
	public void versionCheckInForeground() throws Exception {
		// main screens of earlier tests poll too, with their own state: let their threads end first
		waitFor("earlier poll threads to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("MainActivity$LogThread")));
		logIn();
		MainActivity main = launch(MainActivity.class);
		// A login for USER sent straight to the server with another IMEI is what the next check
		// reads as a login elsewhere.
		post("v2PhoneUserLoginCheck", "phoneNumber=" + USER + "&password=" + PASSWORD + "&imei=860000000000001");
		ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = main.getComponentName();
		// With the main screen on top of the task list, the poll runs its version check.
		shadowOf(am).setTasks(List.of(task));
		View menu = main.findViewById(R.id.leftmenu_id);
		waitFor("the version check", () -> "更新到1.1".equals(text(menu, R.id.tv_softversion)));
		shadowOf(am).setTasks(List.of()); // the app's poll thread ends on an empty list (its get(0) throws)
		// The update icon shows, and the login from elsewhere has logged this phone out and
		// cleared its stored name.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_soft_update).getVisibility());
		assertEquals("您已在别处登陆，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("未登录", text(menu, R.id.tv_leftmenu_username));
		assertEquals("", SharedPrefHelper.getInstance(app).getName());
		menu.findViewById(R.id.tv_softversion).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本，您确定升级吗？", shadowOf(ask).getMessage().toString());
		// the host's part: a mounted card, and the outside download host reached through the proxy setting
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// one task at a time: the click's task posts the notice and starts the download, whose end removes it
			for (int i = 0; shadowOf(nm).getNotification(0) == null; i++) {
				// Twenty tasks is the limit before the test fails.
				assertTrue("timed out waiting for the progress notice", i < 20);
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			// The progress notice has id 0 and uses the app_upgrade_notice layout.
			assertEquals(R.layout.app_upgrade_notice, shadowOf(nm).getNotification(0).contentView.getLayoutId());
			waitForToast("升级失败"); // the build's resource apk is not signed like the app
		} finally {
			// The proxy properties are cleared even on failure, since system properties outlive
			// the test and would send later HTTP through the stub server.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// Exactly one download request was made, the notice was removed when the download ended
		// and the downloaded file was deleted from the cache directory.
		assertEquals(1, server.received("client.apk").size());
		assertEquals(null, shadowOf(nm).getNotification(0));
		assertEquals(0, new File(LeftMenuFragment.getFileCacheDirectory()).list().length);
	}

	@Test
	public void nightAndDayTheme() {
		MainActivity main = launch(MainActivity.class);
		View theme = main.findViewById(R.id.iv_leftmenu_theme);
		theme.performClick();
		assertTrue(SharedPrefHelper.getInstance(app).isNightTheme());
		// The night theme dims each window to 0.04 brightness, including screens opened after the
		// switch. The day theme restores -1, the window's default of no override.
		assertEquals(0.04f, main.getWindow().getAttributes().screenBrightness, 0);
		assertEquals(0.04f, launch(LoginActivity.class).getWindow().getAttributes().screenBrightness, 0);
		assertEquals(0.04f, launch(AuthPage.class).getWindow().getAttributes().screenBrightness, 0);
		assertEquals(0.04f, launch(MainActivity.class).getWindow().getAttributes().screenBrightness, 0);
		theme.performClick();
		assertFalse(SharedPrefHelper.getInstance(app).isNightTheme());
		assertEquals(-1f, main.getWindow().getAttributes().screenBrightness, 0);
		assertEquals(-1f, launch(LoginActivity.class).getWindow().getAttributes().screenBrightness, 0);
	}

	/** OK would call SoftApplication.quit(), whose System.exit would end the test JVM: the test stops at the dialog. */
	@Test
	public void backAsksBeforeExitUnlessMenuOpen() {
		MainActivity main = launch(MainActivity.class);
		// btn_main_left opens the sliding menu, and the first back press must only close it, with
		// no dialog, so the latest dialog stays the same instance.
		main.findViewById(R.id.btn_main_left).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		pressBack(main);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		pressBack(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您确定退出吗？", shadowOf(dialog).getMessage().toString());
		assertFalse(main.isFinishing());
	}

	private static void pressBack(MainActivity main) {
		// A down and an up event together make one back press, and the idle lets the menu or
		// dialog change finish.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** A finger on the list from fromY to toY in the given time, then lifted. */
	private static void drag(View view, int fromY, int toY, int millis) {
		long t = SystemClock.uptimeMillis();
		// All three events share a start time, and the move and the up are stamped millis later,
		// so the list sees the drag's speed; x stays at 100 throughout.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** The pageNow of every page request. */
	private List<String> pages() {
		// The recorded requests come in arrival order, and only pageNow is kept from each
		// parameter map.
		return server.received("v2PhoneQueryArticleByKeyWord").stream().map(p -> p.get("pageNow")).toList();
	}

	private static ListView list(MainActivity main, int page) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// Null means the page does not exist, for example page 1 on a one-column server, or that
		// its fragment has no view yet.
		if (pager.getAdapter().getCount() <= page) {
			return null;
		}
		View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		return view == null ? null : (ListView) view.findViewById(R.id.lv_main_fragment_articles);
	}

	/** The ids of the articles a page's list shows, between its header and footer rows. */
	private static List<Integer> ids(MainActivity main, int page) {
		ListView list = list(main, page);
		List<Integer> ids = new ArrayList<>();
		// Positions 1 to count-2 hold the articles: with 12 rows, positions 1 to 10 hold the ten.
		// A null list gives an empty list, so waits keep polling.
		for (int i = 1; list != null && i < list.getCount() - 1; i++) {
			ids.add(((PhoneArticle) list.getItemAtPosition(i)).id);
		}
		return ids;
	}
}
