/*
 * Shared base for single-choice name lists. CommonAdapter inflates the selectname_item row and
 * fills it through getViewItem, which writes the subclass's getName. getView then recolors that
 * row's text by comparing its position with selectedPosition. Subclasses supply only the name and
 * may extend showSelected.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.utils.CommonAdapter;
import com.soltenia.android.edinburghtravel.utils.ViewHolder;

import java.util.List;

/**
 * 功能：选择弹窗里的名字列表（洲、城市、商品类型），每行一个名字，选中的一行高亮
 */
public abstract class NameListAdapter<T> extends CommonAdapter<T> {
	/**
	 * Row index drawn as highlighted; -1, or any index outside the list, matches no row.
	 */
	private int selectedPosition;

	/**
	 * @param selectedPosition 一开始选中的行，-1 为没有
	 */
	public NameListAdapter(Context context, List<T> list, int selectedPosition) {
		super(context, list, R.layout.selectname_item);
		this.selectedPosition = selectedPosition;
	}

	/** 一行显示的名字 */
	protected abstract String getName(T item);

	/**
	 * Only stores the index; the highlight appears after the list redraws, for example via
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public void getViewItem(ViewHolder holder, T item) {
		holder.setText(R.id.selectname_item_tv, getName(item));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent builds or recycles the row first, so the color is applied on top of text that
		// is already bound.
		View view = super.getView(position, convertView, parent);
		showSelected((TextView) view.findViewById(R.id.selectname_item_tv), position == selectedPosition);
		return view;
	}

	/** 选中的一行文字为主题色，其余为深灰 */
	protected void showSelected(TextView textView, boolean selected) {
		// Both branches set a color because a recycled row may still hold the highlight.
		if (selected) {
			textView.setTextColor(context.getResources().getColor(R.color.maintextcolor));
		} else {
			textView.setTextColor(Color.parseColor("#333333"));
		}
	}
}
