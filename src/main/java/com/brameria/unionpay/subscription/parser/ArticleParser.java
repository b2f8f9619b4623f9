/*
 * Turns a JSON array of article objects into an ArticlesResponse, adding one PhoneArticle per
 * element to articleList in array order. It returns null when the input is rejected or when any
 * step throws.
 */
package com.brameria.unionpay.subscription.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.unionpay.framework.parser.BaseParser;
import com.brameria.unionpay.subscription.bean.ArticlesResponse;
import com.brameria.unionpay.subscription.bean.PhoneArticle;
import com.brameria.unionpay.util.StringUtil;

/**
 * 获取文章列表
 *
 */
public class ArticleParser extends BaseParser<ArticlesResponse> {

	@Override
	public ArticlesResponse parse(String result) {
		ArticlesResponse articlesResponse = null;
		try {
			if (StringUtil.isNotNull(result)) {
				JSONArray array = JSONArray.parseArray(result);
				if (array != null) {
					articlesResponse = new ArticlesResponse();
					PhoneArticle phoneArticle;
					JSONObject object;
					// An empty array "[]" still yields a response, with nothing added to
					// articleList.
					for (int i = 0; i < array.size(); i++) {
						phoneArticle = new PhoneArticle();
						// A non-object element, such as a bare number, makes this cast throw, and
						// the whole response is discarded.
						object = (JSONObject) array.get(i);
						// getIntValue gives 0 when a key is absent, so missing numeric fields read
						// as 0 instead of failing.
						phoneArticle.id = object.getIntValue("id");
						phoneArticle.docid = object.getIntValue("docid");
						phoneArticle.mid = object.getIntValue("mid");
						phoneArticle.fid = object.getIntValue("fid");
						phoneArticle.price = object.getIntValue("price");
						phoneArticle.readcont = object.getIntValue("readcont");
						phoneArticle.keywords = object.getString("keywords");
						phoneArticle.content = object.getString("content");
						phoneArticle.title = object.getString("title");
						phoneArticle.updatetime = object.getString("updatetime");
						articlesResponse.articleList.add(phoneArticle);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return articlesResponse;
	}

}
