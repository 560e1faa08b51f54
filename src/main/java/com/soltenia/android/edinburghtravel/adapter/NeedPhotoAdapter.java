/*
 * Feeds a thumbnail strip from a list of image addresses, loading each image with the shared
 * display options. The row at the stored selection index gets the main color as its background,
 * while the others stay transparent. The first image starts selected.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 功能：大图界面下方的缩略图，正在显示的那张高亮
 */
public class NeedPhotoAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private int selection = 0;

	public NeedPhotoAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only records the index; the list must redraw for the highlight to move.
	 */
	public void setSeclection(int position) {
		selection = position;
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
		ImageView imageView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.needphoto_item, parent, false);
		}
		// No holder is used, so the image view is looked up on every bind, whether the row is new
		// or recycled.
		imageView = (ImageView) convertView.findViewById(R.id.needphoto_item_image);
		ImageLoader.getInstance().displayImage(list.get(position), imageView, DisplayImageOptionsUtil.getOptions());
		// 选中的缩略图加橙色边框
		if (position == selection) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.maintextcolor));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		return convertView;
	}
}
