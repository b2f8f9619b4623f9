/*
 * Plain public fields for common reply values; as a BaseResponse it can also be put in an Intent.
 */
package com.brameria.unionpay.framework.bean;

/**
 * 通用的接口返回信息
 */
public class SubBaseResponse extends BaseResponse {

	private static final long serialVersionUID = -4181245710427011356L;
	public String result;
	public String phone_module;
	public String loginflag;
	public String handlermessage;
	public int flag;
	public int commentcount;
}
