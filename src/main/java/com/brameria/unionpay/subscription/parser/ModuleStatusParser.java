/*
 * Reads a JSON object into a ModuleStatusResponse. It always sets result, and it copies count and
 * the three price fields only when their keys are present, so absent keys keep whatever the
 * response object starts with. Any exception, including a top-level array failing the cast,
 * returns null.
 */
package com.brameria.unionpay.subscription.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.unionpay.framework.parser.BaseParser;
import com.brameria.unionpay.subscription.bean.ModuleStatusResponse;
import com.brameria.unionpay.util.StringUtil;

/**
 * 查询模块状态
 * 
 */
public class ModuleStatusParser extends BaseParser<ModuleStatusResponse> {

	@Override
	public ModuleStatusResponse parse(String result) {
		ModuleStatusResponse moduleStatusResponse = null;
		try {
			if (StringUtil.isNotNull(result)) {
				JSONObject object = (JSONObject) JSONObject.parse(result);
				if (object != null) {
					moduleStatusResponse = new ModuleStatusResponse();
					// String concatenation turns a missing key into the text "null" and turns
					// {"result":1} into "1".
					moduleStatusResponse.result = object.get("result") + "";
					if (object.get("count") != null) {
						moduleStatusResponse.count = object.getIntValue("count");
					}
					if (object.get("q_price") != null) {
						moduleStatusResponse.q_price = object.get("q_price") + "";
					}
					if (object.get("s_price") != null) {
						moduleStatusResponse.s_price = object.get("s_price") + "";
					}
					if (object.get("y_price") != null) {
						moduleStatusResponse.y_price = object.get("y_price") + "";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return moduleStatusResponse;
	}

}
