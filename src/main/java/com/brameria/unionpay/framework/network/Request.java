/*
 * Holder, with no setters, that is passed to HttpRequestAsyncTask: the interface definition
 * supplies the path, method and retry count, paramsMap the form fields, and parser turns the reply
 * text into a result object.
 */
package com.brameria.unionpay.framework.network;

import com.brameria.unionpay.framework.parser.BaseParser;

import java.util.Map;

/**
 * 一次接口请求：接口定义、参数表和返回信息的解析器
 */
public class Request {

	private ServerInterfaceDefinition serverInterfaceDefinition;
	private Map<String, String> paramsMap;
	/**
	 * May be null; the task then reports a null result along with the raw text.
	 */
	private BaseParser parser;

	public Request(ServerInterfaceDefinition serverInterfaceDefinition, Map<String, String> paramsMap, BaseParser parser) {
		this.serverInterfaceDefinition = serverInterfaceDefinition;
		this.paramsMap = paramsMap;
		this.parser = parser;
	}

	public ServerInterfaceDefinition getServerInterfaceDefinition() {
		return serverInterfaceDefinition;
	}

	public Map<String, String> getParamsMap() {
		return paramsMap;
	}

	public BaseParser getParser() {
		return parser;
	}
}
