/*
 * Carries a server reply listing the PhoneComment entries of a column article; commentList starts
 * empty rather than null.
 */
package com.brameria.unionpay.subscription.bean;

import com.brameria.unionpay.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目文章评论的返回信息
 */
public class ArticleCommentResponse extends BaseResponse {

	private static final long serialVersionUID = 8463040496727540196L;
	public List<PhoneComment> commentList = new ArrayList<PhoneComment>();
}
