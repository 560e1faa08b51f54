package com.soltenia.android.edinburghtravel.selectaddress.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 功能：轮廓视图适配器的接口。
 */

public interface WheelViewAdapter {

	/**
	 * Gets items count
	 * 获得项目数
	 * @return the count of wheel items
	 * 车轮项目的数量
	 */
	int getItemsCount();

	/**
	 * Gets a view for item at specified position
	 * 获得一个在指定位置的视图
	 * @param index the item index / 项目索引
	 * @param convertView the old view to reuse if possible / 旧的视图可以重复使用如果可能的话
	 * @param parent the parent that this view will eventually be attached to / 父视图，之后该视图将以依附
	 * @return the wheel item view / 轮项目视图
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Gets a view for additional item at specified position
	 * 获得一个在指定位置额外的项目查看
	 * @param convertView the old view to reuse if possible / 旧的视图可以重复使用如果可能的话
	 * @param parent the parent that this view will eventually be attached to / 父视图，之后该视图将依附
	 * @return the item view / 项目视图
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * 注册一个观察者叫做当此适配器使用的数据时的变化时
	 * @param observer the observer / 观察者
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that is called when changes happen to the data used by this adapter.
	 *
	 * @param observer the observer / 观察者
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
