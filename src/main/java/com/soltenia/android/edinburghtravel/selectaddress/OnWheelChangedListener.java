package com.soltenia.android.edinburghtravel.selectaddress;

/**
 * 功能：滚动中的监听事件
 */

public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * 当当前项目更改时调用回调方法
	 * @param wheel the wheel view whose state has changed
	 * 其状态已更改的车轮视图
	 * @param oldValue the old value of current item
	 * 旧值当前项
	 * @param newValue the new value of current item
	 * 新值当前的项目
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
