/*
 * Makes an activity's status bar translucent on Android 4.4 (KitKat) and later, and leaves older
 * systems as they are.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 功能：屏幕相关的工具类
 */
public class ScreenUtils {

	private ScreenUtils() {
	}

	/**
	 * 沉浸式状态栏（4.4及以上透明状态栏，以下不处理）
	 */
	public static void setTransparentStatusBar(Activity activity) {
		// FLAG_TRANSLUCENT_STATUS first exists in KitKat, so older systems skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
