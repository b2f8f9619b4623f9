/*
 * Dialog built with the given theme and given its content from the layout as soon as it is
 * constructed.
 */
package com.brameria.unionpay.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用指定布局和主题的对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layout, int theme) {
		super(context, theme);
		setContentView(layout);
	}
}
