package com.brameria.unionpay.framework.config;

/**
 * 类名称：AppInfo<br>
 * 类描述：HttpClient提交HTTP请求时，设定HEAD中的引用对象<br>
 */
public class AppInfo {

	//版本号
	public String ver;
	//ios,android,wp
	public String os;


	//平台号
	public String uplatform;

	//密钥验证
	public String api_user;

	//密钥验证
	public String api_pwd;

	//校验值
	public String crc;

	//uid
	public String uid;

	//sourceId
	public String sourceId;

	//serverAddress
	public String serverAddress;

	//设备标识,手机号和type
	public String imei;

	//运营商标识
	public String imsi;

	//系统版本号,如3.2.1
	public String osVersion;

	//应用版本号，如2
	public int appVersionCode;

	//应用版本名称,如1.1
	public String appKey;

	//当前客户端分配的version
	public String curversion;

}
