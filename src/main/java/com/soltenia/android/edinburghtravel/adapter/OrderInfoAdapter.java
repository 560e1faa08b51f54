/*
 * Shows the items of an order as list rows, filling each row from an OrderInfobean.Orderinfo
 * through CommonAdapter's ViewHolder.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.view.View;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.bean.OrderInfobean;
import com.soltenia.android.edinburghtravel.utils.CommonAdapter;
import com.soltenia.android.edinburghtravel.utils.ViewHolder;

import java.util.List;

public class OrderInfoAdapter extends CommonAdapter<OrderInfobean.Orderinfo>{

	public OrderInfoAdapter(Context context, List<OrderInfobean.Orderinfo> mDatas,int layoutitemid) {
		super(context, mDatas, layoutitemid);
	}

	@Override
	public void getViewItem(ViewHolder holder, OrderInfobean.Orderinfo t) {
		// The image, name, spec, price and count are set on every bind. The price type string sits
		// directly before the price with no separator. The address view is hidden on every row.
		holder.setImageviewLoaders(R.id.liveiteminfo_imageview, t.buyer_goods_imgs);
		holder.setText(R.id.liveiteminfo_title, t.buyer_goods_name);
		holder.setText(R.id.liveiteminfo_size, "商品规格："+t.buyer_goods_rule);
		holder.setText(R.id.liveiteminfo_price, "商品价格："+t.buyer_goods_pricetype+t.buyer_goods_price);
		holder.setText(R.id.liveiteminfo_nums, "购买数量："+t.count);
		holder.getView(R.id.liveiteminfo_address).setVisibility(View.GONE);
	}
	
}
