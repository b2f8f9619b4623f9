package com.unionpay.upomp.lthj.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;

/**
 * 替身：代替银联手机支付插件（外部支付服务，此处无法获得）。
 * 不能付款：总是向调用方的 Handler 回报"未支付"的报文，订单保持未付。
 */
public class PluginHelper {

	public static void LaunchPlugin(Activity activity, Handler handler, Bundle bundle) {
		String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp><respCode>9999</respCode><respDesc>未支付</respDesc></upomp>";
		try {
			handler.sendMessage(Message.obtain(handler, 0, reply.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
