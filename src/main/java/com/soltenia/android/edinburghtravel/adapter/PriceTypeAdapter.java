/*
 * Shows price types as list rows, one text row per PriceTypeData.PriceType.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.bean.PriceTypeData;
import com.soltenia.android.edinburghtravel.utils.CommonAdapter;
import com.soltenia.android.edinburghtravel.utils.ViewHolder;

import java.util.List;

public class PriceTypeAdapter extends CommonAdapter<PriceTypeData.PriceType>{

	public PriceTypeAdapter(Context context, List<PriceTypeData.PriceType> mDatas,
			int layoutitemid) {
		super(context, mDatas, layoutitemid);
	}

	@Override
	public void getViewItem(ViewHolder holder,PriceTypeData.PriceType t) {
		// Each row displays only the type's name field, written into the court_name_itemtv view on
		// every bind.
		holder.setText(R.id.court_name_itemtv, t.name);
	}

}
