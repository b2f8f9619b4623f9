package com.brameria.unionpay.constant;

/**
 * 全局常量
 */
public class Constants {

	// 打开文章的来源页面，"StowListActivity" 表示从收藏打开，读取本地保存的文章
	public static String FROM_PAGE = "";
}
