/*
 * Fills order rows for a list. Each row is filled from one ConnectListdata entry, and its role
 * label is chosen from the login flag and user name saved in UserSharedPreferences. getView reuses
 * row views through a ViewHoudle holder kept in the view's tag, so the child views are looked up
 * only when a row is first inflated. Every bind attaches fresh listeners. The chat button opens
 * MyChatActivity with the other party's phone, and the left button opens ExpressdeliveryActivity
 * with the order number and an express-query address. The list is held by reference, so changes
 * the caller makes to it show up when the rows are bound again.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.ExpressdeliveryActivity;
import com.soltenia.android.edinburghtravel.bean.ConnectListdatabean;
import com.soltenia.android.edinburghtravel.charting.MyChatActivity;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AlreadyAdapter extends BaseAdapter{
	
		/**
		 * These are the rows to show, held by reference and not copied. getCount and every bind
		 * read it directly, so a null list throws in getCount.
		 */
		private List<ConnectListdatabean.ConnectListdata> maijiaList;
		private Context context;
		/**
		 * Supplies the login flag and the current user name. Together they decide the role label
		 * and the chat partner for each row.
		 */
		private UserSharedPreferences usp;
		
	public AlreadyAdapter(Context context,List<ConnectListdatabean.ConnectListdata> list) {
		this.context =context;
		this.maijiaList =list;
		usp =new UserSharedPreferences(context);
	}
	@Override
	public int getCount() {
		// This gives the same result as size(), because an empty list already has size 0.
		return maijiaList.isEmpty() ? 0 : maijiaList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's data, so getItem(3) yields 3.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoudle houdle ;
		// Only a fresh inflate runs the findViewById lookups. A recycled view gets its holder back
		// from the tag set below.
		if (convertView==null){
			houdle =new ViewHoudle();
			convertView =LayoutInflater.from(context).inflate(R.layout.receiptofgoods_item, parent,false);
			houdle.maishouLayout =(LinearLayout) convertView.findViewById(R.id.daishouhuo_maijia);
			houdle.mButton =(Button) convertView.findViewById(R.id.order_goods_left);
			houdle.mImageView =(ImageView) convertView.findViewById(R.id.order_goods_imageview);
			houdle.userFalg =(TextView) convertView.findViewById(R.id.receitem_userfalg);
			houdle.userName =(TextView) convertView.findViewById(R.id.receitem_username);
			houdle.mTimes =(TextView) convertView.findViewById(R.id.receitem_time);
			houdle.shopTitle =(TextView) convertView.findViewById(R.id.receitem_shoptitle);
			houdle.size =(TextView) convertView.findViewById(R.id.receitem_size);
			houdle.price =(TextView) convertView.findViewById(R.id.receitem_price);
			houdle.Address =(TextView) convertView.findViewById(R.id.receitem_address);
			houdle.number =(TextView) convertView.findViewById(R.id.receitem_nums);
			houdle.mChart =(Button) convertView.findViewById(R.id.myorder_chart);
			houdle.shopImageView =(ImageView) convertView.findViewById(R.id.receitem_imageview);
			// A ListView row that holds focusable buttons does not receive item clicks, so both
			// buttons are made non-focusable. They still handle their own clicks.
			houdle.mChart.setFocusable(false);
			houdle.mButton.setFocusable(false);
			convertView.setTag(houdle);
		}else {
			houdle =(ViewHoudle) convertView.getTag();
		}
		
		// With flag "0", the label is always the buying-hand one and the name comes from
		// buyhand_nickname. Otherwise the label depends on whether the row's buyer_phone equals
		// the saved user name, and the name comes from nickname. A null buyer_phone throws here.
		if ("0".equals(usp.getLoginFalg())){
			houdle.userFalg.setText("买手：");
			houdle.userName.setText(maijiaList.get(position).buyhand_nickname);
		}else{
			if (maijiaList.get(position).buyer_phone.equals(usp.getUserName())){
				houdle.userFalg.setText("买手：");
			}else {
				houdle.userFalg.setText("买家：");
			}
			houdle.userName.setText(maijiaList.get(position).nickname);
		}
		houdle.maishouLayout.setVisibility(View.VISIBLE);
		houdle.mButton.setText("查看物流");
		houdle.mTimes.setText(maijiaList.get(position).buyer_goods_addtime);
		ImageLoader imageLoader =ImageLoader.getInstance();
		// The image address is the photourl prefix followed by the row's buyer_goods_imgs value.
		imageLoader.displayImage(HttpUtils.photourl+maijiaList.get(position).buyer_goods_imgs,houdle.shopImageView,DisplayImageOptionsUtil.getOptions());
		houdle.shopTitle.setText(maijiaList.get(position).buyer_goods_name);
		houdle.size.setText("商品规格：" +maijiaList.get(position).buyer_goods_rule);
		houdle.number.setText("购买数量：" +maijiaList.get(position).buyer_goods_count);
		houdle.price.setText("预计价格：￥"+maijiaList.get(position).buyer_goods_price);
		houdle.Address.setText("推荐地区："+maijiaList.get(position).buyer_goods_region);
		// Listeners are replaced on every bind, so a recycled view's buttons act on the position
		// it now shows, not the position it was created for.
		houdle.mChart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent  =new Intent();
				intent.setClass(context, MyChatActivity.class);
				// Picks the other party. If the current user is the row's buyer, the chat goes to
				// buyhand_phone; otherwise it goes to buyer_phone.
				intent.putExtra("userId", maijiaList.get(position).buyer_phone.equals(usp.getUserName()) ? maijiaList.get(position).buyhand_phone : maijiaList.get(position).buyer_phone);
				intent.putExtra("chatType", 1);
				context.startActivity(intent);
			}
		});
		houdle.mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				intent.setClass(context, ExpressdeliveryActivity.class);
				// Sends the order number under the key order_number and the express-query address
				// under the key url.
				intent.putExtra("order_number", maijiaList.get(position).order_number);
				intent.putExtra("url", "http://www.travelshop.example/api/home/express/expressquery");
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Holds the row's child views. One holder is created per inflated row and reached later
	 * through the view's tag.
	 */
	class ViewHoudle {
		private LinearLayout maishouLayout ;
		private Button mButton ;
		private ImageView mImageView ;
		private TextView userFalg ;
		private TextView userName ;
		private TextView mTimes ;
		private TextView shopTitle ;
		private TextView size ;
		private TextView price ;
		private TextView Address ;
		private TextView number ;
		private Button mChart ;
		private ImageView shopImageView ;
	}
}
