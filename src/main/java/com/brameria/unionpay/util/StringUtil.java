/*
 * Blank test on trimmed text: null, empty and whitespace-only strings, such as three spaces, all
 * count as empty.
 */
package com.brameria.unionpay.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 不为null且不是空白
	 */
	public static boolean isNotNull(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 为null或空白
	 */
	public static boolean isNullOrEmpty(String str) {
		return !isNotNull(str);
	}
}
