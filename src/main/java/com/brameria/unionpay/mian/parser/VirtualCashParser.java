/*
 * Builds a VirtualCashResponse from a JSON string by reading its integer "cash" field.
 */
package com.brameria.unionpay.mian.parser;

import com.brameria.unionpay.framework.parser.BaseParser;
import com.brameria.unionpay.mian.bean.VirtualCashResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualCashParser extends BaseParser<VirtualCashResponse> {

	@Override
	public VirtualCashResponse parse(String json) {
		VirtualCashResponse response = new VirtualCashResponse();
		try {
			JSONObject jsonObject = new JSONObject(json);
			response.cash = jsonObject.getInt("cash");
			
		} catch (JSONException e) {
			// If the text is not valid JSON, or "cash" is missing or not an integer, the exception
			// is only printed and the response is still returned with cash at 0.
			e.printStackTrace();
		}
		return response;
	}

}
