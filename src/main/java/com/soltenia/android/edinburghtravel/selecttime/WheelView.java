/*
 * Wraps the shared wheel so callers work with this package's WheelAdapter and listener types.
 * setAdapter wraps the text adapter in a TextItemAdapter for display, and each listener is wrapped
 * in a forwarder that reports this view as the wheel. Forwarders compare by the wrapped listener,
 * so a remove call with a fresh wrapper finds the one added earlier.
 */
package com.soltenia.android.edinburghtravel.selecttime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.selectaddress.adapter.AddressWheelAdapter;

/**
 * 功能：滚轮控件（时间选择）。滚动、对齐、绘制都用省市区的滚轮
 * （selectaddress.WheelView），这里只把文字适配器的每一项显示成一行文字，
 * 并把滚轮的变化、滚动转给本包的监听器（wheel 为本控件）。
 */
public class WheelView extends com.soltenia.android.edinburghtravel.selectaddress.WheelView {

	/** 适配器没有给出最大长度时的默认字符数 */
	private static final int DEF_ITEM_LENGTH = 6;
	private static final int ITEM_COLOR = 0xFF888888;
	private static final int VALUE_COLOR = 0xFF333333;

	/**
	 * Kept only for getAdapter; the wheel draws from the TextItemAdapter built around it.
	 */
	private WheelAdapter adapter;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		setViewAdapter(adapter == null ? null : new TextItemAdapter(adapter));
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		super.addChangingListener(new ChangedForwarder(listener));
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		// The new forwarder equals the one added earlier, because equals compares the wrapped
		// listener by identity.
		super.removeChangingListener(new ChangedForwarder(listener));
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		super.addScrollingListener(new ScrollForwarder(listener));
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		super.removeScrollingListener(new ScrollForwarder(listener));
	}

	/** 把滚轮的变化转给本包的监听器；按监听器比较，移除时用 */
	private class ChangedForwarder implements com.soltenia.android.edinburghtravel.selectaddress.OnWheelChangedListener {
		private OnWheelChangedListener listener;

		ChangedForwarder(OnWheelChangedListener listener) {
			this.listener = listener;
		}

		@Override
		public void onChanged(com.soltenia.android.edinburghtravel.selectaddress.WheelView wheel, int oldValue, int newValue) {
			listener.onChanged(WheelView.this, oldValue, newValue);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ChangedForwarder && ((ChangedForwarder) o).listener == listener;
		}

		@Override
		public int hashCode() {
			// The identity hash matches the identity comparison in equals.
			return System.identityHashCode(listener);
		}
	}

	/** 把滚轮的开始、停止滚动转给本包的监听器；按监听器比较，移除时用 */
	private class ScrollForwarder implements com.soltenia.android.edinburghtravel.selectaddress.OnWheelScrollListener {
		private OnWheelScrollListener listener;

		ScrollForwarder(OnWheelScrollListener listener) {
			this.listener = listener;
		}

		@Override
		public void onScrollingStarted(com.soltenia.android.edinburghtravel.selectaddress.WheelView wheel) {
			listener.onScrollingStarted(WheelView.this);
		}

		@Override
		public void onScrollingFinished(com.soltenia.android.edinburghtravel.selectaddress.WheelView wheel) {
			listener.onScrollingFinished(WheelView.this);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ScrollForwarder && ((ScrollForwarder) o).listener == listener;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(listener);
		}
	}

	/** 文字适配器的一项显示成一行文字：至少最大长度个数字宽，当前项颜色深一些 */
	private class TextItemAdapter extends AddressWheelAdapter {
		private WheelAdapter items;

		TextItemAdapter(WheelAdapter items) {
			// Null items are passed because getItemsCount and getItemText are overridden to read
			// the WheelAdapter instead.
			super(WheelView.this.getContext(), null);
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.getItemsCount();
		}

		@Override
		protected String getItemText(int index) {
			return items.getItem(index);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView textView = (TextView) super.getItem(index, convertView, parent);
			// Minimum width is the width of "0" times the maximum length plus padding, e.g. "0" at
			// 9.2px and length 4 give ceil(36.8) = 37 plus 16px padding, 53; a length of 0 or less
			// uses 6.
			int length = items.getMaximumLength();
			if (length <= 0) {
				length = DEF_ITEM_LENGTH;
			}
			textView.setMinWidth((int) Math.ceil(textView.getPaint().measureText("0") * length)
					+ textView.getPaddingLeft() + textView.getPaddingRight());
			// The colour depends on currentItem at bind time, and the wheel rebinds items on every
			// draw, so the highlight follows the current item.
			textView.setTextColor(index == getCurrentItem() ? VALUE_COLOR : ITEM_COLOR);
			return textView;
		}
	}
}
