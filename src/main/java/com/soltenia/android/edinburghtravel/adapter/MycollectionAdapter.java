/*
 * Binds each collected request (HomedataBean.Homedata) to a row of the homelistview_item layout,
 * showing its goods, buyer and counts. Each row has a checkbox: whether it shows follows the
 * static MycollectionActivity.visiablecheckbox flag, and whether it is ticked comes from a
 * parallel list of maps. Rows are recycled through a ViewHoudles holder stored as the view's tag,
 * so every getView call must set each widget again. Tapping the heart area posts a delete to
 * HttpUtils.delcollection. On a "1" reply it sets the item's collection_stat to "0" and calls
 * notifyDataSetChanged, so the heart redraws white.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.MycollectionActivity;
import com.soltenia.android.edinburghtravel.bean.HomedataBean;
import com.soltenia.android.edinburghtravel.utils.CircleImageView;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MycollectionAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows to show; the row count is its size, so it must not be null.
	 */
	private List<HomedataBean.Homedata> homelist;
	/**
	 * Selection state, read by position in step with homelist. Entry i must exist and hold a
	 * "flag" key, or getView throws, and only the string "true" ticks the box. This adapter reads
	 * the flags but never writes them.
	 */
	private ArrayList<HashMap<String, String>> list;

	public MycollectionAdapter(Context context,ArrayList<HashMap<String, String>> list,List<HomedataBean.Homedata> homelist) {
		this.homelist = homelist;
		this.context = context;
		this.list = list;
		
	}

	@Override
	public int getCount() {
		// Same as homelist.size(); an empty list gives 0 and shows no rows. The flag list is not
		// checked here, so a shorter flag list fails later in getView.
		return homelist.isEmpty() ? 0 : homelist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the Homedata; a caller that wants the item
		// must index homelist itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHoudles houdle;
		// Only a new row is inflated and has its views looked up. A recycled view brings its
		// holder back through the tag, which saves the findViewById calls.
		if (convertView == null) {
			houdle = new ViewHoudles();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.homelistview_item, parent, false);

			houdle.mCheckBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
			houdle.mCircleImageView = (CircleImageView) convertView.findViewById(R.id.homeitem_cricleimageview);
			houdle.mUsername = (TextView) convertView.findViewById(R.id.homeitem_username);
			houdle.mAddress = (TextView) convertView.findViewById(R.id.homeitem_address);
			houdle.mImageView = (ImageView) convertView.findViewById(R.id.homeitem_imageview);
			houdle.shopTitle = (TextView) convertView.findViewById(R.id.homeitem_titlename);
			houdle.price = (TextView) convertView.findViewById(R.id.homeitem_price);
			houdle.size = (TextView) convertView.findViewById(R.id.homeitem_size);
			houdle.mNumber = (TextView) convertView.findViewById(R.id.homeitem_gonum);
			houdle.mtjAddress = (TextView) convertView.findViewById(R.id.homeitem_tjaddress);
			houdle.mTime = (TextView) convertView.findViewById(R.id.homeitem_times);
			houdle.mButton = (TextView) convertView.findViewById(R.id.homeitem_commentbtn);
			houdle.mLayout = (LinearLayout) convertView.findViewById(R.id.shoucan_homelayout);
			houdle.soucanImageView = (ImageView) convertView.findViewById(R.id.home_shoucang_imageview);
			houdle.numTextView = (TextView) convertView.findViewById(R.id.home_shoucanum);
			
			// The else branch gets the holder back through this tag; without it, getTag would
			// return null on a recycled view.
			convertView.setTag(houdle);
		} else {
			houdle = (ViewHoudles) convertView.getTag();
		}
		//checkbox是否显示
		if(MycollectionActivity.visiablecheckbox){
			// GONE leaves no gap for the checkbox. The static flag is read only when a row is bound, so
			// changing it takes effect after the list rebinds.
			houdle.mCheckBox.setVisibility(View.VISIBLE);
			System.out.println("-----visiablecheckbox-----true");
		}else {
			houdle.mCheckBox.setVisibility(View.GONE);
			System.out.println("----visiablecheckbox----false");
		}
		
		//当前item是否checked
		houdle.mCheckBox.setChecked(list.get(position).get("flag").equals("true"));
		
		
		//-----收藏----开始
		// The heart is white once the row's request has been un-collected here.
		houdle.soucanImageView.setImageResource("0".equals(homelist.get(position).collection_stat) ? R.drawable.shoucanwhite : R.drawable.shoucanselect);
		
		// The listener is set again on every bind, so it acts on the row currently shown. A tap
		// un-collects the request on the server (by the row's collection id nid, as 删除 does)
		// and, once it answers "1", marks the row un-collected.
		houdle.mLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item is read when the row is tapped, not when it is bound. It is kept in a
				// final local so the reply updates that object even if the list shifts before the
				// server answers.
				final HomedataBean.Homedata item = homelist.get(position);
				RequestParams params = new RequestParams();
				params.addBodyParameter("nid", item.nid);
				// lid is sent empty, so the collection is named by nid alone.
				params.addBodyParameter("lid", "");
				Helper.Post(HttpUtils.delcollection, params, new OnHandleCallback() {
					@Override
					public void onSuccess(String json) {
						try {
							// Only a "data" field equal to "1" counts. Any other value leaves the
							// row as it is, and a reply that is not JSON or has no "data" lands in
							// the catch.
							if ("1".equals(new JSONObject(json).getString("data"))) {
								item.collection_stat = "0";
								// Rebinds the visible rows, so the heart picks up the white icon
								// from the new collection_stat.
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failure is ignored: the heart stays as it was and the user is not told.
					@Override
					public void onFailure(String json) {
					}
				});
			}
		});
		
		//-----收藏----结束
		/*** 设置Item内容 ***/
		houdle.mAddress.setText(homelist.get(position).buyer_goods_region);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// displayImage loads each URL asynchronously into its view, using the options from
		// DisplayImageOptionsUtil.
		imageLoader.displayImage(homelist.get(position).buyer_goods_imgs, houdle.mImageView,DisplayImageOptionsUtil.getOptions());
		imageLoader.displayImage(homelist.get(position).headimg, houdle.mCircleImageView,DisplayImageOptionsUtil.getOptions());
		houdle.shopTitle.setText(homelist.get(position).buyer_goods_name);
		houdle.size.setText("商品规格："+homelist.get(position).buyer_good_type);
		// The price type and price are joined with no separator; a type of "x" and a price of "50"
		// give "心理价位：x50".
		houdle.price.setText("心理价位："+homelist.get(position).buyer_goods_pricetype+homelist.get(position).buyer_goods_price);
		houdle.mNumber.setText("购买数量："+homelist.get(position).buyer_goods_count);
		houdle.mTime.setText("发布时间："+homelist.get(position).buyer_goods_addtime);
		houdle.mtjAddress.setText("推荐地区："+homelist.get(position).buyer_goods_region);
		houdle.mUsername.setText(homelist.get(position).nickname);
		// Counts are shown in brackets, so a collection_count of 3 gives "(3)"; a null field
		// prints "(null)" through string concatenation.
		houdle.numTextView.setText("("+homelist.get(position).collection_count+")");
		houdle.mButton.setText("("+homelist.get(position).comment_count+")");
		return convertView;
	}
	
	/**
	 * Holds one inflated row's views; it is created once per inflation and kept as that view's
	 * tag.
	 */
	public class ViewHoudles {
		public CheckBox mCheckBox;
		private TextView mButton;
		private TextView mUsername;
		private TextView mAddress;
		private TextView shopTitle;
		private TextView price;
		private TextView size;
		private TextView mNumber;
		private TextView mTime;
		private TextView mtjAddress;
		private TextView numTextView;
		
		private ImageView mImageView;
		private CircleImageView mCircleImageView;
		private LinearLayout mLayout;
		private ImageView soucanImageView;//收藏图片
	}
}
