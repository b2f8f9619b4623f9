/*
 * Base class that makes each Robolectric test start like a new process of the app, with its own
 * stub server. Before each test, setup clears the cached singleton instances by reflection, resets
 * static flags and login state, and points the application at a stub server on a free port. The
 * helpers launch activities and pump the main looper until asynchronous network answers arrive.
 * They also read view texts, log in through the real login screen, restart the server on filtered
 * seed data and post requests as another client.
 */
package com.brameria.unionpay;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.constant.Constants;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.login.activity.LoginActivity;
import com.brameria.unionpay.util.BPUtil;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import server.StubServer;

/**
 * Each test runs against its own stub server and starts like a new process of the app: the
 * application from the manifest, no singletons or login left over from an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Credentials of a seeded user; every seeded user in these tests logs in with PASSWORD.
	 */
	protected static final String USER = "13800138000";
	protected static final String PASSWORD = "abc123";
	/** The seeded user who subscribed to modules 1 and 2. */
	protected static final String SUBSCRIBER = "13700137000";

	/**
	 * serveOnlyColumn replaces this field with a new server, so subclasses should read it each
	 * time rather than keep a copy.
	 */
	protected StubServer server;
	protected SoftApplication app;

	@Before
	public void startServer() throws Exception {
		// Sets to null every field whose type is the class itself, so the next getInstance builds
		// a fresh object bound to this test's application. field.set with a null target works only
		// if each such field is static.
		for (Class<?> singleton : new Class<?>[] { AppDataBaseHelper.class, SharedPrefHelper.class, RequestMaker.class }) {
			for (Field field : singleton.getDeclaredFields()) {
				if (field.getType() == singleton) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// These statics live on the classes, so they are cleared here; sharing is set to fail
		// unless a test turns it on.
		SoftApplication.unDestroyActivityList.clear();
		Constants.FROM_PAGE = "";
		OnekeyShare.setShareSucceeds(false);
		app = (SoftApplication) RuntimeEnvironment.getApplication();
		app.setLoginStatus(false);
		app.setAppRunningStatus(false);
		// Port 0 lets the server take any free port; the real port is then written into the app's
		// server address.
		server = StubServer.start(0);
		app.getAppInfo().serverAddress = "http://127.0.0.1:" + server.port();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(app, type));
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup runs the activity through create, start and resume; idling then runs whatever
		// those steps posted to the main looper.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Runs the main looper until the condition holds (network answers arrive on it). */
	protected void waitFor(String what, BooleanSupplier condition) {
		// Ten-second deadline. Each round sleeps 10 ms so network threads can post their answers,
		// then idles the main looper to deliver them; when time runs out the assertion fails with
		// the description.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(10);
			idle();
		}
	}

	protected void waitForToast(String text) {
		// Matches only the latest toast, so an identical earlier toast satisfies it at once; tests
		// call ShadowToast.reset when that matters.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Logs the seeded user in through the login screen. */
	protected void logIn() {
		logIn(USER);
	}

	/**
	 * Uses the real login screen with the current captcha code, so the app stores its login state
	 * the same way a user would.
	 */
	protected void logIn(String user) {
		LoginActivity login = launch(LoginActivity.class);
		setText(login, R.id.et_username, user);
		setText(login, R.id.et_password, PASSWORD);
		setText(login, R.id.et_auth_code, BPUtil.getInstance().getCode());
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("登录成功");
	}

	/** All the texts a view tree shows, for "the screen shows" checks. */
	protected static String texts(View view) {
		// Walks the tree depth first and appends each TextView's text followed by a newline; a
		// grid with labels a, b, c gives "a\nb\nc\n". Buttons count too, since they are TextViews.
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Restarts the test's server on its seed data without the columns other than mid. */
	protected void serveOnlyColumn(int mid) throws Exception {
		// Drops every module line except the one for mid, and copies all other lines unchanged.
		// With mid 1, "module\t1\t..." is kept, while "module\t12\t..." is dropped because of the
		// trailing tab in the prefix. Then the server restarts on the copy and the app is pointed
		// at the new port.
		server.stop();
		Path data = Files.createTempFile("seed-data", ".tsv");
		data.toFile().deleteOnExit();
		Files.write(data, Files.readAllLines(Path.of("stubs/server/seed-data.tsv"), UTF_8).stream()
				.filter(line -> !line.startsWith("module\t") || line.startsWith("module\t" + mid + "\t")).toList(), UTF_8);
		server = StubServer.start(0, data);
		app.getAppInfo().serverAddress = "http://127.0.0.1:" + server.port();
	}

	/** A request from another client of the server (another phone). */
	protected void post(String opt, String form) throws Exception {
		// Posts the form body to the operation's .action path and requires HTTP 200; the app under
		// test is not involved.
		HttpURLConnection connection = (HttpURLConnection) new URL(app.getAppInfo().serverAddress + "/" + opt + ".action").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes(UTF_8));
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
	}
}
