/*
 * Turns JSON array text into a ModuleResponse whose list holds one ColumnRecoder per array
 * element.
 */
package com.brameria.unionpay.column.parser;

import com.alibaba.fastjson.JSONArray;
import com.brameria.unionpay.column.bean.ColumnRecoder;
import com.brameria.unionpay.column.bean.ModuleResponse;
import com.brameria.unionpay.framework.parser.BaseParser;
import com.brameria.unionpay.util.StringUtil;

public class ColumnParser extends BaseParser<ModuleResponse> {

	@Override
	public ModuleResponse parse(String json) {
		ModuleResponse columnResponse =null;
		// Input rejected by this check skips parsing and yields null.
		if(StringUtil.isNotNull(json)){
			try {
				columnResponse = new ModuleResponse();
				columnResponse.moduleLists = JSONArray.parseArray(json,ColumnRecoder.class);
				
			} catch (Exception e) {
				// A parse failure is printed and turned into a null result, so callers get null
				// for both empty and malformed input.
				e.printStackTrace();
				columnResponse=null;
			}
		}
		return columnResponse;
	}

}
