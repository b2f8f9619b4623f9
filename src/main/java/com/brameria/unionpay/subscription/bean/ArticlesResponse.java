/*
 * Reply holding one page of PhoneArticle entries; SearchResultActivity receives it both as an
 * intent extra and from each page request.
 */
package com.brameria.unionpay.subscription.bean;

import com.brameria.unionpay.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ArticlesResponse extends BaseResponse {
	
	private static final long serialVersionUID = 3521933867817348633L;
	public List<PhoneArticle> articleList = new ArrayList<PhoneArticle>();
}
