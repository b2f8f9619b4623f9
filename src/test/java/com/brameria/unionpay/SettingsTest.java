/*
 * Covers the settings screen and the pages it reaches: the stored font size applied to the article
 * WebView, the rows that open other screens and cache clearing. It also covers the share
 * authorisation list, the feedback checks and sending, and the WebView pages whose loaded urls
 * must carry the device and the user. articleTextSize opens an article screen for a fixed article
 * and reads its WebView's text size, so each size change is checked where it is used. loaded reads
 * the last url a WebView was asked to load.
 */
package com.brameria.unionpay;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.brameria.unionpay.about.activity.AboutActivity;
import com.brameria.unionpay.about.activity.TaobaoActivity;
import com.brameria.unionpay.custom.activity.CustomActivity;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.setting.activity.FeedBackActivity;
import com.brameria.unionpay.setting.activity.HelpActivity;
import com.brameria.unionpay.setting.activity.SettingActivity;
import com.brameria.unionpay.subscription.activity.ArticleActivity;
import com.brameria.unionpay.subscription.activity.AuthPage;
import com.brameria.unionpay.subscription.bean.PhoneArticle;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19, 20, 21, 22: settings, share-account authorisation, feedback, help/about/custom/shop pages. */
public class SettingsTest extends AppTestCase {

	private TextSize articleTextSize() {
		// Each call launches a new article screen, so the size read is the one stored when that
		// screen opens.
		Intent intent = new Intent(app, ArticleActivity.class).putExtra("article",
				new PhoneArticle(1, 1, "t", "c", "2013-01-08 09:30:00.0", 128, false));
		return ((WebView) launch(ArticleActivity.class, intent).findViewById(R.id.wv_article)).getSettings().getTextSize();
	}

	private static String loaded(Activity a, int webView) {
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	private String base() {
		return app.getAppInfo().serverAddress;
	}

	@Test
	public void settingsStoreFontSizeOpenTheirPagesAndClearTheCache() throws Exception {
		// a size stored by an earlier run is used before the settings screen opens in this process
		SharedPrefHelper.getInstance(app).setFontSize(SettingActivity.SMALL);
		// SMALL maps to TextSize.SMALLER, and LARGE maps to LARGER.
		assertEquals(TextSize.SMALLER, articleTextSize());
		SettingActivity settings = launch(SettingActivity.class);
		assertTrue(((RadioButton) settings.findViewById(R.id.setting_fontsize_small)).isChecked());
		settings.findViewById(R.id.setting_fontsize_big).performClick();
		assertEquals(SettingActivity.LARGE, SharedPrefHelper.getInstance(app).getFontSize());
		assertEquals(TextSize.LARGER, articleTextSize());

		Map<Integer, Class<?>> rows = Map.of(R.id.rl_weibo_auth, AuthPage.class, R.id.rl_help, HelpActivity.class,
				R.id.rl_about, AboutActivity.class);
		// Each row's click must start its own screen, and the map's order does not matter because
		// every click checks the next started intent.
		for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
			settings.findViewById(row.getKey()).performClick();
			assertEquals(row.getValue().getName(), nextStarted().getComponent().getClassName());
		}

		// A WebView cache folder holding a page, plus a loose file at the top of the cache
		// directory; clearing must empty the directory, folder included.
		File pages = new File(app.getCacheDir(), "webviewCache");
		pages.mkdirs();
		assertTrue(new File(pages, "page1").createNewFile() && new File(app.getCacheDir(), "img1").createNewFile());
		settings.findViewById(R.id.rl_clearcache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, app.getCacheDir().list().length);
	}

	@Test
	public void authPageListsPlatformsThatStayUnauthorised() {
		ListView list = (ListView) launch(AuthPage.class).findViewById(R.id.lv_auth);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		StringBuilder shown = new StringBuilder();
		ListAdapter items = list.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			shown.append(items.getItem(i)).append(';');
		}
		// After a click on the first row, every entry must still read as not authorised; each item
		// is the platform name, two spaces, then the status.
		assertEquals("SinaWeibo  未授权;TencentWeibo  未授权;QZone  未授权;", shown.toString());
	}

	@Test
	public void feedbackCountsCharactersAndIsSent() {
		logIn();
		FeedBackActivity feedback = launch(FeedBackActivity.class);
		setText(feedback, R.id.et_comment, "希望增加更多栏目");
		// The counter measures against 140 characters: the eight typed characters leave 132.
		assertEquals("还可输入132字", text(feedback.getWindow().getDecorView(), R.id.comment_text_length));
		feedback.findViewById(R.id.btn_comment).performClick();
		waitForToast("反馈成功");
		// A successful send closes the screen and posts the user name and the text.
		assertTrue(feedback.isFinishing());
		Map<String, String> sent = server.received("v2PhoneReviewClientByUser").get(0);
		assertEquals(USER, sent.get("username"));
		assertEquals("希望增加更多栏目", sent.get("content"));
	}

	@Test
	public void feedbackRefusesEmptyRudeAndTooLongText() {
		FeedBackActivity feedback = launch(FeedBackActivity.class);
		// Empty text is refused first, then text with a blocked word, before any request is made.
		feedback.findViewById(R.id.btn_comment).performClick();
		assertEquals("请输入要反馈的内容", ShadowToast.getTextOfLatestToast());
		setText(feedback, R.id.et_comment, "你们是sb");
		feedback.findViewById(R.id.btn_comment).performClick();
		assertEquals("请文明用语", ShadowToast.getTextOfLatestToast());
		// 141 characters is one over, so the counter reports the excess, sending is refused and
		// the server never sees a request.
		setText(feedback, R.id.et_comment, "好".repeat(141));
		assertEquals("您已超出1字", text(feedback.getWindow().getDecorView(), R.id.comment_text_length));
		feedback.findViewById(R.id.btn_comment).performClick();
		assertEquals("您输入的内容已超出140字", ShadowToast.getTextOfLatestToast());
		assertTrue(server.received("v2PhoneReviewClientByUser").isEmpty());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void helpAboutCustomAndShopPagesLoadTheirAddresses() throws Exception {
		// The device is started with AccountTest.IMEI, which the page urls must carry.
		AccountTest.startOnDeviceWithImei(app, server);
		logIn();
		for (Object[] page : new Object[][] { { HelpActivity.class, R.id.help_webview, "/v2PhoneHelp" },
				{ AboutActivity.class, R.id.about_webview, "/v2PhoneAboutUs" } }) {
			Uri url = Uri.parse(loaded(launch((Class<? extends Activity>) page[0]), (Integer) page[1]));
			// Each url is the server base, the page path and .action, with imei and user_name as
			// query parameters.
			assertEquals(base() + page[2] + ".action", url.buildUpon().clearQuery().toString());
			assertEquals(AccountTest.IMEI, url.getQueryParameter("imei"));
			assertEquals(USER, url.getQueryParameter("user_name"));
		}

		// Robolectric runs no page: the test reads the about page's tel: link and hands it to the app's WebViewClient
		AboutActivity about = launch(AboutActivity.class);
		WebView web = (WebView) about.findViewById(R.id.about_webview);
		// Fetches the served page as UTF-8 and takes its first tel: href.
		String html = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), UTF_8);
		Matcher tel = Pattern.compile("href=\"(tel:[^\"]+)\"").matcher(html);
		assertTrue(tel.find());
		// The client must claim the tel: link and start a dial intent that carries it unchanged.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tel.group(1)));
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(tel.group(1), dial.getDataString());

		// The shop page loads a fixed address, while the custom page's address is built on the
		// server base.
		assertEquals("http://shop.store.example", loaded(launch(TaobaoActivity.class), R.id.wv_taobao));
		assertEquals(base() + "/v2PhonePrivateBase.action", loaded(launch(CustomActivity.class), R.id.wv_custom));
	}
}
