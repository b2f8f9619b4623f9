/*
 * Maps the version check reply JSON onto CheckInfoResponse with fastjson.
 */
package com.brameria.unionpay.welcome.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.unionpay.framework.parser.BaseParser;
import com.brameria.unionpay.welcome.bean.CheckInfoResponse;

/**
 * 版本检测
 *
 */
public class CheckInfoParser extends BaseParser<CheckInfoResponse> {

	@Override
	public CheckInfoResponse parse(String result) {
		CheckInfoResponse checkInfoResponse = null;
		try {
			checkInfoResponse = JSONObject.parseObject(result, CheckInfoResponse.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return checkInfoResponse;
	}
}
