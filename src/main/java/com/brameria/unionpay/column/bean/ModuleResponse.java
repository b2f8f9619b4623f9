/*
 * Carries the list of column modules that ColumnParser builds from a JSON array.
 */
package com.brameria.unionpay.column.bean;

import com.brameria.unionpay.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ModuleResponse extends BaseResponse {

	private static final long serialVersionUID = 8647839706988806275L;

	/**
	 * Starts empty rather than null; parsing replaces it.
	 */
	public List<ColumnRecoder> moduleLists=new ArrayList<ColumnRecoder>();
}
