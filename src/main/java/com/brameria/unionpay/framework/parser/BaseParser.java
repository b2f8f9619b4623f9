/*
 * Turns one reply string into T; HttpRequestAsyncTask treats a thrown runtime exception as no
 * result.
 */
package com.brameria.unionpay.framework.parser;

/**
 * 接口返回字符串的解析器
 */
public abstract class BaseParser<T> {

	public abstract T parse(String json);
}
