package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.bean.SevencontinentsBean;

import java.util.List;

/**
 * 功能：城市的列表（选择地区弹窗右边），选中的一行高亮
 */
public class CityDataAdapter extends BaseAdapter {
	private Context context;
	private List<SevencontinentsBean.Sevencontinents.CityData> list;
	private int selectedPosition = -1;

	public CityDataAdapter(Context context, List<SevencontinentsBean.Sevencontinents.CityData> list) {
		this.context = context;
		this.list = list;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.selectname_item, parent, false);
		}
		textView = (TextView) convertView.findViewById(R.id.selectname_item_tv);
		textView.setText(list.get(position).region_name);
		if (position == selectedPosition) {
			textView.setTextColor(context.getResources().getColor(R.color.maintextcolor));
		} else {
			textView.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}
}
