/*
 * Binds a list of Homedata entries to rows of homelistview_item and reuses inflated rows through a
 * holder stored as each row's tag. Each bind fills the text fields and loads the goods image and
 * the avatar through ImageLoader. It also picks the collect icon from collection_stat. Tapping the
 * icon posts the stored user name and the entry's buyer_good_id to HttpUtils.collection with
 * Helper.Post. On success it updates the entry in the shared list and calls notifyDataSetChanged
 * so getView redraws from it. The adapter keeps the caller's list itself, so changes made by the
 * caller or by the callback show on the next bind.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.bean.HomedataBean;
import com.soltenia.android.edinburghtravel.utils.CircleImageView;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
	/**
	 * Used both to create usp and to inflate each row.
	 */
	private Context context;

	/**
	 * Created once in the constructor; its getUserName value is sent as phoneid with every collect
	 * request.
	 */
	private UserSharedPreferences usp;
	/**
	 * The caller's list, not a copy; getView and the click handlers index into it directly, so it
	 * must not be null.
	 */
	private List<HomedataBean.Homedata> list;

	public HomeAdapter(Context context, List<HomedataBean.Homedata> list) {
		this.usp = new UserSharedPreferences(context);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// An empty list gives 0, the same as size(); a null list throws NullPointerException here.
		return list.isEmpty() ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the entry; code that needs the data reads list by
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Caches the child views found once per inflated row, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHoudle {
		private CircleImageView mCircleImageView;
		private TextView mUsername;
		private TextView mAddress;
		private ImageView mImageView;

		private TextView shopTitle;
		private TextView price;
		private TextView size;
		private TextView mNumber;
		private TextView mtjAddress;
		private TextView mTime;
		private TextView pinlunView;
		private LinearLayout mLayout;
		private TextView numTextView;
		private TextView commenTextView;
		private ImageView soucanImageView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHoudle houdle;
		// A null convertView means no recycled row is available; inflating with attachToRoot false
		// applies the parent's layout params but leaves attaching to the ListView.
		if (convertView == null) {
			houdle = new ViewHoudle();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.homelistview_item, parent, false);
			houdle.mCircleImageView = (CircleImageView) convertView
					.findViewById(R.id.homeitem_cricleimageview);
			houdle.mUsername = (TextView) convertView
					.findViewById(R.id.homeitem_username);
			houdle.mAddress = (TextView) convertView
					.findViewById(R.id.homeitem_address);
			houdle.mImageView = (ImageView) convertView
					.findViewById(R.id.homeitem_imageview);
			houdle.shopTitle = (TextView) convertView
					.findViewById(R.id.homeitem_titlename);
			houdle.price = (TextView) convertView
					.findViewById(R.id.homeitem_price);
			houdle.size = (TextView) convertView
					.findViewById(R.id.homeitem_size);
			houdle.mNumber = (TextView) convertView
					.findViewById(R.id.homeitem_gonum);
			houdle.mtjAddress = (TextView) convertView
					.findViewById(R.id.homeitem_tjaddress);
			houdle.mTime = (TextView) convertView
					.findViewById(R.id.homeitem_times);
			houdle.pinlunView = (TextView) convertView
					.findViewById(R.id.homeitem_commentbtn);// 评论数量
			houdle.mLayout = (LinearLayout) convertView
					.findViewById(R.id.shoucan_homelayout);
			houdle.soucanImageView = (ImageView) convertView
					.findViewById(R.id.home_shoucang_imageview);
			houdle.numTextView = (TextView) convertView
					.findViewById(R.id.home_shoucanum);

			convertView.setTag(houdle);
		} else {
			houdle = (ViewHoudle) convertView.getTag();
		}
		// Every field is set on every call, because a recycled row still shows the previous
		// entry's values until overwritten.
		houdle.mAddress.setText(list.get(position).buyer_goods_region);// 商品地区
		ImageLoader imageLoader = ImageLoader.getInstance();// 图片对应的商品图片
		// The goods image URL is HttpUtils.photourl followed by the stored image path, while the
		// avatar below uses headimg as it is, with no prefix.
		String imgaeUrl = HttpUtils.photourl
				+ list.get(position).buyer_goods_imgs;
		imageLoader.displayImage(imgaeUrl, houdle.mImageView,
				DisplayImageOptionsUtil.getOptions());
		imageLoader.displayImage(list.get(position).headimg,
				houdle.mCircleImageView, DisplayImageOptionsUtil.getOptions());// 加载用户头像
		houdle.shopTitle.setText(list.get(position).buyer_goods_name);// 商品名称

		houdle.size.setText("商品规格：" + list.get(position).buyer_good_type);// 商品规格

		houdle.price.setText("心理价位：" + list.get(position).buyer_goods_pricetype
				+ list.get(position).buyer_goods_price);// 心理价位
		houdle.mNumber.setText("购买数量：" + list.get(position).buyer_goods_count);// 购买数量
		houdle.mTime.setText("发布时间：" + list.get(position).buyer_goods_addtime);// 发布时间
		houdle.mtjAddress.setText("推荐地区：" + list.get(position).buyer_goods_region);// 推荐地址

		houdle.mUsername.setText(list.get(position).nickname);// 用户名
		// Counts are wrapped in parentheses, e.g. collection_count "3" shows "(3)".
		houdle.numTextView.setText("(" + list.get(position).collection_count
				+ ")");
		houdle.pinlunView.setText("(" + list.get(position).comment_count + ")");// 评论数量

		// Only the exact string "1" counts as collected; null or any other value gives the white
		// icon, and both branches reset a recycled row's icon.
		if ("1".equals(list.get(position).collection_stat)) {
			houdle.soucanImageView.setImageResource(R.drawable.shoucanselect);
		} else {
			houdle.soucanImageView.setImageResource(R.drawable.shoucanwhite);
		}

		// A new listener replaces the old one on every bind and captures this call's position and
		// holder.
		houdle.soucanImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The entry is read again at click time, so if the list changed after binding,
				// position may point to a different entry.
				final HomedataBean.Homedata item = list.get(position);
				RequestParams params = new RequestParams();
				params.addBodyParameter("phoneid", usp.getUserName());
				params.addBodyParameter("collection_publishid",
						item.buyer_good_id);
				// The request is sent whatever the entry's current collection_stat is; only the
				// success path checks it.
				Helper.Post(HttpUtils.collection, params,
						new OnHandleCallback() {
							@Override
							public void onSuccess(String r) {
								houdle.soucanImageView
										.setImageResource(R.drawable.shoucanselect);
								// Shows the stored count plus one, e.g. "5" becomes "(6)".
								// Integer.valueOf throws NumberFormatException if
								// collection_count is null or not integer text.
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
								// Debug output of the server reply and the goods id.
								System.out.println(r + "-----"
										+ item.buyer_good_id);
							}

							// Failures are ignored, so the icon and count keep their bound values.
							@Override
							public void onFailure(String msg) {

							}
						});
			}
		});

		return convertView;
	}

}
