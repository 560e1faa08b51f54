/*
 * A list adapter that shows each playback-info row as an image, a "price_type:price" label and a
 * corner badge. The badge is visible only when the row's count is the string "0". Each row view is
 * inflated once and its child views are cached in a ViewHoudle stored as the view's tag, so a
 * recycled view only needs its data rebound.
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
import com.soltenia.android.edinburghtravel.bean.CollectionLivePlayDatabean;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 视频回放户adapter
 *
 */
public class CollectionShopinfoAdapter extends BaseAdapter {
	private Context context;
	private List<CollectionLivePlayDatabean.CollectionLivePlayData.CollectionLivePlayinfo> list;
	public CollectionShopinfoAdapter(Context context,List<CollectionLivePlayDatabean.CollectionLivePlayData.CollectionLivePlayinfo> msg) {
		this.context=context;
		this.list=msg;
	}
	@Override
	public int getCount() {
		// The list must be non-null, since isEmpty is called on it; an empty list gives zero rows.
		return list.isEmpty()?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the row object, so callers must read the
		// row from the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoudle houdle;
		if(convertView==null){
			houdle=new ViewHoudle();
			convertView=LayoutInflater.from(context).inflate(R.layout.liveplaylistview_item, parent, false);
			houdle.mImageView=(ImageView)convertView.findViewById(R.id.liveplay_item_image);
			houdle.priceTextView=(TextView)convertView.findViewById(R.id.tv_intro_tv);
			houdle.jiaobiaoImageView=(ImageView)convertView.findViewById(R.id.jiaobiao_imageview);
			convertView.setTag(houdle);
		}else{
			houdle=(ViewHoudle)convertView.getTag();
		}
		ImageLoader imageLoader=ImageLoader.getInstance();
		// The image is fetched through the shared ImageLoader instance with the common display
		// options, and the holder's ImageView is the target.
		imageLoader.displayImage(list.get(position).img, houdle.mImageView, DisplayImageOptionsUtil.getOptions()); 
		houdle.priceTextView.setText(list.get(position).price_type+":"+list.get(position).price);
		// Both branches set visibility, so a recycled view never keeps the badge state of the row
		// it showed before.
		if("0".equals(list.get(position).count)){
			houdle.jiaobiaoImageView.setVisibility(TextView.VISIBLE);
		}else{
			houdle.jiaobiaoImageView.setVisibility(TextView.GONE);
		}
		return convertView;
	}
	class ViewHoudle{
		private ImageView mImageView;
		private TextView priceTextView;
		private ImageView jiaobiaoImageView;
	}

}
