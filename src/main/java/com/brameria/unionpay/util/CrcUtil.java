/*
 * Builds the lowercase MD5 hex value of the request fields joined together.
 */
package com.brameria.unionpay.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求校验值
 */
public class CrcUtil {

	/**
	 * 32位小写MD5
	 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff and using %02x gives two hex digits per byte, so the result is
				// always 32 characters; byte -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked, since every Java platform must
			// provide MD5 and UTF-8.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 时间戳、设备号、用户id、密码和参数依次连接后的MD5
	 */
	public static String getCrc(String timeStamp, String imei, String uid, String password, String params) {
		// Parts are joined with no separator, and a null part appears as the text "null".
		return MD5(timeStamp + imei + uid + password + params);
	}
}
