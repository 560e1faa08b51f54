/*
 * Helpers for two fixed external-storage directories whose paths are built once at class load.
 * isFileExist and createSDDir are relative to SDPATH, while deleteDir takes a full path.
 */
package com.soltenia.android.edinburghtravel.photo;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 功能：图片文件目录工具（SDPATH 存放裁剪后的图片，SDPATH1 存放拍照的临时图片）
 */
public class PhotoFileUtils {

	public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";
	public static String SDPATH1 = Environment.getExternalStorageDirectory() + "/tempImage/";

	/** SDPATH 下的文件或目录是否存在 */
	public static boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/** 在 SDPATH 下创建目录 */
	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName);
		// mkdirs also creates missing parents; only a failed creation throws.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建目录：" + dir.getPath());
		}
		return dir;
	}

	/** 删除目录及其中的文件 */
	public static void deleteDir(String path) {
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		// listFiles can return null, hence the guard; failed deletions are ignored silently.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDir(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		dir.delete();
	}
}
