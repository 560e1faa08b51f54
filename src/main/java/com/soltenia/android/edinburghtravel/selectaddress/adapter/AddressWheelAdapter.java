/*
 * Picker wheel adapter that shows each string of an array as a centred single-line TextView,
 * reusing any TextView passed back in. Observers are registered with a DataSetObservable, and
 * subclasses can override getItemsCount and getItemText to take the text from elsewhere.
 */
package com.soltenia.android.edinburghtravel.selectaddress.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 功能：省、市、区滚轮的适配器，每一项是一行文字（时间滚轮也用它显示文字）
 */
public class AddressWheelAdapter implements WheelViewAdapter {

	private Context context;
	/**
	 * May be null when a subclass overrides both getItemsCount and getItemText, as the time
	 * wheel's adapter does.
	 */
	private String[] items;
	private DataSetObservable observable = new DataSetObservable();

	public AddressWheelAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	/** 第 index 项的文字 */
	protected String getItemText(int index) {
		return items[index];
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView;
		// A reused TextView keeps its earlier styling and only gets new text; anything else,
		// including null, gets a freshly styled view.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// 8dp converted to pixels using the screen density.
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(padding, padding, padding, padding);
		}
		textView.setText(getItemText(index));
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
