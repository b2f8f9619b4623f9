/*
 * Checks the pushed-articles screen and the handling of push broadcasts. The first test launches
 * the main screen only so that the subscribed module records are stored. It then reads the push
 * screen's tabs and list and opens an article. The second sends the push library's received and
 * opened broadcasts, and only opening may start the article screen, carrying the pushed url.
 */
package com.brameria.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.mian.MainActivity;
import com.brameria.unionpay.push.activity.PushActivity;
import com.brameria.unionpay.subscription.activity.ArticleActivity;
import com.brameria.unionpay.subscription.bean.PhoneArticle;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.api.JPushInterface;

/** Jobs 23 and 24: pushed articles screen, push notifications. */
public class PushTest extends AppTestCase {

	@Test
	public void pushScreenListsTheSubscribedColumnsArticlesAndOpensOne() {
		AppDataBaseHelper dbHelper = AppDataBaseHelper.getInstance(app);
		launch(MainActivity.class);
		// The push screen builds its tabs from these two stored records, so the wait comes before
		// it opens.
		waitFor("the module list", () -> dbHelper.getModuleRecodeList(dbHelper.getReadableDatabase(), true).size() == 2);
		PushActivity push = launch(PushActivity.class);
		assertEquals("招标", text(push.getWindow().getDecorView(), R.id.stow_textview1));
		assertEquals("政策", text(push.getWindow().getDecorView(), R.id.stow_textview2));
		ViewPager pager = (ViewPager) push.findViewById(R.id.stow_viewpager);
		ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.lv_push);
		waitFor("the pushed articles", () -> list.getAdapter() != null);
		// Only the latest request counts, and it must ask for both subscribed modules as
		// comma-separated ids.
		List<Map<String, String>> asked = server.received("/v2PhoneQueryArticleByMids");
		assertEquals("1,2", asked.get(asked.size() - 1).get("mids"));
		assertEquals(10, list.getCount());
		assertEquals("财政部就政府采购非招标采购方式管理办法征求意见", text(list.getAdapter().getView(0, null, list), R.id.tv_title));

		// Clicking row 0 opens that article, id 16, which is passed to the article screen as a
		// serializable extra.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent article = nextStarted();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(16, ((PhoneArticle) article.getSerializableExtra("article")).id);
	}

	@Test
	public void receivedNotificationIsLoggedAndOpenedOneShowsItsUrl() {
		String url = app.getAppInfo().serverAddress + "/v2PhoneQueryGrabArticle.action?id=4";
		// The url travels inside the extra's JSON under the key url.
		String extra = "{\"url\":\"" + url + "\"}";
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		idle();
		// A received notice only logs its extra under the tag url and starts nothing.
		assertNull(nextStarted());
		assertEquals(extra, ShadowLog.getLogsForTag("url").get(0).msg);

		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		idle();
		Intent article = nextStarted();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(url, article.getStringExtra("url"));
	}
}
