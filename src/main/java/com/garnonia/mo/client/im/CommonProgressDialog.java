/*
 * Adds to ProgressDialog an overload that takes a string resource id and looks it up through the
 * dialog's own context.
 */
package com.garnonia.mo.client.im;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 通用的进度对话框，可直接用字符串资源设置提示文字
 */
public class CommonProgressDialog extends ProgressDialog {

	public CommonProgressDialog(Context context) {
		super(context);
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}
}
