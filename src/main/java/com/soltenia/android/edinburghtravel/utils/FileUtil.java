/*
 * Returns a named subdirectory of the app cache, using the external cache when storage is mounted
 * and the internal cache when it isn't or the external directory is null.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 功能：缓存目录
 */
public class FileUtil {

	/**
	 * 外部存储可用时取外部缓存目录，否则取内部缓存目录
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		File dir = new File(cacheDir, uniqueName);
		// The File is returned whether or not mkdirs created anything, such as when the directory
		// already exists.
		dir.mkdirs();
		return dir;
	}
}
