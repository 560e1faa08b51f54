/*
 * Lists the shops' quotes for a pending order, one row per entry in shopList, showing the
 * nickname, amount and a checkbox. The checkbox state is read from the entry at the same index in
 * list, so the two lists run in parallel, and list must hold at least as many entries as shopList.
 * The adapter only displays the selection and sets no listener on the checkbox.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.bean.PendingOrdermaijiabean;
import com.soltenia.android.edinburghtravel.bean.ScrollviewListBean;

import java.util.List;

public class PendScrollviewListviewAdapter extends BaseAdapter{
	private Context context;
	private List<ScrollviewListBean> list;
	public List<PendingOrdermaijiabean.PendingOrdermaijia.Quote> shopList;//店铺数据
	
	/** 封装布局组件的类 */
	class ViewHoudle {
		private CheckBox mCheckBox;//单选框
		private TextView username;
		private TextView price;

	}
	
	public PendScrollviewListviewAdapter(Context context, List<ScrollviewListBean> list,List<PendingOrdermaijiabean.PendingOrdermaijia.Quote> shopList) {
		this.context = context;
		this.list = list;
		this.shopList = shopList;
	}

	@Override
	public int getCount() {
		// The row count follows shopList alone; list is not consulted here.
		return (shopList.isEmpty())?0:shopList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHoudle houdle;
		if (convertView == null) {
			houdle = new ViewHoudle();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.scrollviewlistview_item, parent, false);
			houdle.mCheckBox =(CheckBox) convertView.findViewById(R.id.shopitem_checkbox);
			houdle.username =(TextView) convertView.findViewById(R.id.scrollview_username);
			houdle.price =(TextView) convertView.findViewById(R.id.scrollview_price);
			convertView.setTag(houdle);
		}else{
			houdle = (ViewHoudle) convertView.getTag();
		}
		houdle.username.setText(shopList.get(position).nickname);
		houdle.price.setText("金额：￥"+shopList.get(position).actmoney);
		// Both states are set explicitly because a recycled row otherwise keeps the checkbox state
		// of the row it showed before.
		if (list.get(position).isChecked()){
			houdle.mCheckBox.setChecked(true);
		}else{
			houdle.mCheckBox.setChecked(false);
		}
		return convertView;
	}

}
