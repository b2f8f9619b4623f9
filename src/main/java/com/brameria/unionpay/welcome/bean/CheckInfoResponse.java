/*
 * Reply to the version check: current version, login flag and update text, filled by field name
 * from JSON.
 */
package com.brameria.unionpay.welcome.bean;

import com.brameria.unionpay.framework.bean.BaseResponse;

/**
 * 版本检测的返回信息
 */
public class CheckInfoResponse extends BaseResponse {

	private static final long serialVersionUID = 7391852276412237043L;
	public String app_curversion;
	public String loginflag;
	public String updateinfo;
}
