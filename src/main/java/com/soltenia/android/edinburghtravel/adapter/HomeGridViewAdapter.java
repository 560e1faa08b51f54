/*
 * Binds Homedata entries to home_grideview_item cells, using the same holder-as-tag reuse and the
 * same collect request as the list adapter, with fewer fields. The title gets a coloured prefix
 * through a SpannableStringBuilder, and the price shows the price type and value with no label.
 * Tapping the collect icon posts the user name and buyer_good_id to HttpUtils.collection, then
 * updates the entry and rebinds on success. Tapping the comment count opens CommentActivity with
 * the entry id and the comment list and post endpoints as extras.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.CommentActivity;
import com.soltenia.android.edinburghtravel.bean.HomedataBean;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeGridViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept by reference; getCount and each bind read it directly, so it must
	 * not be null.
	 */
	private List<HomedataBean.Homedata> list;

	/**
	 * Supplies the user name sent as phoneid on collect requests.
	 */
	private UserSharedPreferences usp;

	public HomeGridViewAdapter(Context context, List<HomedataBean.Homedata> list) {
		this.context = context;
		this.list = list;
		usp = new UserSharedPreferences(context);
	}

	@Override
	public int getCount() {
		// An empty list gives 0; a null list throws NullPointerException.
		return list.isEmpty() ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the entry.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Holds the views looked up once per inflated cell; stored as the cell's tag and read back on
	 * reuse.
	 */
	class ViewHoudle {
		private ImageView mImageView;
		private TextView titleTextView;
		private TextView priceTextView;
		private TextView mTimeView;
		private TextView pinlunView;

		private TextView numTextView;
		private ImageView soucanImageView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHoudle houdle;

		if (convertView == null) {
			houdle = new ViewHoudle();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_grideview_item, parent, false);
			houdle.mImageView = (ImageView) convertView
					.findViewById(R.id.gridview_imageview);
			houdle.titleTextView = (TextView) convertView
					.findViewById(R.id.gridview_titlename);
			houdle.priceTextView = (TextView) convertView
					.findViewById(R.id.gridview_price);
			// These ids are looked up inside the grid cell layout, so that layout must contain
			// views with them.
			houdle.mTimeView = (TextView) convertView
					.findViewById(R.id.homeitem_times);
			houdle.pinlunView = (TextView) convertView
					.findViewById(R.id.homeitem_commentbtn);
			houdle.soucanImageView = (ImageView) convertView
					.findViewById(R.id.home_shoucang_imageview);
			houdle.numTextView = (TextView) convertView
					.findViewById(R.id.home_shoucanum);
			convertView.setTag(houdle);

		} else {
			houdle = (ViewHoudle) convertView.getTag();
		}
		// The image URL is HttpUtils.photourl plus the stored image path, the same as in the list
		// rows.
		ImageLoader imageLoader = ImageLoader.getInstance();
		String imageUrl = HttpUtils.photourl + list.get(position).buyer_goods_imgs;
		imageLoader.displayImage(imageUrl, houdle.mImageView,
				DisplayImageOptionsUtil.getOptions());
		// This plain title is replaced at once by the styled text below.
		houdle.titleTextView.setText(list.get(position).buyer_goods_name);

		String str = " 我 想 要 "+list.get(position).buyer_goods_name;
		// str always begins with the prefix, so fstart is 0 and fend is its length, 7 characters,
		// so only the prefix is coloured.
		int fstart = str.indexOf(" 我 想 要 ") ;
		int fend = fstart + " 我 想 要 ".length();

		// The colour is an opaque ARGB value, and SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at
		// the span's end take the colour as well.
		SpannableStringBuilder style=new SpannableStringBuilder(str);

		//设置字体颜色
		style.setSpan(new ForegroundColorSpan(0xFFdc143c),fstart,fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		houdle.titleTextView.setText(style);//设置文字

		// Price type and price are joined with nothing between them, e.g. "$" and "20" give "$20".
		houdle.priceTextView.setText(list.get(position).buyer_goods_pricetype
				+ list.get(position).buyer_goods_price);
		houdle.mTimeView.setText(list.get(position).buyer_goods_addtime);

		// Counts show in parentheses, e.g. "4" gives "(4)".
		houdle.numTextView.setText("(" + list.get(position).collection_count
				+ ")");
		houdle.pinlunView.setText("(" + list.get(position).comment_count + ")");

		// Only "1" shows the selected icon; every other value, null included, resets the cell to
		// the white icon.
		if ("1".equals(list.get(position).collection_stat)) {

			houdle.soucanImageView.setImageResource(R.drawable.shoucanselect);

		} else {
			houdle.soucanImageView.setImageResource(R.drawable.shoucanwhite);
		}

		// Rebound on each call with this call's position and holder, so a reused cell never keeps
		// an old entry's handler.
		houdle.soucanImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Read at click time, so a list changed since binding may give a different entry
				// for this position.
				final HomedataBean.Homedata item = list.get(position);
				RequestParams params = new RequestParams();
				params.addBodyParameter("phoneid", usp.getUserName());
				params.addBodyParameter("collection_publishid",
						item.buyer_good_id);
				Helper.Post(HttpUtils.collection, params,
						new OnHandleCallback() {

							@Override
							public void onSuccess(String r) {
								houdle.soucanImageView
										.setImageResource(R.drawable.shoucanselect);
								// Shows the stored count plus one, e.g. "5" becomes "(6)".
								// Non-integer or null text throws NumberFormatException.
								int nums = Integer
										.valueOf(item.collection_count);
								nums += 1;
								houdle.numTextView.setText("(" + nums + ")");
								// The entry itself is marked collected (counted once) and the
								// rows are bound again, so a row recycled before the reply shows
								// its own entry.
								if (!"1".equals(item.collection_stat)) {
									item.collection_count = String.valueOf(nums);
								}
								item.collection_stat = "1";
								notifyDataSetChanged();
							}

							// Failures are ignored, so the icon and count keep their bound values.
							@Override
							public void onFailure(String msg) {

							}
						});
			}
		});
		
		//评论
		houdle.pinlunView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The extras are the entry's buyer_good_id and the two comment endpoints from
				// HttpUtils, under the keys "id", "url" and "posturl".
				Intent intent = new Intent();
				intent.setClass(context, CommentActivity.class);
				intent.putExtra("id", list.get(position).buyer_good_id);
				intent.putExtra("url", HttpUtils.commentlist);
				intent.putExtra("posturl", HttpUtils.comment_post);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

}
