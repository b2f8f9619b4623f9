/*
 * Covers opening articles from the main list under the server's read rule, the article page,
 * commenting from three screens, the comment list and sharing. The tests use the stub server, the
 * shadowed network and clipboard, and a switch in the OnekeyShare stub. The tap helper clicks a
 * list row and waits until the read rule either starts the article screen or shows a toast.
 * comment types refused texts and then an accepted one into any comment form. last reads the
 * parameters of the latest request of an operation, keeping only the ones these tests compare.
 */
package com.brameria.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.unionpay.login.activity.LoginActivity;
import com.brameria.unionpay.mian.MainActivity;
import com.brameria.unionpay.subscription.activity.ArticleActivity;
import com.brameria.unionpay.subscription.activity.CommentActivity;
import com.brameria.unionpay.subscription.activity.DiscussListActivity;
import com.brameria.unionpay.subscription.bean.PhoneArticle;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** Jobs 4, 5, 6, 7, 9: open an article under the read rule, read it, comment, read comments, share. */
public class ArticleTest extends AppTestCase {

	/**
	 * Operation names as the server records them; OVER_FREE is the refusal shown once the free
	 * reads and the coins are used up.
	 */
	private static final String FLAG = "v2PhoneQueryArticleFlag", COMMENT = "v2PhoneUserCommentArticle";
	private static final String OVER_FREE = "今日该栏目您已免费阅读超过3篇,目前你的虚拟币不足,不能继续阅读，如果您需要阅读请先购买该栏目";

	/**
	 * A guest can still open an article, with a not-logged-in toast; the flag request names the
	 * guest as "nUser".
	 */
	@Test
	public void guestOpensArticleFromMainList() {
		ListView list = mainList();
		PhoneArticle opened = article(tap(list, 1));
		assertEquals("您还未登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(15, opened.id);
		assertEquals("辽宁省大连市公共自行车系统建设项目招标", opened.title);
		assertEquals(Map.of("mid", "1", "id", "15", "username", "nUser"), last(FLAG));
	}

	@Test
	public void readRuleGivesFreeReadsThenCoinsThenRefuses() throws Exception {
		logIn();
		ListView list = mainList();
		for (int position = 1; position <= 3; position++) {
			assertEquals(((PhoneArticle) list.getItemAtPosition(position)).id, article(tap(list, position)).id);
			assertNull(ShadowToast.getTextOfLatestToast());
		}
		article(tap(list, 4));
		assertEquals("今日该栏目您已免费阅读超过3篇,继续阅读将扣除虚拟币", ShadowToast.getTextOfLatestToast());
		article(tap(list, 5));
		assertNull("the coin warning shows once per column", ShadowToast.getTextOfLatestToast());
		assertNull(tap(list, 6));
		assertEquals(OVER_FREE, ShadowToast.getTextOfLatestToast());
		assertEquals(USER, last(FLAG).get("username"));

		post("v2PhoneUserLoginCheck", "phoneNumber=" + USER + "&password=" + PASSWORD + "&imei=860000000000002");
		assertNull(tap(list, 1));
		assertEquals("您已在别处登陆，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isLogin());
	}

	@Test
	public void guestIsRefusedAfterThreeFreeReads() {
		ListView list = mainList();
		for (int position = 1; position <= 3; position++) {
			article(tap(list, position));
		}
		assertNull(tap(list, 4));
		assertEquals(OVER_FREE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void articleLoadsServerPageAndCommentCount() throws Exception {
		post(COMMENT, "username=" + USER + "&aid=5&mid=1&content=ok");
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("860000000000001");
		ArticleActivity article = launch(ArticleActivity.class, articleIntent());
		WebView page = (WebView) article.findViewById(R.id.wv_article);
		assertEquals(app.getAppInfo().serverAddress + "/v2PhoneQueryGrabArticle.action?id=5&imei=860000000000001",
				shadowOf(page).getLastLoadedUrl());
		waitFor("the comment count", () -> "1".equals(text(article.getWindow().getDecorView(), R.id.tv_comment_count)));

		// opened offline, the page is not set up; back online, the count still shows on resume
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Clearing the active network before setup makes the activity open offline; the network is
		// restored before pause and resume so that the resume fetch reaches the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<ArticleActivity> offline = Robolectric.buildActivity(ArticleActivity.class, articleIntent()).setup();
		shadowOf(cm).setActiveNetworkInfo(online);
		offline.pause().resume();
		waitFor("the count after resume", () -> "1".equals(text(offline.get().getWindow().getDecorView(), R.id.tv_comment_count)));
	}

	@Test
	public void commentFromArticle() {
		// A guest tap starts the login screen. After logIn, the same article screen takes the
		// login for the next tap. A second comment on the same article is refused by the server.
		ArticleActivity article = launch(ArticleActivity.class, articleIntent());
		article.findViewById(R.id.iv_article_comment).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		logIn();
		article.findViewById(R.id.iv_article_comment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		comment(dialog.findViewById(R.id.et_comment), dialog.findViewById(R.id.btn_comment), "评论成功", true);
		assertEquals(Map.of("username", USER, "aid", "5", "mid", "1", "content", "招标信息很及时"), last(COMMENT));
		assertFalse(dialog.isShowing());
		assertEquals("1", text(article.getWindow().getDecorView(), R.id.tv_comment_count));

		article.findViewById(R.id.iv_article_comment).performClick();
		dialog = ShadowDialog.getLatestDialog();
		comment(dialog.findViewById(R.id.et_comment), dialog.findViewById(R.id.btn_comment), "您已经对此文章发表了评论，非常感谢您的支持", true);
	}

	@Test
	public void commentFromCommentList() {
		// The list starts empty with its no-comments toast; after a comment is sent, the list
		// reloads to one row showing the new text.
		DiscussListActivity discuss = launch(DiscussListActivity.class, commentIntent(DiscussListActivity.class));
		waitForToast("当前文章没有任何评论");
		discuss.findViewById(R.id.tv_comment).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		logIn();
		discuss.findViewById(R.id.tv_comment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		comment(dialog.findViewById(R.id.et_comment), dialog.findViewById(R.id.btn_comment), "评论成功", true);
		assertFalse(dialog.isShowing());
		ListView comments = (ListView) discuss.findViewById(R.id.lv_comment);
		waitFor("the list to reload", () -> comments.getCount() == 1);
		assertTrue(texts(comments.getAdapter().getView(0, null, comments)).contains("招标信息很及时"));
	}

	@Test
	public void commentScreen() {
		CommentActivity screen = launch(CommentActivity.class, commentIntent(CommentActivity.class));
		setText(screen, R.id.et_comment, "招标信息很及时");
		screen.findViewById(R.id.btn_comment).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		logIn();
		// the screen reads the user when it opens; it has no length limit of its own, and shows none
		screen = launch(CommentActivity.class, commentIntent(CommentActivity.class));
		assertFalse(texts(screen.getWindow().getDecorView()).contains("140"));
		assertNull(((TextView) screen.findViewById(R.id.et_comment)).getHint());
		comment(screen.findViewById(R.id.et_comment), screen.findViewById(R.id.btn_comment), "评论成功", false);
		assertTrue(screen.isFinishing());

		screen = launch(CommentActivity.class, commentIntent(CommentActivity.class));
		comment(screen.findViewById(R.id.et_comment), screen.findViewById(R.id.btn_comment), "您已经对此文章发表了评论，非常感谢您的支持", false);
	}

	@Test
	public void commentListShowsServerComments() throws Exception {
		// The content is URL-encoded because the form body is posted raw.
		post(COMMENT, "username=" + USER + "&aid=5&mid=1&content=" + URLEncoder.encode("工期写得很清楚", "UTF-8"));
		DiscussListActivity discuss = launch(DiscussListActivity.class, commentIntent(DiscussListActivity.class));
		ListView comments = (ListView) discuss.findViewById(R.id.lv_comment);
		waitFor("the comments", () -> comments.getCount() == 1);
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals(USER, text(row, R.id.tv_username));
		assertEquals("工期写得很清楚", text(row, R.id.tv_content));
		assertTrue(text(row, R.id.tv_updatetime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// Article 6 has no comments, so the list shows the no-comments toast.
		launch(DiscussListActivity.class, new Intent(app, DiscussListActivity.class).putExtra("aid", 6).putExtra("mid", "1"));
		waitForToast("当前文章没有任何评论");
	}

	@Test
	public void shareReportsToServerOrShowsError() throws Exception {
		ArticleActivity article = launch(ArticleActivity.class, articleIntent());
		// the page's script hands its image to the bridge method that onPageFinished names
		List<String> scripts = new ArrayList<>();
		WebView page = new WebView(article) {
			@Override
			public void loadUrl(String url) {
				scripts.add(url);
			}
		};
		WebView wv = (WebView) article.findViewById(R.id.wv_article);
		shadowOf(wv).getWebViewClient().onPageFinished(page, "");
		// Takes the script that passes getImage() to the bridge, extracts the method name after
		// "jshandler." and calls that method on the registered interface with an image name. This
		// is how the page would hand over its picture.
		String image = scripts.stream().filter(script -> script.contains("(getImage())")).findFirst().get();
		Object bridge = shadowOf(wv).getJavascriptInterface("jshandler");
		bridge.getClass().getMethod(image.replaceAll(".*jshandler\\.(\\w+)\\(.*", "$1"), String.class).invoke(bridge, "a.jpg");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard text becomes the shared content that is reported to the server.
		clipboard.setText("预算约八百万元");
		OnekeyShare.setShareSucceeds(true);
		article.findViewById(R.id.iv_share).performClick();
		waitFor("the share report", () -> server.received("v2PhoneUserFenXiang").size() == 1);
		assertEquals("5", last("v2PhoneUserFenXiang").get("articleId"));
		assertEquals("预算约八百万元", last("v2PhoneUserFenXiang").get("content"));
		waitFor("分享成功", () -> ShadowToast.showedToast("分享成功"));

		OnekeyShare.setShareSucceeds(false);
		article.findViewById(R.id.iv_share).performClick();
		waitFor("分享失败", () -> ShadowToast.showedToast("分享失败"));
		idle();
		// The failed share sends no report, so the count stays at 1; idling first lets any pending
		// work run.
		assertEquals(1, server.received("v2PhoneUserFenXiang").size());
	}

	/** Types the refused texts, then a good one, into a comment form; only the good one reaches the server. */
	private void comment(View field, View send, String answer, boolean limited) {
		// Pairs of refused input and expected toast: a blank text, a text with a filtered word and
		// 141 characters, one more than the limit.
		String[][] refused = { { " ", "请输入评论内容" }, { "你是SB吧", "请文明用语" }, { "长".repeat(141), "您输入的内容已超出140字" } };
		// The request count before typing; at the end, exactly one request must have been added.
		int sent = server.received(COMMENT).size();
		// With limited false, copyOf keeps only the first two pairs, so the length check is
		// skipped on screens without a limit.
		for (String[] text : Arrays.copyOf(refused, limited ? 3 : 2)) {
			// Reset before each click so that the assertion sees the toast from this refusal.
			ShadowToast.reset();
			((TextView) field).setText(text[0]);
			send.performClick();
			idle();
			assertEquals(text[1], ShadowToast.getTextOfLatestToast());
		}
		((TextView) field).setText("招标信息很及时");
		send.performClick();
		waitForToast(answer);
		assertEquals(sent + 1, server.received(COMMENT).size());
	}

	private ListView mainList() {
		// Waits for the pager to hold two column pages, then takes the article list of the first
		// page; it then waits for more than two rows, because the taps start at position 1.
		MainActivity main = launch(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		waitFor("the columns", () -> pager.getAdapter().getCount() == 2);
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		ListView list = (ListView) page.findViewById(R.id.lv_main_fragment_articles);
		waitFor("the articles", () -> list.getCount() > 2);
		return list;
	}

	/** Taps a row and waits for the read rule's answer; returns the screen it opened, if any. */
	private Intent tap(ListView list, int position) {
		// Drains the intents started earlier; the empty loop works because nextStarted removes
		// each intent it returns.
		while (nextStarted() != null) {
			// screens opened before this tap
		}
		ShadowToast.reset();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] next = new Intent[1];
		waitFor("the read rule", () -> (next[0] = nextStarted()) != null || ShadowToast.getTextOfLatestToast() != null);
		return next[0];
	}

	private static PhoneArticle article(Intent intent) {
		assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
		return (PhoneArticle) intent.getSerializableExtra("article");
	}

	private Intent articleIntent() {
		// Article 5 in column 1, matching the aid and mid in the comment intents and the seeded
		// comment data.
		PhoneArticle article = new PhoneArticle(5, 1, "江苏省南京市地铁三号线车站装修工程招标", "南京地铁建设有限责任公司就三号线部分车站公共区装修工程进行公开招标。",
				"2013-02-26 16:10:00.0", 54, false);
		return new Intent(app, ArticleActivity.class).putExtra("article", article);
	}

	private Intent commentIntent(Class<? extends Activity> screen) {
		return new Intent(app, screen).putExtra("aid", 5).putExtra("mid", "1");
	}

	/** The last request's params, without the ones the app adds to every request. */
	private Map<String, String> last(String opt) {
		// Copies the latest request's parameters and keeps only the listed keys; it throws if the
		// operation was never received.
		List<Map<String, String>> all = server.received(opt);
		Map<String, String> params = new HashMap<>(all.get(all.size() - 1));
		params.keySet().retainAll(List.of("mid", "id", "aid", "username", "content", "articleId"));
		return params;
	}
}
