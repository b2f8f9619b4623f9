/*
 * Lists the server endpoints as enum constants, each holding a path fragment, an HTTP method and a
 * retry count. Every constant is declared with the one-argument constructor, so all of them use
 * POST and one retry. RequestMaker passes these constants to Request to select the endpoint.
 */
package com.brameria.unionpay.framework.network;

/**
 * 服务器接口地址
 *
 */
public enum ServerInterfaceDefinition {

	OPT_LOGIN("/v2PhoneUserLoginCheck"),// 登录接口
	OPT_REGIST("/v2PhoneUserRegister"),// 注册

	OPT_GETBACK_PASSWORD("/v2PhoneLookUserName"),// 找回密码
	OPT_CHECK_SERIAL("/serialNumberCheck_version2"),// 序列验证
	OPT_CHECK_VERSION("/v2PhoneserialNumberCheck"),// 检测版本升级
	OPT_BEHAVIOURINFO("/v2PhoneUserFenXiang"),// 分享
	OPT_CHECK_PHONE("/phoneNumberCheck"),// 判断手机号码是否注册

	OPT_CUR_ARTICLES("/v2PhoneQueryArticleByKeyWord"),// 获取栏目id 查询文章
	OPT_QURRY_ARTICLE("/v2PhoneQueryArticleByKey"),// 根据关键字查询文章
	OPT_QUERY_ARTICLE("/v2PhoneQueryGrabArticle"),// 查询抓取的文章

	OPT_QUERY_DISCUSS("/v2PhoneQueryCommentByPage"),// 获取评论的内容
	OPT_QUERY_DISCUSS_COUNT("/v2PhoneGetArticleCommentCount"),// 获取评论的条数
	OPT_COMMENT("/v2PhoneUserCommentArticle"),// 评论
	OPT_MODULE_STATUS("/pqueryModuleStatus"),// 查询模块状态
	OPT_ARTICLE_FLAG("/v2PhoneQueryArticleFlag"),// 查询文章收藏状态
	OPT_MODULELIST("/v2PhoneQueryForPhoneModuleListByPage"),// 模块广场模块
	OPT_FEEDBACK("/v2PhoneReviewClientByUser"),// 反馈信息
	OPT_BUYMODULE("/userBuyActicles"),// 购买文章
	OPT_CHECKVIRTUALCASH("/v2PhoneGetUserCash"),// 获取虚拟币
	OPT_ABOUT("/v2PhoneAboutUs"),// 关于我们(手机)
	OPT_PADABOUT("/v2PhoneAboutUs_Pad"),// 关于我们(平板)
	OPT_HELP("/v2PhoneHelp"),// 帮助
	OPT_FIRSTPAGE("/v2PhoneQueryArticleByMids"),// 获取首页推荐
	OPT_CUSTOM_ORDER("/v2PhonePrivateBase");// 获取定制

	/**
	 * The path fragment for the endpoint, such as "/v2PhoneUserLoginCheck".
	 */
	private String opt;
	/**
	 * 服务器的请求方式post,get
	 * 
	 */
	private RequestMethod requestMethod = RequestMethod.POST;
	/**
	 * 请求重试的次数
	 */
	private int retryNumber = 1;

	/**
	 * Pairs each method with its HTTP verb name, returned by getRequestMethodName().
	 */
	public enum RequestMethod {
		POST("POST"), GET("GET");

		private String requestMethodName;

		RequestMethod(String requestMethodName) {
			this.requestMethodName = requestMethodName;
		}

		public String getRequestMethodName() {
			return requestMethodName;
		}

	}

	ServerInterfaceDefinition(String opt) {
		this.opt = opt;
	}

	/**
	 * Lets a constant pick GET; the retry count keeps its default of 1.
	 */
	ServerInterfaceDefinition(String opt, RequestMethod requestMethod) {
		this.opt = opt;
		this.requestMethod = requestMethod;
	}

	ServerInterfaceDefinition(String opt, RequestMethod requestMethod, int retryNumber) {
		this.opt = opt;
		this.requestMethod = requestMethod;
		this.retryNumber = retryNumber;
	}

	public String getOpt() {
		return opt;
	}

	/**
	 * Enum constants are single shared objects, so changing the path here changes it for every
	 * later request that uses this constant.
	 */
	public void setOpt(String opt) {
		this.opt = opt;
	}

	public RequestMethod getRequestMethod() {
		return requestMethod;
	}

	public int getRetryNumber() {
		return retryNumber;
	}
}
