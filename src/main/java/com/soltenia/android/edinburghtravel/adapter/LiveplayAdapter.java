/*
 * Renders each live as a row with the seller avatar, name, production text, end and publish times,
 * a horizontal goods list, and collection and comment counts. Tapping a goods item opens the
 * live's detail screen, and the comment button opens CommentActivity with the live's list and post
 * endpoints. The collect icon posts a toggle request, and its reply updates the item's collection
 * state and count in place before the list is redrawn. Rows are recycled, so every bind sets each
 * view's content and state.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.CommentActivity;
import com.soltenia.android.edinburghtravel.activity.LivePlayInfoActivity;
import com.soltenia.android.edinburghtravel.bean.LivePlayDatabean;
import com.soltenia.android.edinburghtravel.utils.CircleImageView;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HorizontalListView;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 功能：直播列表，每行一个直播（卖家、结束时间、商品横向列表、收藏、评论）
 */
public class LiveplayAdapter extends BaseAdapter {

	private Context context;
	private List<LivePlayDatabean.LivePlayData> list;
	private UserSharedPreferences usp;

	public LiveplayAdapter(Context context, List<LivePlayDatabean.LivePlayData> list) {
		// The stored user name is sent as phoneid in the collection request.
		usp = new UserSharedPreferences(context);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoudle houdle;
		// Views are found once per new row and cached in the tag; recycled rows reuse them.
		if (convertView == null) {
			houdle = new ViewHoudle();
			convertView = LayoutInflater.from(context).inflate(R.layout.liveplayfragment_listview_item, parent, false);
			houdle.listView = (HorizontalListView) convertView.findViewById(R.id.liveplay_horizontallistview);
			// 横向列表不抢焦点，整行仍可点击
			houdle.listView.setFocusable(false);
			houdle.mCircleImageView = (CircleImageView) convertView.findViewById(R.id.liveplayitem_cricle);
			houdle.userName = (TextView) convertView.findViewById(R.id.liveplayitem_username);
			houdle.mqianming = (TextView) convertView.findViewById(R.id.liveplayitem_userinfo);
			houdle.mTime = (TextView) convertView.findViewById(R.id.liveplayitem_time);
			houdle.mData = (TextView) convertView.findViewById(R.id.liveplayitem_timedata);
			houdle.pinjiaLayout = (LinearLayout) convertView.findViewById(R.id.pinjia_layout);
			houdle.timeTextView = (TextView) convertView.findViewById(R.id.time_items);
			houdle.mButton = (Button) convertView.findViewById(R.id.liveplay_commentbtn);
			houdle.mButton.setFocusable(false);
			houdle.collImageView = (ImageView) convertView.findViewById(R.id.collection_liveidimg);
			houdle.cillTextView = (TextView) convertView.findViewById(R.id.liveplay_collecon_num);
			convertView.setTag(houdle);
		} else {
			houdle = (ViewHoudle) convertView.getTag();
		}
		final LivePlayDatabean.LivePlayData item = list.get(position);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// item.headimg is passed to the loader unchanged as the image address.
		imageLoader.displayImage(item.headimg, houdle.mCircleImageView, DisplayImageOptionsUtil.getOptions());
		houdle.userName.setText(item.nickname);
		houdle.mqianming.setText(item.production);
		// 直播结束时间
		houdle.pinjiaLayout.setVisibility(View.VISIBLE);
		houdle.mTime.setText("结束时间：");
		houdle.mData.setText(item.end);
		houdle.timeTextView.setText("发布时间：" + item.addtime);
		// A new goods adapter is set on each bind, so a recycled row never shows the previous
		// live's goods.
		houdle.listView.setAdapter(new LivePlayListviewItemAdapter(context, item.msg));
		// Counts are shown in brackets, for example "(12)"; the comment count is the comment
		// button's own label.
		houdle.cillTextView.setText("(" + item.collection_count + ")");
		houdle.mButton.setText("(" + item.livecomment_count + ")");
		// 只有"1"是已收藏，行会复用，两种状态都要设置
		if ("1".equals(item.collection_stat)) {
			houdle.collImageView.setImageResource(R.drawable.shoucanselect);
		} else {
			houdle.collImageView.setImageResource(R.drawable.shoucanwhite);
		}
		// 点击商品进入直播详情
		houdle.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
				// The tapped goods position is not used: every goods item in the row opens the
				// same live by live_id.
				Intent intent = new Intent();
				intent.setClass(context, LivePlayInfoActivity.class);
				intent.putExtra("liveid", item.live_id);
				context.startActivity(intent);
			}
		});
		// 收藏/取消收藏，服务器返回新的收藏状态
		houdle.collImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the current user and this live's id. The reply decides the new state; the
				// client does not flip it on its own.
				RequestParams params = new RequestParams();
				params.addBodyParameter("phoneid", usp.getUserName());
				params.addBodyParameter("collection_liveid", item.live_id);
				Helper.Post(HttpUtils.collection_live, params, new OnHandleCallback() {
					@Override
					public void onSuccess(String json) {
						try {
							JSONObject object = new JSONObject(json);
							// Only a data value of "1" is taken as success. Any other reply, a
							// reply that fails to parse, and every failure leave the row
							// unchanged.
							if ("1".equals(object.getString("data"))) {
								String stat = object.getString("collection_stat");
								// The count changes only when the state actually changes. Count
								// "5" with state "0" and a reply of "1" becomes "6"; a reply equal
								// to the current state leaves the count alone. collection_count
								// must be a decimal integer string for Integer.valueOf.
								if (!stat.equals(item.collection_stat)) {
									int count = Integer.valueOf(item.collection_count);
									item.collection_count = String.valueOf("1".equals(stat) ? count + 1 : count - 1);
								}
								item.collection_stat = stat;
								// Redraws so the icon and bracketed count are rebound from the
								// updated item.
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String json) {
					}
				});
			}
		});
		// 评论
		houdle.mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CommentActivity receives the live id together with both endpoints, one to list
				// its comments and one to post them.
				Intent intent = new Intent();
				intent.setClass(context, CommentActivity.class);
				intent.putExtra("id", item.live_id);
				intent.putExtra("url", HttpUtils.livecommentlist);
				intent.putExtra("posturl", HttpUtils.livecomment_post);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Per-row view cache stored in the row's tag.
	 */
	class ViewHoudle {
		private CircleImageView mCircleImageView;
		private TextView userName;
		private TextView mqianming;
		private TextView timeTextView;
		private TextView mTime;
		private TextView mData;
		private LinearLayout pinjiaLayout;
		private HorizontalListView listView;
		private Button mButton;
		private ImageView collImageView;
		private TextView cillTextView;
	}
}
