/*
 * Response bean holding the integer cash amount that VirtualCashParser fills in.
 */
package com.brameria.unionpay.mian.bean;

import com.brameria.unionpay.framework.bean.BaseResponse;

public class VirtualCashResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	public int cash;

}
