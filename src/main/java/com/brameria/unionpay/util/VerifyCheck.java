/*
 * Regex checks for phone, email and password input; null always fails.
 */
package com.brameria.unionpay.util;

import java.util.regex.Pattern;

/**
 * 表单格式校验
 */
public class VerifyCheck {

	// 大陆11位手机号
	private static final Pattern MOBILE_PHONE = Pattern.compile("^1[34578]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
	// 6到16位字母或数字
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	public static boolean isMobilePhoneVerify(String phone) {
		// 13812345678 passes; 12812345678 fails on its second digit.
		return phone != null && MOBILE_PHONE.matcher(phone).matches();
	}

	public static boolean isEmailVerify(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isPasswordVerify(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}
}
