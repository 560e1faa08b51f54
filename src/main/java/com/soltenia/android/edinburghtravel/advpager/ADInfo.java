/*
 * Plain holder for a carousel image's id and address; CycleViewPager hands the tapped page's
 * instance to its click listener.
 */
package com.soltenia.android.edinburghtravel.advpager;

/**
 * 功能：轮播图的数据（图片地址和id）
 */
public class ADInfo {

	private String id;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
