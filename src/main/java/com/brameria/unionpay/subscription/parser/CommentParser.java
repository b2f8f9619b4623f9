/*
 * Turns a JSON array into an ArticleCommentResponse that holds one PhoneComment per element;
 * rejected input or an empty array gives null.
 */
package com.brameria.unionpay.subscription.parser;

import com.alibaba.fastjson.JSONArray;
import com.brameria.unionpay.framework.parser.BaseParser;
import com.brameria.unionpay.subscription.bean.ArticleCommentResponse;
import com.brameria.unionpay.subscription.bean.PhoneComment;
import com.brameria.unionpay.util.StringUtil;

/**
 * 获取评论列表
 *
 */
public class CommentParser extends BaseParser<ArticleCommentResponse> {

	@Override
	public ArticleCommentResponse parse(String result) {
		ArticleCommentResponse commentResponse = null;
		try {
			if (StringUtil.isNotNull(result)) {
				JSONArray array = JSONArray.parseArray(result);
				// Unlike ArticleParser, "[]" yields null here, not an empty response.
				if (array != null && array.size() > 0) {
					commentResponse = new ArticleCommentResponse();
					// If this second, typed parse throws, the response already created is still
					// returned.
					commentResponse.commentList = JSONArray.parseArray(result, PhoneComment.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentResponse;
	}

}
