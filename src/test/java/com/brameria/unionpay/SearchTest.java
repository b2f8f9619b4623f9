/*
 * Walks the search form, choosing a column, regions, start and end dates and a keyword, then
 * checks what the result screen sends to /v2PhoneQueryArticleByKey. It also checks the result
 * screen's paged list. The results helper clicks search, takes the intent the form starts and
 * launches SearchResultActivity from it. started waits for that intent, because it can arrive
 * after background work.
 */
package com.brameria.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.brameria.unionpay.subscription.activity.ArticleActivity;
import com.brameria.unionpay.subscription.activity.SearchArticleActivity;
import com.brameria.unionpay.subscription.activity.SearchResultActivity;
import com.brameria.unionpay.subscription.bean.PhoneArticle;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: search articles; rules: the region and date parameters, paging, nothing found. */
public class SearchTest extends AppTestCase {

	@Test
	public void searchByColumnRegionsDatesAndKeywordOpensAMatch() {
		SearchArticleActivity search = launch(SearchArticleActivity.class);
		// btn_search2 picks the second column, which is sent as mid 2.
		search.findViewById(R.id.btn_search2).performClick();
		idle();
		GridView grid = (GridView) search.findViewById(R.id.gv_search);
		// Positions 0 and 2 are ticked and sent as 1 and 3, because the diqu list is one-based.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		// scrolled to the end, the grid hands the ticked cells' views to other regions: tick those newly shown
		int seen = grid.getLastVisiblePosition();
		for (int i = 0; i < 30; i++) {
			grid.scrollListBy(20);
		}
		int first = grid.getFirstVisiblePosition();
		// Position 33 is the last of the 34 regions.
		assertEquals(33, grid.getLastVisiblePosition());
		// Each cell from just past the first screen to the end is ticked at its child index, which
		// is its position minus the first visible one.
		for (int i = seen + 1; i < 34; i++) {
			grid.performItemClick(grid.getChildAt(i - first), i, i);
		}
		// The picker's months are zero-based, so month 1 shows as 2. An end before the start is
		// refused, and the end field takes the start's value.
		pickDate(search, R.id.tv_search_startdate, 2013, 1, 20);
		pickDate(search, R.id.tv_search_enddate, 2013, 1, 10);
		assertEquals("2013.2.20", text(search.getWindow().getDecorView(), R.id.tv_search_enddate)); // not before the start
		pickDate(search, R.id.tv_search_startdate, 2013, 1, 1);
		// Month 4 day 31 is sent as 05-31, while the start's day 1 goes out unpadded: the month is
		// padded and the start's day is not.
		pickDate(search, R.id.tv_search_enddate, 2013, 4, 31);
		assertEquals("2013.2.1", text(search.getWindow().getDecorView(), R.id.tv_search_startdate));
		setText(search, R.id.et_search, "政府采购");
		ListView list = results(search);

		Map<String, String> sent = server.received("/v2PhoneQueryArticleByKey").get(0);
		assertEquals("2", sent.get("mid"));
		assertEquals("政府采购", sent.get("keyword"));
		// diqu is 1 and 3, then seen+2 through 34, which are the ticks at positions seen+1 to 33
		// made one-based; cells 1 to seen other than 2 stay unticked.
		assertEquals("1,3," + IntStream.rangeClosed(seen + 2, 34).mapToObj(String::valueOf).collect(Collectors.joining(",")),
				sent.get("diqu"));
		assertEquals("2013-02-1", sent.get("selectbegintime"));
		assertEquals("2013-05-31", sent.get("selectendtime"));
		assertEquals(3, list.getCount());
		assertEquals("国务院发布关于进一步加强政府采购管理的通知", text(list.getAdapter().getView(1, null, list), R.id.tv_title));

		// Position 1 is the first result under the header row. Opening it also asks
		// /v2PhoneQueryArticleFlag about that article's id.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent article = started();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		PhoneArticle shown = (PhoneArticle) article.getSerializableExtra("article");
		assertEquals(4, shown.id);
		assertEquals(2, shown.mid);
		assertEquals("4", server.received("/v2PhoneQueryArticleFlag").get(0).get("id"));
	}

	@Test
	public void noRegionsMeansAllPagesLoadOnMoreAndNoMatchIsEmpty() {
		SearchArticleActivity search = launch(SearchArticleActivity.class);
		pickDate(search, R.id.tv_search_startdate, 2012, 0, 1);
		ListView list = results(search);
		Map<String, String> sent = server.received("/v2PhoneQueryArticleByKey").get(0);
		assertEquals("1", sent.get("mid"));
		// With no region ticked, diqu is sent as the all-regions text, and with no end date
		// picked, selectendtime is left out.
		assertEquals("全部区域", sent.get("diqu"));
		assertEquals("2013-01-1", sent.get("selectbegintime"));
		assertFalse(sent.containsKey("selectendtime"));
		// Twelve rows are ten results plus the header and footer.
		assertEquals(12, list.getCount());

		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		// Clicking the footer loads page 2, which adds two rows and keeps the same region and
		// start parameters.
		waitFor("page 2", () -> list.getCount() == 14);
		List<Map<String, String>> all = server.received("/v2PhoneQueryArticleByKey");
		assertEquals("2", all.get(1).get("pageNow"));
		assertEquals("全部区域", all.get(1).get("diqu"));
		assertEquals("2013-01-1", all.get(1).get("selectbegintime"));

		setText(search, R.id.et_search, "没有这样的文章");
		// Only the header and footer remain when nothing matches.
		assertEquals(2, results(search).getCount());
	}

	private static void pickDate(SearchArticleActivity search, int field, int year, int month, int day) {
		search.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Searches and opens the result screen; its list has the pull header and "more" footer rows. */
	private ListView results(SearchArticleActivity search) {
		search.findViewById(R.id.btn_search).performClick();
		Intent intent = started();
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		return (ListView) launch(SearchResultActivity.class, intent).findViewById(R.id.lv_searchresult_articles);
	}

	private Intent started() {
		Intent[] next = new Intent[1];
		// The one-cell array lets the lambda keep the intent it polled, so no second call is
		// needed after the wait.
		waitFor("a screen to open", () -> (next[0] = nextStarted()) != null);
		return next[0];
	}
}
