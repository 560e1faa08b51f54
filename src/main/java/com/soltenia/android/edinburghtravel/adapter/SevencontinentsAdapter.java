/*
 * Lists continent names from region_name for the left side of the region picker, starting with row
 * 0 highlighted.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.bean.SevencontinentsBean;

import java.util.List;

/**
 * 功能：洲的列表（选择地区弹窗左边），一开始选中第一行；选中的一行白底高亮
 */
public class SevencontinentsAdapter extends NameListAdapter<SevencontinentsBean.Sevencontinents> {

	public SevencontinentsAdapter(Context context, List<SevencontinentsBean.Sevencontinents> list) {
		super(context, list, 0);
	}

	@Override
	protected String getName(SevencontinentsBean.Sevencontinents item) {
		return item.region_name;
	}

	/**
	 * Adds a background on top of the base text color: white for the selected row and light gray
	 * for the rest. It is set in both cases because rows are recycled.
	 */
	@Override
	protected void showSelected(TextView textView, boolean selected) {
		textView.setBackgroundColor(selected ? Color.WHITE : Color.parseColor("#F0F0F0"));
		super.showSelected(textView, selected);
	}
}
