/*
 * Binds live-shop products to grid or list rows. Each row shows an image loaded through the shared
 * ImageLoader instance, a "price_type:price" label and a corner badge. The badge appears only when
 * the product's count is exactly the string "0". Rows reuse a holder kept in the view tag.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.bean.LiveShopDatainfoBean;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播商品展示列表
 */

public class LivePlayListviewItemAdapter extends BaseAdapter {
	private Context context;
	private List<LiveShopDatainfoBean.LiveShopDatainfo> list;

	public LivePlayListviewItemAdapter(Context context,
			List<LiveShopDatainfoBean.LiveShopDatainfo> msg) {
		this.context = context;
		this.list = msg;
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list gives zero rows.
		return list.isEmpty() ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoudle houdle;
		if (convertView == null) {
			houdle = new ViewHoudle();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.liveplaylistview_item, parent, false);
			houdle.mImageView = (ImageView) convertView
					.findViewById(R.id.liveplay_item_image);
			houdle.priceTextView = (TextView) convertView
					.findViewById(R.id.tv_intro_tv);
			houdle.jiaobiaoImageView = (ImageView) convertView
					.findViewById(R.id.jiaobiao_imageview);
			convertView.setTag(houdle);
		} else {
			houdle = (ViewHoudle) convertView.getTag();
		}
		ImageLoader loader = ImageLoader.getInstance();
		// The image address is a fixed prefix joined with the product's img path, so img must be a
		// path relative to that prefix.
		loader.displayImage("http://www.travelshop.example/api/data" + list.get(position).img,
				houdle.mImageView, DisplayImageOptionsUtil.getOptions());
		// For example, price_type "现价" and price "99" display "现价:99".
		houdle.priceTextView.setText(list.get(position).price_type + ":"
				+ list.get(position).price);
		// count为0表示库存不足时显示
		if ("0".equals(list.get(position).count)) {
			// Only the exact string "0" shows the badge. The else branch is needed because a
			// recycled row may still have the badge visible from another product.
			houdle.jiaobiaoImageView.setVisibility(View.VISIBLE);
		} else {
			houdle.jiaobiaoImageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the three views so each inflated row is looked up only once.
	 */
	class ViewHoudle {
		private ImageView mImageView;
		private TextView priceTextView;
		private ImageView jiaobiaoImageView;

	}
}
