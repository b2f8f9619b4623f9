/*
 * Builds the Request objects the app sends to its server, with one factory method per operation.
 * Each method fills a fresh HashMap of string parameters and pairs it with a
 * ServerInterfaceDefinition constant naming the endpoint. Most methods also supply a new parser
 * for the reply; sending the request is done elsewhere. The single shared instance caches the
 * device information from SoftApplication in its info field, loaded by the first method that asks
 * for it. Later calls reuse that cache, so the methods that read info without loading it add
 * device fields only after such a call.
 */
package com.brameria.unionpay.framework.network;

import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.column.parser.ColumnParser;
import com.brameria.unionpay.framework.config.AppInfo;
import com.brameria.unionpay.framework.parser.FormParser;
import com.brameria.unionpay.framework.parser.SubBaseParser;
import com.brameria.unionpay.mian.parser.VirtualCashParser;
import com.brameria.unionpay.regist.bean.RegistForm;
import com.brameria.unionpay.subscription.parser.ArticleParser;
import com.brameria.unionpay.subscription.parser.ArticleSharedParser;
import com.brameria.unionpay.subscription.parser.CommentParser;
import com.brameria.unionpay.subscription.parser.ModuleStatusParser;
import com.brameria.unionpay.welcome.parser.CheckInfoParser;

import java.util.HashMap;
import java.util.Map;

public class RequestMaker {

	/**
	 * Created lazily by getInstance and then reused, so the cached info below is shared by every
	 * caller.
	 */
	private static RequestMaker requestMaker = null;
	/**
	 * Read from the static SoftApplication.softApplication when the singleton is constructed, so
	 * that field must already be set by then.
	 */
	private SoftApplication softApplication = SoftApplication.softApplication;
	/**
	 * Filled on demand from softApplication.getAppInfo(); it stays null if that returns null, and
	 * the next method that checks it tries again.
	 */
	private AppInfo info;

	private RequestMaker() {
	}

	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static RequestMaker getInstance() {
		if (requestMaker == null) {
			requestMaker = new RequestMaker();
		}
		return requestMaker;
	}

	/**
	 * 获取模块数据
	 * 
	 * @param pageNow
	 *            页码
	 * @param username
	 *            用户名
	 */
	public Request getColumnRequest(int pageNow, String username) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The page number goes as a decimal string, e.g. 3 becomes "3", because every parameter
		// value is a String.
		paramsMap.put("pageNow", pageNow + "");
		paramsMap.put("username", username);
		Request request = new Request(ServerInterfaceDefinition.OPT_MODULELIST, paramsMap, new ColumnParser());
		return request;
	}

	/**
	 * 获取首页推荐
	 * 
	 * @param strs
	 *            模块编号
	 */
	public Request getFirstPage(String... strs) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		// Joins the module ids with commas: for ("12", "7") the builder holds "12,7," before the
		// trim below.
		for (String mid : strs) {
			sb.append(mid + ",");
		}
		// Drops the trailing comma, giving "12,7". With no ids the length is 0 and substring(0,
		// -1) throws StringIndexOutOfBoundsException, so callers must pass at least one id.
		String mids = sb.substring(0, sb.length() - 1);
		System.err.println("RequestMaker>>getFirstPage()=================mids为" + mids);
		paramsMap.put("mids", mids);
		Request request = new Request(ServerInterfaceDefinition.OPT_FIRSTPAGE, paramsMap, new ArticleParser());
		return request;
	}

	/**
	 * 注册
	 */
	public Request getRegisterRequest(RegistForm form) {
		// Same lazy load as in the other methods: the first request that needs device fields pulls
		// AppInfo from the application and caches it.
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		// The form's fields become the base parameter map; the device fields and token below are
		// added to it or overwrite keys of the same name.
		Map<String, String> paramsMap = FormParser.getInstance().parse(form);
		// When no AppInfo is available, the request is still built, just without imei, curversion
		// and uplatform.
		if (info != null) {
			paramsMap.put("imei", info.imei);
			paramsMap.put("curversion", info.curversion);
			paramsMap.put("uplatform", info.uplatform);
		}
		paramsMap.put("token", "android");
		Request request = new Request(ServerInterfaceDefinition.OPT_REGIST, paramsMap, new SubBaseParser());
		return request;
	}

	/**
	 * 找回密码
	 * 
	 * @param username
	 *            用户名
	 * @param useremail
	 *            邮箱
	 */
	public Request getBackPassword(String username, String useremail) {
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("username", username);
		paramsMap.put("useremail", useremail);
		// The only request that also sends the platform under the "pingtai" key, alongside the
		// "android" token.
		paramsMap.put("pingtai", "ANDROID");
		if (info != null) {
			paramsMap.put("imei", info.imei);
			paramsMap.put("curversion", info.curversion);
			paramsMap.put("uplatform", info.uplatform);
		}
		paramsMap.put("token", "android");
		Request request = new Request(ServerInterfaceDefinition.OPT_GETBACK_PASSWORD, paramsMap, new SubBaseParser());
		return request;
	}

	/**
	 * 登录
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 */
	public Request getLoginRequest(String username, String password) {
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The username argument is sent under the key "phoneNumber", not "username".
		paramsMap.put("phoneNumber", username);
		paramsMap.put("password", password);
		if (info != null) {
			paramsMap.put("imei", info.imei);
			paramsMap.put("curversion", info.curversion);
			paramsMap.put("uplatform", info.uplatform);
		}
		paramsMap.put("token", "android");
		Request request = new Request(ServerInterfaceDefinition.OPT_LOGIN, paramsMap, new SubBaseParser());
		return request;
	}

	/**
	 * 获取新版本
	 * 
	 * @param phoneNumber
	 *            手机号码
	 */
	public Request getNewVersionRequest(String phoneNumber) {
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (info != null) {
			paramsMap.put("imei", info.imei);
			paramsMap.put("curversion", info.curversion);
			// Sends info.os under "osversion" here, and unlike login and registration sends no
			// uplatform field.
			paramsMap.put("osversion", info.os);
		}
		paramsMap.put("token", "android");
		paramsMap.put("appinfo", "android");
		// Added after the device fields and outside the null check, so the phone number is always
		// present even without AppInfo.
		paramsMap.put("phoneNumber", phoneNumber);
		Request request = new Request(ServerInterfaceDefinition.OPT_CHECK_VERSION, paramsMap, new CheckInfoParser());
		return request;
	}

	/**
	 * 获取模块是否购买成功
	 */
	public Request getModuleStatusRequest(String curr_id) {
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The module id goes under "mid"; the reply is read by ModuleStatusParser.
		paramsMap.put("mid", curr_id);
		if (info != null) {
			paramsMap.put("imei", info.imei);
		}
		Request request = new Request(ServerInterfaceDefinition.OPT_MODULE_STATUS, paramsMap, new ModuleStatusParser());
		return request;
	}

	/**
	 * 获取当前模块的文章
	 * 
	 * @param mid
	 *            模块编号
	 * @param pageIndex
	 *            页数
	 */
	public Request getArticlesRequest(String mid, int pageIndex) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The empty-string concatenation turns a null mid into the text "null" rather than leaving
		// a null value.
		paramsMap.put("mid", mid + "");
		paramsMap.put("pageNow", pageIndex + "");
		Request request = new Request(ServerInterfaceDefinition.OPT_CUR_ARTICLES, paramsMap, new ArticleParser());
		return request;
	}

	/**
	 * 根据关键词查询文章
	 * 
	 * @param mid
	 *            模块编号
	 * @param username
	 *            用户名
	 * @param keyword
	 *            关键词
	 * @param diqu
	 *            地区
	 * @param selectbegintime
	 *            查询日期的起始时间
	 * @param selectendtime
	 *            查询日期的结束时间
	 * @param pageNow
	 *            页码
	 */
	public Request getQueryArticleRequest(String mid, String username, String keyword, String diqu, String selectbegintime,
			String selectendtime, int pageNow) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("diqu", diqu);
		paramsMap.put("keyword", keyword);
		paramsMap.put("selectbegintime", selectbegintime);
		paramsMap.put("selectendtime", selectendtime);
		paramsMap.put("username", username);
		paramsMap.put("mid", mid);
		paramsMap.put("pageNow", "" + pageNow);
		// Does not load info itself, so imei is only added if an earlier request on this instance
		// has already cached AppInfo.
		if (info != null) {
			paramsMap.put("imei", info.imei);
		}
		Request request = new Request(ServerInterfaceDefinition.OPT_QURRY_ARTICLE, paramsMap, new ArticleParser());
		// Prints every search parameter, including the username, to standard error each time a
		// query request is built.
		System.err.println("+_+++++++++++++" + paramsMap.toString());
		return request;
	}

	/**
	 * 查询评论
	 * 
	 * @param aid
	 *            文章编号
	 */
	public Request getDiscussRequest(String aid) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("aid", aid);
		Request request = new Request(ServerInterfaceDefinition.OPT_QUERY_DISCUSS, paramsMap, new CommentParser());
		// Comments are fetched only by article id; the reply is parsed into comment data by
		// CommentParser.
		return request;
	}

	/**
	 * 用户评论
	 * 
	 * @param username
	 *            用户名
	 * @param aid
	 *            文章编号
	 * @param mid
	 *            模块编号
	 * @param content
	 *            评论内容
	 */
	public Request getCommentRequest(String username, String aid, String mid, String content) {
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mid", mid);
		paramsMap.put("username", username);
		paramsMap.put("aid", aid);
		paramsMap.put("content", content);
		if (info != null) {
			paramsMap.put("imei", info.imei);
		}
		Request request = new Request(ServerInterfaceDefinition.OPT_COMMENT, paramsMap, new SubBaseParser());
		return request;
	}

	/**
	 * 序列号验证服务
	 */
	public Request getSerialCheckRequest() {
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (info != null) {
			paramsMap.put("imei", info.imei);
			// Here the version comes from getAppVersionCode(), converted to a string, rather than
			// from info.curversion as in the other requests, though it is still added only when
			// info is non-null.
			paramsMap.put("curversion", softApplication.getAppVersionCode() + "");
		}
		paramsMap.put("token", "android");
		Request request = new Request(ServerInterfaceDefinition.OPT_CHECK_SERIAL, paramsMap, new CheckInfoParser());
		return request;
	}

	/**
	 * 用户分享
	 * 
	 * @param content
	 *            分享内容
	 * @param aid
	 *            当前文章编号
	 * @param username
	 *            用户名
	 */
	public Request getShareRequest(String content, int aid, String username) {
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (info != null) {
			paramsMap.put("imei", info.imei);
		}
		// The article id arrives as an int and is sent under "articleId", while other article
		// requests use "aid" or "id".
		paramsMap.put("articleId", aid + "");
		paramsMap.put("content", content);
		paramsMap.put("username", username);
		// Sent to the sharing endpoint, and the reply goes to ArticleSharedParser.
		Request request = new Request(ServerInterfaceDefinition.OPT_BEHAVIOURINFO, paramsMap, new ArticleSharedParser());
		return request;
	}

	/**
	 * 查询文章收藏状态
	 * 
	 * @param mid
	 *            当前模块的mid
	 * @param id
	 *            当前文章的id
	 * @param username
	 *            用户名
	 */
	public Request getArticleFlagRequest(String mid, String id, String username) {
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (info != null) {
			paramsMap.put("imei", info.imei);
		}
		paramsMap.put("mid", mid);
		paramsMap.put("id", id);
		paramsMap.put("username", username);
		// The reply to the favourite-status query is handed to the generic SubBaseParser.
		Request request = new Request(ServerInterfaceDefinition.OPT_ARTICLE_FLAG, paramsMap, new SubBaseParser());
		return request;
	}

	/**
	 * 购买文章
	 * 
	 * @param mid
	 *            模块编号
	 * @param choose
	 *            购买哪个套餐
	 */
	public Request getBuyModuleRequest(String mid, String choose) {
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (info != null) {
			paramsMap.put("imei", info.imei);
		}
		paramsMap.put("mid", mid);
		paramsMap.put("choose", choose);
		// Uses the same endpoint as getBuyArticlesRequest but sends mid and choose plus imei
		// instead of amount, menu id, username and order type.
		Request request = new Request(ServerInterfaceDefinition.OPT_BUYMODULE, paramsMap, new SubBaseParser());
		return request;
	}

	/**
	 * 查询评论条数
	 * 
	 * @param aid
	 *            当前文章的id
	 */
	public Request getCommentCount(int aid) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("aid", aid + "");
		// The comment count shares the generic SubBaseParser rather than CommentParser.
		Request request = new Request(ServerInterfaceDefinition.OPT_QUERY_DISCUSS_COUNT, paramsMap, new SubBaseParser());
		return request;
	}

	/**
	 * 反馈信息
	 * 
	 * @param username 用户名
	 * @param content  反馈的内容
	 */
	public Request getFeedbackRequest(String username, String content) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		if (info != null) {
			paramsMap.put("imei", info.imei);
		}
		paramsMap.put("username", username);
		paramsMap.put("content", content);
		Request request = new Request(ServerInterfaceDefinition.OPT_FEEDBACK, paramsMap, new SubBaseParser());
		return request;
	}

	/**
	 * 订阅模块
	 * 
	 * @param merchantOrderAmt
	 *            订阅的的金额
	 * @param menuid
	 *            当前模块ID
	 * @param username
	 *            用户的名称
	 * @param ordertype
	 *            用户操作的类型
	 */
	public Request getBuyArticlesRequest(String merchantOrderAmt, String menuid, String username, String ordertype) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("merchantOrderAmt", merchantOrderAmt);
		paramsMap.put("menuid", menuid);
		paramsMap.put("username", username);
		paramsMap.put("ordertype", ordertype);
		// Shares OPT_BUYMODULE with getBuyModuleRequest; the two differ only in the parameter keys
		// they send.
		Request request = new Request(ServerInterfaceDefinition.OPT_BUYMODULE, paramsMap, new SubBaseParser());
		return request;
	}

	/**
	 * 关于我们
	 */
	public Request getAboutRequest(String username) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		if (info != null) {
			paramsMap.put("imei", info.imei);
		}
		// The about, pad-about and help pages send the username under "user_name", not "username".
		paramsMap.put("user_name", username);
		// No parser is supplied, so how the reply is handled depends on Request's treatment of a
		// null parser.
		Request request = new Request(ServerInterfaceDefinition.OPT_ABOUT, paramsMap, null);
		return request;
	}

	/**
	 * 关于我们平板端
	 */
	public Request getPadAboutRequest(String username) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		if (info != null) {
			paramsMap.put("imei", info.imei);
		}
		paramsMap.put("user_name", username);
		// Identical to getAboutRequest except for the tablet endpoint OPT_PADABOUT.
		Request request = new Request(ServerInterfaceDefinition.OPT_PADABOUT, paramsMap, null);
		return request;
	}

	/**
	 * 帮助
	 */
	public Request getHelpRequest(String username) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		if (info != null) {
			paramsMap.put("imei", info.imei);
		}
		paramsMap.put("user_name", username);
		Request request = new Request(ServerInterfaceDefinition.OPT_HELP, paramsMap, null);
		return request;
	}

	/**
	 * 获取当前用户虚拟币
	 */
	public Request getVirtualCashRequest(String phoneNumber) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Needs no device information: only the phone number is sent, and VirtualCashParser reads
		// the balance.
		paramsMap.put("phoneNumber", phoneNumber);
		Request request = new Request(ServerInterfaceDefinition.OPT_CHECKVIRTUALCASH, paramsMap, new VirtualCashParser());
		return request;
	}

	/**
	 * 获取定制
	 */
	public Request getCustomOrderRequest(String username) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (info == null) {
			info = softApplication.getAppInfo();
		}
		if (info != null) {
			paramsMap.put("imei", info.imei);
		}
		paramsMap.put("username", username);
		// Like the about and help requests it passes no parser, but it sends the name under
		// "username".
		Request request = new Request(ServerInterfaceDefinition.OPT_CUSTOM_ORDER, paramsMap, null);
		return request;
	}
}
