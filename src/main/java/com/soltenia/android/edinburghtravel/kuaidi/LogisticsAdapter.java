/*
 * List adapter that renders each LogisticsInfo as an info line and a time line, reusing rows
 * through a holder kept in the view tag. Position 0 is drawn in the main text color and every
 * later row in the secondary color.
 */
package com.soltenia.android.edinburghtravel.kuaidi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;

import java.util.List;

/**
 * 功能：物流详情的列表适配器，第一条（最新）记录突出显示
 */
public class LogisticsAdapter extends BaseAdapter {

	private List<LogisticsInfo> list;
	private Context context;

	public LogisticsAdapter(List<LogisticsInfo> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows as empty; getItem and getView are only asked for positions below this
		// count.
		return list == null ? 0 : list.size();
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
		ViewHoudle houdle;
		if (convertView == null) {
			houdle = new ViewHoudle();
			convertView = LayoutInflater.from(context).inflate(R.layout.logistics_item, parent, false);
			houdle.info = (TextView) convertView.findViewById(R.id.logistics_info);
			houdle.time = (TextView) convertView.findViewById(R.id.logistics_time);
			convertView.setTag(houdle);
		} else {
			houdle = (ViewHoudle) convertView.getTag();
		}
		LogisticsInfo data = list.get(position);
		houdle.info.setText(data.getInfo());
		houdle.time.setText(data.getDateTime());
		// Colors are set on every call, not only on inflation, because a recycled row that once
		// showed position 0 would otherwise keep the highlight.
		int color = context.getResources().getColor(position == 0 ? R.color.maintextcolor : R.color.sectextcolor);
		houdle.info.setTextColor(color);
		houdle.time.setTextColor(color);
		return convertView;
	}

	private class ViewHoudle {
		private TextView info;
		private TextView time;
	}
}
