/*
 * Lists city names, taken from region_name, for the right side of the region picker;
 * NameListAdapter supplies the row layout and highlight. Passing -1 leaves no row highlighted
 * until setSelectedPosition is called.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;

import com.soltenia.android.edinburghtravel.bean.SevencontinentsBean;

import java.util.List;

/**
 * 功能：城市的列表（选择地区弹窗右边），选中的一行高亮
 */
public class CityDataAdapter extends NameListAdapter<SevencontinentsBean.Sevencontinents.CityData> {

	public CityDataAdapter(Context context, List<SevencontinentsBean.Sevencontinents.CityData> list) {
		super(context, list, -1);
	}

	@Override
	protected String getName(SevencontinentsBean.Sevencontinents.CityData item) {
		return item.region_name;
	}
}
