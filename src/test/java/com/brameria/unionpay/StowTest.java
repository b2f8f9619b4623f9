package com.brameria.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.brameria.unionpay.constant.Constants;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.stow.StowListActivity;
import com.brameria.unionpay.subscription.activity.ArticleActivity;
import com.brameria.unionpay.subscription.bean.PhoneArticle;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: save articles and read them offline. */
public class StowTest extends AppTestCase {

	private static final String PAGE = "<h3>江苏省南京市地铁三号线车站装修工程招标</h3>";

	@Test
	public void savedArticlesAreListedByColumnAndReadOffline() {
		logIn();
		ArticleActivity article = launch(ArticleActivity.class, intent(5, 1, "地铁三号线"));
		WebView web = (WebView) article.findViewById(R.id.wv_article);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals("javascript:window.jshandler.saveLoadPage(document.body.innerHTML);", shadowOf(web).getLastLoadedUrl());
		// the page's script, which Robolectric can't run, hands its body to the bridge the app registered
		((ArticleActivity) shadowOf(web).getJavascriptInterface("jshandler")).saveLoadPage(PAGE);
		article.findViewById(R.id.iv_save_article).performClick();
		save(7, 2, "存款准备金率");

		StowListActivity stow = launch(StowListActivity.class);
		ListView first = list(stow, 0), second = list(stow, 1);
		assertEquals(List.of("地铁三号线"), titles(first));
		assertEquals(List.of("存款准备金率"), titles(second));

		web = open(first);
		assertEquals("<html>" + PAGE + "</html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("", Constants.FROM_PAGE);
		web = open(second);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(app.getAppInfo().serverAddress + "/v2PhoneQueryGrabArticle.action?id=7&imei="));
	}

	@Test
	public void savingTogglesAndKeepsGuestArticlesApart() {
		save(5, 1, "地铁三号线");
		assertEquals("文章已成功加入收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(5), ids("nUser"));
		ArticleActivity again = launch(ArticleActivity.class, intent(5, 1, "地铁三号线"));
		again.findViewById(R.id.iv_save_article).performClick();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), ids("nUser"));

		logIn();
		save(7, 2, "存款准备金率");
		assertEquals(List.of(7), ids(USER));
		assertEquals(List.of(), ids("nUser"));
	}

	@Test
	public void rowDeleteAndDeleteAll() {
		save(5, 1, "地铁三号线");
		save(3, 1, "高速公路服务区");
		save(6, 1, "智慧交通");
		save(7, 2, "存款准备金率");
		ActivityController<StowListActivity> screen = Robolectric.buildActivity(StowListActivity.class).setup();
		StowListActivity stow = screen.get();
		ListView first = list(stow, 0);
		View row = first.getChildAt(1);
		row.findViewById(R.id.expandable_toggle_button).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.expandable).getVisibility());
		row.findViewById(R.id.buttonA).performClick();
		idle();
		assertEquals(List.of("地铁三号线", "智慧交通"), titles(first));
		assertEquals(List.of(5, 6, 7), ids("nUser"));

		stow.findViewById(R.id.btn_deleteAll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals(0, first.getCount());
		assertEquals(List.of(7), ids("nUser"));

		// the screen made anew (turned, or restored) still deletes the tab's rows
		stow = screen.recreate().get();
		((ViewPager) stow.findViewById(R.id.stow_viewpager)).setCurrentItem(1);
		assertEquals(List.of("存款准备金率"), titles(list(stow, 1)));
		stow.findViewById(R.id.btn_deleteAll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals(List.of(), ids("nUser"));
	}

	private void save(int id, int mid, String title) {
		launch(ArticleActivity.class, intent(id, mid, title)).findViewById(R.id.iv_save_article).performClick();
	}

	private Intent intent(int id, int mid, String title) {
		PhoneArticle article = new PhoneArticle(id, mid, title, "摘要", "2013-02-26 16:10:00.0", 54, false);
		return new Intent(app, ArticleActivity.class).putExtra("article", article);
	}

	private static ListView list(StowListActivity stow, int page) {
		ViewPager pager = (ViewPager) stow.findViewById(R.id.stow_viewpager);
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.lv_stow);
	}

	/** Taps the first row: the saved copy opens in ArticleActivity. */
	private WebView open(ListView list) {
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("StowListActivity", Constants.FROM_PAGE);
		Intent intent = nextStarted();
		assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
		ArticleActivity article = launch(ArticleActivity.class, intent);
		assertEquals(View.INVISIBLE, article.findViewById(R.id.iv_save_article).getVisibility());
		return (WebView) article.findViewById(R.id.wv_article);
	}

	private static List<String> titles(ListView list) {
		return IntStream.range(0, list.getCount()).mapToObj(i -> ((PhoneArticle) list.getItemAtPosition(i)).title).toList();
	}

	private List<Integer> ids(String user) {
		AppDataBaseHelper db = AppDataBaseHelper.getInstance(app);
		return db.getArticleList(db.getWritableDatabase(), user).stream().map(a -> a.id).sorted().toList();
	}
}
