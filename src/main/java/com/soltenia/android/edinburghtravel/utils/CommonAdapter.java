/*
 * Base list adapter over a List: getView gets a ViewHolder for the single item layout through
 * ViewHolder.get, passes it with the item at that position to the subclass's getViewItem, and
 * returns the holder's view.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 功能：通用的单布局适配器，子类只需在getViewItem中绑定数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context context;
	private List<T> mDatas;
	private int mLayoutItemId;

	public CommonAdapter(Context context, List<T> mDatas, int layoutItemId) {
		this.context = context;
		this.mDatas = mDatas;
		this.mLayoutItemId = layoutItemId;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem is never reached for it by a list asking in
		// range.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, mLayoutItemId);
		getViewItem(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void getViewItem(ViewHolder holder, T item);
}
