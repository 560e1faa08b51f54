/*
 * Lists goods type names from goodtype_name, relying on NameListAdapter for layout and
 * highlighting. It starts with -1, so no type is highlighted until a position is set.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;

import com.soltenia.android.edinburghtravel.bean.GoodTypeBean;

import java.util.List;

/**
 * 功能：商品类型的列表，选中的一行高亮
 */
public class GoodsTypeAdapter extends NameListAdapter<GoodTypeBean.GoodType> {

	public GoodsTypeAdapter(Context context, List<GoodTypeBean.GoodType> list) {
		super(context, list, -1);
	}

	@Override
	protected String getName(GoodTypeBean.GoodType item) {
		return item.goodtype_name;
	}
}
