/*
 * Shows the goods of one live listing, one row per Myliveplaydatainfo, in the nested list that
 * MyliveplayAdapter builds on every bind of its own row. Each row loads the goods image through
 * ImageLoader and fills in name, price, count and rule as labelled text. Inflated views are reused
 * through a ViewHoudle held in the view's tag.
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
import com.soltenia.android.edinburghtravel.bean.MyliveplaydataBean;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的直播 宝贝 item ListView adapter
 *
 */
public class MyliveplayItemAdapter extends BaseAdapter {
	private Context context;
	private List<MyliveplaydataBean.Myliveplaydata.Myliveplaydatainfo> msg;

	public MyliveplayItemAdapter(Context context,List<MyliveplaydataBean.Myliveplaydata.Myliveplaydatainfo> msg) {
		this.context = context;
		this.msg = msg;
	}

	@Override
	public int getCount() {
		// Same as msg.size(); an empty list gives no rows, and a null msg throws here.
		return msg.isEmpty() ? 0 : msg.size();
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
		/**视图复用****/
		ViewHoudle houdle;
		// Only a new row is inflated and has its views looked up; a recycled view returns its
		// holder through the tag.
		if (convertView == null) {
			//新建
			houdle = new ViewHoudle();
			//装载
			convertView = LayoutInflater.from(context).inflate(R.layout.myliveplay_item_item, parent, false);
			//初始化
			houdle.mImageView = (ImageView) convertView.findViewById(R.id.liveitems_imageview);//商品图片
			houdle.shopTitle = (TextView) convertView.findViewById(R.id.liveitems_titlename);//商品名称
			houdle.price = (TextView) convertView.findViewById(R.id.liveitems_price);//商品价格
			houdle.size = (TextView) convertView.findViewById(R.id.liveitems_size);//商品规格
			houdle.mNumber = (TextView) convertView.findViewById(R.id.liveitems_nums);//商品数量
			//Tag
			convertView.setTag(houdle);
		} else {
			//复用
			houdle = (ViewHoudle) convertView.getTag();
		}
		
		/**Item内容***/
		//图片
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Loads the image asynchronously with the shared options from DisplayImageOptionsUtil.
		imageLoader.displayImage(msg.get(position).img, houdle.mImageView,DisplayImageOptionsUtil.getOptions());
		houdle.shopTitle.setText(msg.get(position).name);
		// price_type and price are joined with no separator, so a type of "x" and a price of "8"
		// give "商品价格：x8".
		houdle.price.setText("商品价格："+msg.get(position).price_type+msg.get(position).price);
		houdle.mNumber.setText("商品数量："+msg.get(position).count);
		// A missing field shows as "null" through string concatenation.
		houdle.size.setText("商品规格："+msg.get(position).rule);
		
		return convertView;
	}

	/**
	 * Keeps the five views of one row so a recycled row skips findViewById.
	 */
	private class ViewHoudle {
		/**内容****/
		private ImageView mImageView;
		private TextView shopTitle;
		private TextView price;
		private TextView size;
		private TextView mNumber;
	}
}
