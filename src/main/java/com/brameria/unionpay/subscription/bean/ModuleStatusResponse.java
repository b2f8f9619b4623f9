/*
 * Reply carrying a result string, an int count and three price strings on top of the BaseResponse
 * fields.
 */
package com.brameria.unionpay.subscription.bean;

import com.brameria.unionpay.framework.bean.BaseResponse;

public class ModuleStatusResponse extends BaseResponse {
	private static final long serialVersionUID = 688233832184997319L;
	public String result;
	public int count;
	public String q_price;
	public String y_price;
	public String s_price;
}
