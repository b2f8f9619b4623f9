/*
 * Runs each server-answer parser directly on JSON strings, with no app or server. A good answer
 * must fill the bean's fields. Empty text, an HTML error page or JSON of the wrong shape must give
 * null, except for the coin parser, which falls back to 0. Separately, the form parser is checked
 * turning a registration form into request parameters.
 */
package com.brameria.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brameria.unionpay.column.bean.ModuleResponse;
import com.brameria.unionpay.column.parser.ColumnParser;
import com.brameria.unionpay.framework.bean.SubBaseResponse;
import com.brameria.unionpay.framework.parser.FormParser;
import com.brameria.unionpay.framework.parser.SubBaseParser;
import com.brameria.unionpay.mian.parser.VirtualCashParser;
import com.brameria.unionpay.regist.bean.RegistForm;
import com.brameria.unionpay.subscription.bean.ArticleCommentResponse;
import com.brameria.unionpay.subscription.bean.ArticlesResponse;
import com.brameria.unionpay.subscription.bean.ModuleStatusResponse;
import com.brameria.unionpay.subscription.bean.PhoneArticle;
import com.brameria.unionpay.subscription.parser.ArticleParser;
import com.brameria.unionpay.subscription.parser.CommentParser;
import com.brameria.unionpay.subscription.parser.ModuleStatusParser;
import com.brameria.unionpay.welcome.bean.CheckInfoResponse;
import com.brameria.unionpay.welcome.parser.CheckInfoParser;

import java.util.Map;

import org.junit.Test;

/** Rules under jobs 2-24: the server answers' parsers on good and bad JSON, and the form parser. */
public class ParserTest {

	/**
	 * Text that is not JSON at all, which every parser must refuse or default on.
	 */
	private static final String GARBAGE = "<html>502 Bad Gateway</html>";

	@Test
	public void parsersReadGoodAnswersAndRejectBadOnes() {
		ArticlesResponse articles = new ArticleParser().parse("[{\"id\":4,\"mid\":2,\"title\":\"t\",\"content\":\"c\",\"updatetime\":\"2013-02-18 08:45:00.0\"}]");
		PhoneArticle article = articles.articleList.get(0);
		// readcont is absent from the JSON and reads 0. The fields are joined into one string so
		// that a single assert shows them all.
		assertEquals("4 2 0 t c 2013-02-18 08:45:00.0", article.id + " " + article.mid + " " + article.readcont + " " + article.title
				+ " " + article.content + " " + article.updatetime);
		// An empty array is a valid answer with no articles, unlike "[1]", whose element is not an
		// object.
		assertTrue(new ArticleParser().parse("[]").articleList.isEmpty());
		for (String bad : new String[] { "", GARBAGE, "[1]" }) {
			assertNull(bad, new ArticleParser().parse(bad));
		}

		ArticleCommentResponse comments = new CommentParser().parse("[{\"id\":1,\"aid\":4,\"username\":\"u\",\"c_content\":\"好\"}]");
		assertEquals("u 好 4", comments.commentList.get(0).username + " " + comments.commentList.get(0).c_content + " " + comments.commentList.get(0).aid);
		// Unlike the article parser, the comment parser gives null for an empty array too.
		for (String bad : new String[] { "[]", "", GARBAGE }) {
			assertNull(bad, new CommentParser().parse(bad));
		}

		ModuleResponse modules = new ColumnParser().parse("[{\"id\":1,\"shortname\":\"招标\",\"dingyue\":\"y\",\"q_price\":\"30\"}]");
		assertEquals("1 招标 y 30", modules.moduleLists.get(0).id + " " + modules.moduleLists.get(0).shortname + " "
				+ modules.moduleLists.get(0).dingyue + " " + modules.moduleLists.get(0).q_price);
		assertNull(new ColumnParser().parse(""));
		assertNull(new ColumnParser().parse(GARBAGE));

		SubBaseResponse sub = new SubBaseParser().parse("{\"result\":\"2\",\"flag\":4,\"loginflag\":\"1\",\"phone_module\":\"1,2\"}");
		// flag is read from a JSON number and the others from strings, and phone_module keeps its
		// comma list as one string.
		assertEquals("2 4 1 1,2", sub.result + " " + sub.flag + " " + sub.loginflag + " " + sub.phone_module);
		assertNull(new SubBaseParser().parse(""));
		assertNull(new SubBaseParser().parse(GARBAGE));

		CheckInfoResponse check = new CheckInfoParser().parse("{\"app_curversion\":\"1.1\",\"loginflag\":\"2\",\"updateinfo\":\"新\"}");
		assertEquals("1.1 2 新", check.app_curversion + " " + check.loginflag + " " + check.updateinfo);
		assertNull(new CheckInfoParser().parse(""));
		assertNull(new CheckInfoParser().parse(GARBAGE));

		// The coin parser never returns null here: bad text and a cash value that is not a number
		// both read as 0.
		assertEquals(7, new VirtualCashParser().parse("{\"cash\":7}").cash);
		assertEquals(0, new VirtualCashParser().parse(GARBAGE).cash);
		assertEquals(0, new VirtualCashParser().parse("{\"cash\":\"many\"}").cash);

		ModuleStatusResponse status = new ModuleStatusParser().parse("{\"result\":1,\"count\":3,\"q_price\":30,\"s_price\":\"50\"}");
		// A number and a string are both accepted, so 30 and "50" read alike, and the absent
		// y_price stays null.
		assertEquals("1 3 30 50 null", status.result + " " + status.count + " " + status.q_price + " " + status.s_price + " " + status.y_price);
		// An empty object gives result as the text "null", not a null reference.
		assertEquals("null", new ModuleStatusParser().parse("{}").result);
		for (String bad : new String[] { "", GARBAGE, "[1]" }) {
			assertNull(bad, new ModuleStatusParser().parse(bad));
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void formParserLeavesOutMarkedAndNullFields() {
		// The map holds exactly the four set fields under their request names; the null fifth
		// argument is dropped, not sent as an empty value.
		Map<String, String> form = FormParser.getInstance().parse(new RegistForm("13900000000", "abc123", "公司", "部门", null));
		assertEquals(Map.of("phoneNumber", "13900000000", "password", "abc123", "company", "公司", "department", "部门"), form);
	}
}
