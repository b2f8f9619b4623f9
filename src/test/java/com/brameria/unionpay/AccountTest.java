/*
 * Drives the login, registration and password-recovery screens under Robolectric against the stub
 * server that AppTestCase starts for each test. It checks the order of the client-side field
 * checks, the captcha and how server answers become toasts, stored login state and module
 * subscription marks. Each step fills fields by id through submit and clicks the screen's button.
 * Client-side refusals are read from the latest toast at once, while answers that need the server
 * are polled with waitForToast. Requests that reached the server are inspected through
 * StubServer.received, keyed by operation name.
 */
package com.brameria.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.login.activity.GetBackPasswordActivity;
import com.brameria.unionpay.login.activity.LoginActivity;
import com.brameria.unionpay.mian.MainActivity;
import com.brameria.unionpay.regist.activity.RegistActivity;
import com.brameria.unionpay.util.BPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Jobs 10, 12, 13: log in, register, recover password; their field checks, captcha and server refusals. */
public class AccountTest extends AppTestCase {

	/**
	 * Fixed device id given to the telephony shadow; the registration test compares it with the
	 * imei parameter the server received.
	 */
	static final String IMEI = "861234567890123";

	/** The process starts on a device with an IMEI (the app reads it once, in SoftApplication.onCreate). */
	static void startOnDeviceWithImei(SoftApplication app, StubServer server) {
		// The id must be set before onCreate, because the app reads it only there; setting it
		// later would leave registration without it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		app.onCreate();
		// Reassigned after onCreate so that requests still go to this test's stub server port.
		app.getAppInfo().serverAddress = "http://127.0.0.1:" + server.port();
	}

	/**
	 * The bitmap currently drawn in the captcha view; refusal tests compare references with
	 * assertNotSame to show a wrong code redraws it.
	 */
	private static Bitmap captcha(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.verification)).getDrawable()).getBitmap();
	}

	/** Fills the named fields (id, text, id, text...), then clicks. */
	private static void submit(Activity a, int button, Object... fields) {
		// fields alternates view id and text, so it must have an even length. Fields not named
		// keep the text an earlier submit left, which lets the refusal tests add one field per
		// step.
		for (int i = 0; i < fields.length; i += 2) {
			setText(a, (Integer) fields[i], (String) fields[i + 1]);
		}
		a.findViewById(button).performClick();
	}

	/**
	 * Reads only the latest toast, so it suits checks the screen makes synchronously on the click,
	 * before any network answer.
	 */
	private static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clicks a link on a fresh login screen, checks which activity the recorded intent targets,
	 * then launches that activity with the same intent so its extras carry over.
	 */
	private Activity openFromLogin(int id, Class<? extends Activity> expected) {
		launch(LoginActivity.class).findViewById(id).performClick();
		Intent next = nextStarted();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return launch(expected, next);
	}

	/**
	 * The module table is awaited until it holds three rows, so the login answer has rows to mark.
	 * Clicking radiobtn_rl turns on remembering: the relaunched screen then has radiobtn_remmeber
	 * checked and both fields filled.
	 */
	@Test
	public void logInStoresNameMarksSubscriptionsClosesAndIsRemembered() {
		launch(MainActivity.class);
		AppDataBaseHelper dbHelper = AppDataBaseHelper.getInstance(app);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		waitFor("the module list", () -> dbHelper.getModuleRecodeList(db, false).size() == 3);

		LoginActivity login = launch(LoginActivity.class);
		// The captcha is drawn 120 pixels wide.
		assertEquals(120, captcha(login).getWidth());
		login.findViewById(R.id.radiobtn_rl).performClick();
		submit(login, R.id.btn_login, R.id.et_username, SUBSCRIBER, R.id.et_password, PASSWORD, R.id.et_auth_code,
				BPUtil.getInstance().getCode());
		waitForToast("登录成功");
		assertTrue(login.isFinishing());
		assertEquals(SUBSCRIBER, SharedPrefHelper.getInstance(app).getName());
		assertTrue(app.isLogin());
		// The password reaches the server exactly as typed.
		assertEquals(PASSWORD, server.received("v2PhoneUserLoginCheck").get(0).get("password"));
		// phone_module "1,2" marks both columns bought, the others stay unbought
		assertTrue(dbHelper.checkModuleRecord(db, "1") && dbHelper.checkModuleRecord(db, "2"));
		assertFalse(dbHelper.checkModuleRecord(db, "3"));

		LoginActivity again = launch(LoginActivity.class);
		assertTrue(((RadioButton) again.findViewById(R.id.radiobtn_remmeber)).isChecked());
		assertEquals(SUBSCRIBER, text(again.getWindow().getDecorView(), R.id.et_username));
		assertEquals(PASSWORD, text(again.getWindow().getDecorView(), R.id.et_password));
		// a user with no subscriptions (phone_module "no") clears the marks
		ShadowToast.reset();
		// Only the username and code are refilled; the password comes from the field the remember
		// option prefilled.
		submit(again, R.id.btn_login, R.id.et_username, USER, R.id.et_auth_code, BPUtil.getInstance().getCode());
		waitForToast("登录成功");
		assertFalse(dbHelper.checkModuleRecord(db, "1"));
	}

	/**
	 * Each submit adds one field, so each click trips the next check in order, from empty username
	 * to a wrong captcha.
	 */
	@Test
	public void loginChecksFieldsAndCaptchaAndReportsServerRefusals() {
		LoginActivity login = launch(LoginActivity.class);
		submit(login, R.id.btn_login);
		assertToast("用户名不能为空");
		submit(login, R.id.btn_login, R.id.et_username, USER);
		assertToast("密码不能为空");
		// A two-character password is refused by the format check before the captcha is looked at.
		submit(login, R.id.btn_login, R.id.et_password, "ab");
		assertToast("密码不合法");
		submit(login, R.id.btn_login, R.id.et_password, PASSWORD);
		assertToast("请输入验证码");
		Bitmap drawn = captcha(login);
		// Appending a character makes the code wrong; the refusal redraws the captcha and sends no
		// login request.
		submit(login, R.id.btn_login, R.id.et_auth_code, BPUtil.getInstance().getCode() + "x");
		assertToast("验证码错误，请重新输入");
		assertNotSame(drawn, captcha(login));
		assertTrue(server.received("v2PhoneUserLoginCheck").isEmpty());

		// The code is read again because the refused attempt redrew the captcha.
		submit(login, R.id.btn_login, R.id.et_username, "13900000000", R.id.et_auth_code, BPUtil.getInstance().getCode());
		waitForToast("用户名错误");
		// The code field keeps the value from the previous submit, yet the server is reached and
		// answers with the password refusal.
		submit(login, R.id.btn_login, R.id.et_username, USER, R.id.et_password, "abc999");
		waitForToast("密码错误");
		// After server refusals the screen stays open and the stored name stays empty.
		assertFalse(login.isFinishing());
		assertEquals("", SharedPrefHelper.getInstance(app).getName());
	}

	/**
	 * The first registration on a device logs in and opens the main screen; a second one from the
	 * same device id is refused by the server.
	 */
	@Test
	public void registerLogsInOpensMainAndRefusesASecondUserOnTheDevice() {
		// Gives the device an IMEI so that the registration request carries the imei parameter.
		startOnDeviceWithImei(app, server);
		Activity regist = openFromLogin(R.id.btn_regist, RegistActivity.class);
		submit(regist, R.id.btn_regist, R.id.et_phone_number, "13912345678", R.id.et_password, "pass123", R.id.et_email,
				"new@example.com", R.id.et_auth_code, BPUtil.getInstance().getCode());
		waitForToast("注册成功");
		assertEquals(IMEI, server.received("v2PhoneUserRegister").get(0).get("imei"));
		// Idling after the toast lets the posted start of the main screen run before the next
		// intent is read.
		idle();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(regist.isFinishing());
		assertEquals("13912345678", SharedPrefHelper.getInstance(app).getName());
		assertTrue(app.isLogin());

		// Same device, different phone number: the server refuses, and the screen stays open.
		Activity second = launch(RegistActivity.class);
		submit(second, R.id.btn_regist, R.id.et_phone_number, "13987654321", R.id.et_password, "pass123", R.id.et_email,
				"other@example.com", R.id.et_auth_code, BPUtil.getInstance().getCode());
		waitForToast("该手机已经绑定过用户,一台手机只允许注册一次");
		assertFalse(second.isFinishing());
	}

	/**
	 * Checks run in order: phone, phone format, password, password format, email, email format,
	 * captcha. Only a correct captcha lets the request go out.
	 */
	@Test
	public void registerChecksFieldsInOrderAndRefusesATakenPhone() {
		RegistActivity regist = launch(RegistActivity.class);
		submit(regist, R.id.btn_regist);
		assertToast("请输入手机号");
		submit(regist, R.id.btn_regist, R.id.et_phone_number, "12345");
		assertToast("请输入正确的手机号");
		submit(regist, R.id.btn_regist, R.id.et_phone_number, USER);
		assertToast("请输入密码");
		submit(regist, R.id.btn_regist, R.id.et_password, "ab");
		assertToast("密码格式不合法");
		submit(regist, R.id.btn_regist, R.id.et_password, PASSWORD);
		assertToast("请输入邮箱");
		submit(regist, R.id.btn_regist, R.id.et_email, "test.example.com");
		assertToast("邮箱格式不合法，请重新输入");
		submit(regist, R.id.btn_regist, R.id.et_email, "test@example.com");
		assertToast("请输入验证码");
		Bitmap drawn = captcha(regist);
		submit(regist, R.id.btn_regist, R.id.et_auth_code, BPUtil.getInstance().getCode() + "x");
		assertToast("验证码错误，请重新输入");
		assertNotSame(drawn, captcha(regist));
		assertTrue(server.received("v2PhoneUserRegister").isEmpty());

		// USER is already seeded on the server, so registration is refused; after idling, the
		// phone field has been cleared and nobody is logged in.
		submit(regist, R.id.btn_regist, R.id.et_auth_code, BPUtil.getInstance().getCode());
		waitForToast("该手机号码已经注册");
		idle();
		assertEquals("", text(regist.getWindow().getDecorView(), R.id.et_phone_number));
		assertFalse(regist.isFinishing());
		assertFalse(app.isLogin());
	}

	@Test
	public void recoverPasswordSendsTheMail() {
		// Reaches the recovery screen through its link on the login screen, then checks that the
		// email typed is the one sent to the server.
		Activity getBack = openFromLogin(R.id.tv_getback_password, GetBackPasswordActivity.class);
		submit(getBack, R.id.btn_getback_password, R.id.et_username, USER, R.id.et_email, "test@example.com",
				R.id.et_auth_code, BPUtil.getInstance().getCode());
		waitForToast("发送成功");
		assertEquals("test@example.com", server.received("v2PhoneLookUserName").get(0).get("useremail"));
	}

	@Test
	public void recoverPasswordChecksFieldsAndReportsServerRefusals() {
		// The empty username, email, email format and captcha checks come first; after that the
		// server refuses first a mismatched email, then an unknown user.
		GetBackPasswordActivity getBack = launch(GetBackPasswordActivity.class);
		submit(getBack, R.id.btn_getback_password);
		assertToast("用户名不能为空");
		submit(getBack, R.id.btn_getback_password, R.id.et_username, USER);
		assertToast("请输入邮箱");
		submit(getBack, R.id.btn_getback_password, R.id.et_email, "test@");
		assertToast("邮箱格式不合法，请重新输入");
		submit(getBack, R.id.btn_getback_password, R.id.et_email, "other@example.com");
		assertToast("请输入验证码");
		Bitmap drawn = captcha(getBack);
		submit(getBack, R.id.btn_getback_password, R.id.et_auth_code, BPUtil.getInstance().getCode() + "x");
		assertToast("验证码错误，请重新输入");
		assertNotSame(drawn, captcha(getBack));
		assertTrue(server.received("v2PhoneLookUserName").isEmpty());

		submit(getBack, R.id.btn_getback_password, R.id.et_email, "other@example.com", R.id.et_auth_code,
				BPUtil.getInstance().getCode());
		waitForToast("邮箱不匹配");
		// Only the username changes; the email and code from the previous submit stay in their
		// fields.
		submit(getBack, R.id.btn_getback_password, R.id.et_username, "13900000000");
		waitForToast("用户不存在");
	}
}
