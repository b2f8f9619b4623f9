/*
 * Maps a JSON string onto SubBaseResponse with fastjson; on a JSONException the trace is printed
 * and null is returned, so callers must check for null.
 */
package com.brameria.unionpay.framework.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.unionpay.framework.bean.SubBaseResponse;

public class SubBaseParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String json) {
		SubBaseResponse response = null;
		try {
			response = JSONObject.parseObject(json, SubBaseResponse.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
}
