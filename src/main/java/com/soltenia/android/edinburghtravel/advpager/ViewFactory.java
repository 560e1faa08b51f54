/*
 * Builds one center-cropped ImageView per banner image and passes its URL to the shared
 * ImageLoader, which fills the view once the image loads.
 */
package com.soltenia.android.edinburghtravel.advpager;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 功能：生成轮播图用的ImageView，图片由ImageLoader加载（调用前需初始化ImageLoader）
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
