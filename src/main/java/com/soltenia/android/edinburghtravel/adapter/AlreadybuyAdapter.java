/*
 * Fills purchase-order rows whose button and labels depend on who is viewing: the saved login
 * flag, and whether the current user name equals the row's buyer_phone. Flag-"0" users and the
 * row's buyer get a button that opens NeedPhotoinfoActivity for the order's photos. Other users
 * get a CustomDialog to type a shipping number, which is posted to the express endpoint and, on
 * success, followed by a push message to the buyer. Rows reuse views through a ViewHoudle holder
 * kept in the view's tag, and every bind reattaches listeners for the current position.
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
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.NeedPhotoinfoActivity;
import com.soltenia.android.edinburghtravel.bean.ConnectListdatabean;
import com.soltenia.android.edinburghtravel.charting.MyChatActivity;
import com.soltenia.android.edinburghtravel.utils.CustomDialog;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AlreadybuyAdapter extends BaseAdapter {

		/**
		 * Held by reference, not copied. Every bind and every click reads it at the position
		 * captured for that bind.
		 */
		private List<ConnectListdatabean.ConnectListdata> maijiaList;
		private Context context;
		private UserSharedPreferences usp;
		
	public AlreadybuyAdapter(Context context,List<ConnectListdatabean.ConnectListdata> list) {
		this.context =context;
		this.maijiaList =list;
		usp =new UserSharedPreferences(context);
	}
	@Override
	public int getCount() {
		// This gives the same result as size(). A null list throws here.
		return maijiaList.isEmpty() ? 0 : maijiaList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the row's data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoudle houdle ;
		// Lookups happen only when a row is inflated. Recycled rows reuse the holder stored in
		// their tag.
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
			houdle.shopImageView =(ImageView) convertView.findViewById(R.id.receitem_imageview);
			houdle.mChart =(Button) convertView.findViewById(R.id.myorder_chart);
			// Both buttons are made non-focusable so that focusable children do not block the
			// ListView's own row clicks.
			houdle.mChart.setFocusable(false);
			houdle.mButton.setFocusable(false);
			convertView.setTag(houdle);
		}else {
			houdle =(ViewHoudle) convertView.getTag();
		}
		
		houdle.maishouLayout.setVisibility(View.VISIBLE);
		houdle.userName.setText(maijiaList.get(position).buyhand_nickname);
		houdle.mTimes.setText(maijiaList.get(position).buyer_goods_addtime);
		ImageLoader imageLoader =ImageLoader.getInstance();
		// The image address is the photourl prefix followed by the row's buyer_goods_imgs value.
		imageLoader.displayImage(HttpUtils.photourl+maijiaList.get(position).buyer_goods_imgs,houdle.shopImageView,DisplayImageOptionsUtil.getOptions());
		houdle.shopTitle.setText(maijiaList.get(position).buyer_goods_name);
		houdle.number.setText("购买数量：" +maijiaList.get(position).buyer_goods_count);
		// When the current user is the row's buyer, the price gets the 心理价格 label and the spec
		// comes from buyer_good_type. Anyone else sees 预计价格 with buyer_goods_rule. A null
		// buyer_phone throws here.
		if (maijiaList.get(position).buyer_phone.equals(usp.getUserName())){
			houdle.price.setText("心理价格：￥"+maijiaList.get(position).buyer_goods_price);
			houdle.size.setText("商品规格：" +maijiaList.get(position).buyer_good_type);
		}else {
			houdle.size.setText("商品规格：" +maijiaList.get(position).buyer_goods_rule);
			houdle.price.setText("预计价格：￥"+maijiaList.get(position).buyer_goods_price);
		}
		
		houdle.Address.setText("推荐地区："+maijiaList.get(position).buyer_goods_region);
		// There are three cases. Flag "0" and the row's buyer both open the photo screen. Any
		// other user gets the dialog for entering logistics, without the photo icon.
		houdle.mImageView.setVisibility(View.VISIBLE);
		// The icon was set visible just above. This restores it on a recycled row whose previous
		// bind took the logistics branch and hid it.
		if ("0".equals(usp.getLoginFalg())){
			houdle.mButton.setText("查看图片");
			houdle.userFalg.setText("买手：");
			houdle.mImageView.setImageResource(R.drawable.look_photo);
			// The order number is sent under the key "photo", and the LookPhotourl address under
			// "urls".
			houdle.mButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(context,NeedPhotoinfoActivity.class);
					intent.putExtra("photo", maijiaList.get(position).order_number);
					intent.putExtra("urls", HttpUtils.LookPhotourl);
					context.startActivity(intent);
				}
			});
		}else{
			if (maijiaList.get(position).buyer_phone.equals(usp.getUserName())){
				houdle.mButton.setText("查看图片");
				houdle.userFalg.setText("买手：");
				houdle.mImageView.setImageResource(R.drawable.look_photo);
				houdle.mButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(context,NeedPhotoinfoActivity.class);
						intent.putExtra("photo", maijiaList.get(position).order_number);
						intent.putExtra("urls", HttpUtils.LookPhotourl);
						context.startActivity(intent);
					}
				});
			}else {
				// The icon is hidden only in this branch. The reset to VISIBLE before the branches
				// undoes it on the next bind.
				houdle.mImageView.setVisibility(View.GONE);
				houdle.mButton.setText("输入物流信息");
				houdle.userFalg.setText("买家：");
				houdle.mButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A new dialog is built on each click. It is configured here and shown
						// only at the end of this handler.
						final CustomDialog dialog =new CustomDialog(context);
						dialog.visibilityView();
						dialog.setpositiveBtn("确定");
						// The cancel icon, like the negative button below, closes the dialog
						// without sending anything.
						dialog.setOnCancelImageviewListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								
							}
						});
						dialog.setOnPositiveListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Sends the order number together with whatever text is in the
								// dialog as the express value. The text is not checked before it
								// is sent.
								RequestParams params =new RequestParams();
								params.addBodyParameter("order_number",maijiaList.get(position).order_number);
								System.out.println(maijiaList.get(position).order_number+"---订单号---");
								params.addBodyParameter("express", dialog.getText());
								// The buyer is notified only after this request succeeds. On
								// failure a toast asks the user to retry, and the dialog stays
								// open with the typed text.
								Helper.Post(HttpUtils.buyhand_express, params, new OnHandleCallback() {
									
									@Override
									public void onSuccess(String json) {
										System.out.println(json+"--物流单号--"+dialog.getText());
										// The push goes to the row's buyer_phone with a fixed
										// shipped-order message. Its reply is only printed, and a
										// failure is ignored.
										RequestParams params1 =new RequestParams();
										params1.addBodyParameter("phone",maijiaList.get(position).buyer_phone);
										params1.addBodyParameter("content","您有订单已发货，请注意查收");
										Helper.Post("http://www.travelshop.example/api/home/push/send", params1, new OnHandleCallback() {
											
											@Override
											public void onSuccess(String json) {
												System.out.println(json+"--推送--");
											}
											
											@Override
											public void onFailure(String json) {
												
											}
										});
										// The dialog closes once the push request has been issued,
										// whatever the push result turns out to be.
										dialog.dismiss();
									}
									
									@Override
									public void onFailure(String json) {
										Toast.makeText(context, "发货失败，请重试！", Toast.LENGTH_LONG).show();
									}
								});
							}
						});
						dialog.setOnNegativeListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				});
			}
		}
		// This runs after all the role branches, so in every case the name finally shown is the
		// row's nickname field.
		houdle.userName.setText(maijiaList.get(position).nickname);
		houdle.mChart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent  =new Intent();
				intent.setClass(context, MyChatActivity.class);
				// Chats with the other party: buyhand_phone when the current user is the row's
				// buyer, buyer_phone otherwise. The same phone is passed to
				// PendingordersAdapter.getuaseinfo before the activity starts.
				if (maijiaList.get(position).buyer_phone.equals(usp.getUserName())){
					intent.putExtra("userId", maijiaList.get(position).buyhand_phone);
					PendingordersAdapter.getuaseinfo(maijiaList.get(position).buyhand_phone);
				}else{
					intent.putExtra("userId", maijiaList.get(position).buyer_phone);	
					PendingordersAdapter.getuaseinfo(maijiaList.get(position).buyer_phone);
				}
				intent.putExtra("chatType", 1);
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
