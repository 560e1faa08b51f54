package com.soltenia.android.edinburghtravel.selectaddress;

/**
 * 功能：监听滚动中的点击事件
 */

public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 * 当当前项目点击回调方法
	 * @param wheel the wheel view / 车轮视图
	 * @param itemIndex the index of clicked item / 单击项的索引
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
