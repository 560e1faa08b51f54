/*
 * Fills each row of an order's nested goods list from one goods entry, using the holder helper's
 * image loader for the picture and its text setters for the labelled fields.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.bean.DirectorderdataBean;
import com.soltenia.android.edinburghtravel.utils.CommonAdapter;
import com.soltenia.android.edinburghtravel.utils.ViewHolder;

import java.util.List;

public class LiveplayiteninfoAdapter extends CommonAdapter<DirectorderdataBean.Directorderdata.Directorderinfo> {
    
    public LiveplayiteninfoAdapter(Context context,List<DirectorderdataBean.Directorderdata.Directorderinfo> msg, int mLayoutItemId) {
	super(context, msg, mLayoutItemId);
    }

    @Override
    public void getViewItem(ViewHolder helper, DirectorderdataBean.Directorderdata.Directorderinfo item) {
	helper.setImageviewLoaders(R.id.liveiteminfo_imageview, item.buyer_goods_imgs);
	helper.setText(R.id.liveiteminfo_title, item.buyer_goods_name);
	helper.setText(R.id.liveiteminfo_size, "商品规格："+item.buyer_goods_rule);
	// Price type and price are joined with no separator, so type "X" and price "20" show as
	// 商品价格：X20.
	helper.setText(R.id.liveiteminfo_price, "商品价格："+item.buyer_goods_pricetype+item.buyer_goods_price);
	helper.setText(R.id.liveiteminfo_nums, "购买数量："+item.count);
	helper.setText(R.id.liveiteminfo_address, "推荐地区："+item.buyer_goods_region);
    }
    
}
