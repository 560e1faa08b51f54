/*
 * Supplies image loader display options: the same placeholder for loading, empty URIs and
 * failures, with memory and disk caching on.
 */
package com.soltenia.android.edinburghtravel.utils;

import com.soltenia.android.edinburghtravel.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 功能：图片加载器
 */

public class DisplayImageOptionsUtil {
	//图片加载器
	private DisplayImageOptionsUtil() {
	}
	/**
	 * Builds a new options object on every call.
	 */
	public static DisplayImageOptions getOptions() {
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_photo)//加载过程中显示的图片
				.showImageForEmptyUri(R.drawable.loading_photo)//uri为null时要显示的图片
				.showImageOnFail(R.drawable.loading_photo)//请求失败返回的图片
				.cacheInMemory(true)//加载的图片缓存到内存
				.cacheOnDisc(true)
				.build();
	}
}
