package com.soltenia.android.edinburghtravel.pulllistview;

/**
 * 功能：PullToRefreshListView;
 */

public interface Pullable {

	/**
	 * 判断是否可以下拉,如果不需要下拉功能可以直接返回false
	 *
	 * @return true 如果可以下拉否则返回false
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉,如果不需上拉功能可以直接返回false
	 *
	 * @return true 如果可以上拉否则返回false
	 */
	boolean canPullUp();
}
