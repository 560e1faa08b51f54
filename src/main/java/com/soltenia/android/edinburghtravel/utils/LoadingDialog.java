package com.soltenia.android.edinburghtravel.utils;

import android.content.Context;

/**
 * 功能：加载视图的统一管理
 */

public class LoadingDialog {

	public static Mydialog mydialog = null;

	/**
	 * 开始加载视图
	 * @param context
	 */
	public static void startDialog(Context context) {
		if (mydialog == null) {
			mydialog = Mydialog.createDialog(context);
		}
		mydialog.show();
	}

	/**
	 * 结束加载视图
	 */
	public static void finishDialog() {
		if (mydialog != null) {
			mydialog.dismiss();
			mydialog = null;
		}
	}
}
