package com.soltenia.android.edinburghtravel.selectaddress;

/**
 * 功能：滚动监听的侦听器
 */

public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started
	 * 回调方法开始滚动
	 * @param wheel
	 *            the wheel view whose state has changed
	 *            其状态已更改的车轮视图
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended
	 * 回调方法当滚动结束时
	 * @param wheel
	 *            the wheel view whose state has changed
	 * 			其状态已更改的车轮视图
	 */
	void onScrollingFinished(WheelView wheel);
}
