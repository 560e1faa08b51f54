/*
 * Fills the rows of a collected live-play list. Each row shows the poster's avatar, nickname,
 * publish time, collection and comment counts, and a horizontal strip of that post's items, which
 * has its own CollectionShopinfoAdapter. A parallel booleanlist gives each row's checkbox state
 * under the key "flag". The static MycollectionActivity.visiablecheckbox decides whether
 * checkboxes show at all, so each row reflects both values only as of its last bind. Tapping an
 * item in the strip opens LivePlayInfoActivity for that item's liveid.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.LivePlayInfoActivity;
import com.soltenia.android.edinburghtravel.activity.MycollectionActivity;
import com.soltenia.android.edinburghtravel.bean.CollectionLivePlayDatabean;
import com.soltenia.android.edinburghtravel.utils.CircleImageView;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.HorizontalListView;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionLiveplayAdapter extends BaseAdapter{
	
		private Context context;
		/**
		 * These are the rows to show, held by reference and not copied. Each row's msg list feeds
		 * its horizontal strip.
		 */
		private List<CollectionLivePlayDatabean.CollectionLivePlayData> list;
		private UserSharedPreferences usp;
		/**
		 * Holds one map per row, in the same order as list. The adapter only reads each map's
		 * "flag" entry and never writes it back. The list must be at least as long as list, and a
		 * map without "flag" throws in getView.
		 */
		private ArrayList<HashMap<String, String>> booleanlist;

		
	@SuppressWarnings("static-access")
	public CollectionLiveplayAdapter(Context context,List<CollectionLivePlayDatabean.CollectionLivePlayData> list,ArrayList<HashMap<String, String>> booleanlist) {
		usp =new UserSharedPreferences(context);
		this.context =context;
		this.list =list;
		this.booleanlist =booleanlist;
	}
	@Override
	public int getCount() {
		// This gives the same result as size(). A null list throws here.
		return list.isEmpty() ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoudlecoll houdle ;
		// Lookups happen only when a row is inflated. Recycled rows reuse the holder stored in
		// their tag.
		if (convertView==null){
			houdle =new ViewHoudlecoll();
			convertView =LayoutInflater.from(context).inflate(R.layout.liveplayfragment_listview_item, parent,false);
			houdle.listView =(HorizontalListView) convertView.findViewById(R.id.liveplay_horizontallistview);
			// The nested strip is made non-focusable so it does not take focus that the outer row
			// needs for its clicks.
			houdle.listView.setFocusable(false);
			houdle.mCircleImageView =(CircleImageView) convertView.findViewById(R.id.liveplayitem_cricle);
			houdle.userName =(TextView) convertView.findViewById(R.id.liveplayitem_username);
			houdle.mqianming =(TextView) convertView.findViewById(R.id.liveplayitem_userinfo);
			houdle.mTime =(TextView) convertView.findViewById(R.id.liveplayitem_time);
			houdle.mData =(TextView) convertView.findViewById(R.id.liveplayitem_timedata);
			houdle.pinjiaLayout =(LinearLayout) convertView.findViewById(R.id.pinjia_layout);
			houdle.timeTextView =(TextView) convertView.findViewById(R.id.time_items);
			houdle.mButton =(Button) convertView.findViewById(R.id.liveplay_commentbtn);
			houdle.collImageView =(ImageView) convertView.findViewById(R.id.collection_liveidimg);
			houdle.cillTextView =(TextView) convertView.findViewById(R.id.liveplay_collecon_num);
			houdle.mBox =(CheckBox) convertView.findViewById(R.id.collection_checkbox);
			convertView.setTag(houdle);
		}else{
			houdle =(ViewHoudlecoll) convertView.getTag();
		}
		ImageLoader imageLoader =ImageLoader.getInstance();
		// headimg is used as the complete image address, with no prefix added.
		imageLoader.displayImage(list.get(position).headimg, houdle.mCircleImageView, DisplayImageOptionsUtil.getOptions());
		houdle.pinjiaLayout.setVisibility(View.GONE);
		houdle.userName.setText(list.get(position).nickname);
		houdle.timeTextView.setText("发布时间："+list.get(position).addtime);
		// A new adapter is created on every bind, so the strip always shows the current row's msg
		// list, even in a recycled view.
		houdle.listView.setAdapter(new CollectionShopinfoAdapter(context,list.get(position).msg));
		houdle.cillTextView.setText("("+list.get(position).collection_count+")");
		houdle.mButton.setText("("+list.get(position).comment_count+")");
		// The static flag is read on each bind, so changing it affects rows only when they are
		// bound again.
		if (MycollectionActivity.visiablecheckbox){
			houdle.mBox.setVisibility(View.VISIBLE);
			System.out.println("-----visiablecheckbox-----"+"true");
		}else{
			houdle.mBox.setVisibility(View.GONE);
			System.out.println("----visiablecheckbox----"+"false");
		}
		// The box is checked only when the value is exactly "true"; any other string leaves it
		// unchecked. It is set on every bind so a recycled row does not keep the previous row's
		// check.
		houdle.mBox.setChecked(booleanlist.get(position).get("flag").equals("true"));
		// The outer position is captured for each bind, and position2 indexes that row's msg list.
		// For example, tapping the third item of row 5 sends list[5].msg[2].liveid.
		houdle.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position2, long id) {
				Intent intent =new Intent();
				intent.setClass(context, LivePlayInfoActivity.class);
				intent.putExtra("liveid", list.get(position).msg.get(position2).liveid);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the row's child views. One holder is created per inflated row and reached later
	 * through the view's tag.
	 */
	public class ViewHoudlecoll{
		private CircleImageView mCircleImageView ;
		private TextView userName ;
		private TextView mqianming ;
		private TextView timeTextView ;
		private TextView mTime ;
		private TextView mData ;
		private LinearLayout pinjiaLayout ;
		private HorizontalListView listView ;
		private Button mButton;
		private ImageView collImageView;
		private TextView cillTextView;
		public CheckBox mBox;
	}
}
