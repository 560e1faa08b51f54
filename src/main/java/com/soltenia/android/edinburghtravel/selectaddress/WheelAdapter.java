package com.soltenia.android.edinburghtravel.selectaddress;

/**
 * 功能：轮式视图的适配器接口
 */

public interface WheelAdapter {
	
	/**
	 *获取数据的项目数。
	 *
	 * @return the items count / 项目数
	 */
	public int getItemsCount();
	
	/**
	 * 获取指定索引的项目
	 *
	 * @param index the item index / 项目索引
	 * @return the wheel item text or null /车轮项目文本或空
	 */
	public String getItem(int index);

	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * 获得最大项目的长度。它用于确定轮子宽度。
	 * If -1 is returned there will be used the default wheel width.
	 * 如果返回的是- 1，会用默认的轮子宽度。
	 *
	 * @return the maximum item length or -1 最大项长度
	 */
	public int getMaximumLength();
}
