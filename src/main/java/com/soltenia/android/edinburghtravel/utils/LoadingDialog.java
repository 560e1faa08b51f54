/*
 * Keeps at most one shared loading dialog and rebuilds it when another context asks for it.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * 功能：加载视图的统一管理
 */

public class LoadingDialog {

	/**
	 * Null at start and after finishDialog; otherwise the one dialog every caller shows and
	 * dismisses.
	 */
	public static Mydialog mydialog = null;

	/**
	 * 开始加载视图
	 * @param context
	 */
	public static void startDialog(Context context) {
		// 上一个界面的加载视图不复用，为当前界面重新创建
		if (mydialog != null && ((ContextThemeWrapper) mydialog.getContext()).getBaseContext() != context) {
			finishDialog();
		}
		// Reached with null either at first use or right after the old dialog was dropped, so a
		// new one is built for this context.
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
			// Resetting lets the next startDialog build a new dialog.
			mydialog = null;
		}
	}
}
