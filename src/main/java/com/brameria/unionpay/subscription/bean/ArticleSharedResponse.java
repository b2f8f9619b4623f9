/*
 * Server reply for sharing an article, adding a loginflag string to the BaseResponse fields.
 */
package com.brameria.unionpay.subscription.bean;

import com.brameria.unionpay.framework.bean.BaseResponse;

public class ArticleSharedResponse extends BaseResponse {
	
	private static final long serialVersionUID = 46846813548435165L;
	public String loginflag;
}
