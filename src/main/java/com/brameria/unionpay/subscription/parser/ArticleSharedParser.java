/*
 * Binds a JSON object string directly onto ArticleSharedResponse by field name, and returns null
 * when fastjson throws a JSONException.
 */
package com.brameria.unionpay.subscription.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.unionpay.framework.parser.BaseParser;
import com.brameria.unionpay.subscription.bean.ArticleSharedResponse;

/**
 * 文章分享数
 *
 */
public class ArticleSharedParser extends BaseParser<ArticleSharedResponse> {

	@Override
	public ArticleSharedResponse parse(String result) {
		ArticleSharedResponse articleSharedResponse = null;
		try {
			articleSharedResponse = JSONObject.parseObject(result, ArticleSharedResponse.class);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return articleSharedResponse;
	}
}
