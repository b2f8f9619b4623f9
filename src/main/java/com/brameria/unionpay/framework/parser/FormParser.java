/*
 * Turns an object into a map of request parameters by reflecting over the fields declared on its
 * runtime class, keeping each non-null value under the field name and skipping fields marked with
 * UnFormAnnotation; one shared instance comes from getInstance.
 */
package com.brameria.unionpay.framework.parser;

import com.brameria.unionpay.framework.annotation.UnFormAnnotation;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FormParser<T> {

	private static FormParser parser;

	private FormParser() {
	}

	@SuppressWarnings("rawtypes")
	public static FormParser getInstance() {
		if (parser == null) {
			parser = new FormParser();
		}
		return parser;
	}

	public Map<String, String> parse(T t) {
		Map<String, String> paramMap = null;
		Class<? extends Object> clazz = t.getClass();
		Field[] fields = clazz.getDeclaredFields();
		if (fields != null) {
			paramMap = new HashMap<String, String>();
			for (Field field : fields) {
				if (field != null) {
					field.setAccessible(true);
					UnFormAnnotation annotation = field
							.getAnnotation(UnFormAnnotation.class);
					if (annotation == null) {
						// 未标注 UnFormAnnotation 的非空字段放入参数表
						String key = field.getName();
						try {
							// Any unannotated field that is not a String fails this cast, and the
							// whole parse then returns null.
							String value = (String) field.get(t);
							if (value != null) {
								paramMap.put(key, value);
							}
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}

					}
				}

			}
		}

		return paramMap;
	}
}
