/*
 * Shows order rows and lets the current user request an undo or refund, upload pictures or open a
 * chat. Each bind reads the login flag and user name from UserSharedPreferences. The user counts
 * as the buyer side when the flag is "0" or when the row's buyer_phone equals the user name, and
 * that choice sets the labels, button texts, leftButton visibility and the recipient of pushes and
 * chats. undo_stat decides whether the request button, a pending message or a finished message is
 * shown. Confirming the dialog posts the order number to the undo endpoint, and only a reported
 * success triggers a push to the other party.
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
import com.soltenia.android.edinburghtravel.activity.UploadpicturesActivity;
import com.soltenia.android.edinburghtravel.bean.ConnectListdatabean;
import com.soltenia.android.edinburghtravel.charting.MyChatActivity;
import com.soltenia.android.edinburghtravel.charting.help.DemoHelper;
import com.soltenia.android.edinburghtravel.utils.CustomDialog;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ConnectedlistAdapter extends BaseAdapter{
	private Context context;
	private List<ConnectListdatabean.ConnectListdata> list;
	/**
	 * Queried at bind time and again inside click handlers, so role decisions use whatever login
	 * is stored at that moment.
	 */
	private UserSharedPreferences usp;
	public ConnectedlistAdapter(Context context,List<ConnectListdatabean.ConnectListdata> maijiaList){
		this.context=context;
		this.list=maijiaList;
		usp=new UserSharedPreferences(context);
	}
	@Override
	public int getCount() {
	  // The list must be non-null; an empty list gives zero rows.
	  return list.isEmpty()?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row object.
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
			convertView=LayoutInflater.from(context).inflate(R.layout.pendingorders_item, parent, false);
			houdle.maijiaLayout=(LinearLayout)convertView.findViewById(R.id.pengding_maijia);
			houdle.maishouLayout=(LinearLayout)convertView.findViewById(R.id.pengding_maishou);
			houdle.mTimeView=(TextView)convertView.findViewById(R.id.pending_times);
			houdle.userfalg=(TextView)convertView.findViewById(R.id.pending_userfalg);
			houdle.mImageView=(ImageView)convertView.findViewById(R.id.pendingorder_imageview);
			houdle.shoptitle=(TextView)convertView.findViewById(R.id.pendingorder_shoptitle);
			houdle.shopsize=(TextView)convertView.findViewById(R.id.pendingorder_shopsize);
			houdle.shopprice=(TextView)convertView.findViewById(R.id.pendingorder_shopprice);
			houdle.shopnum=(TextView)convertView.findViewById(R.id.pendingorder_shopnum);
			houdle.shopaddress=(TextView)convertView.findViewById(R.id.pendingorder_shopaddress);
			houdle.username=(TextView)convertView.findViewById(R.id.pending_username);
			houdle.mChartButton=(Button)convertView.findViewById(R.id.faqiliaotianbtn);
			houdle.leftButton=(Button)convertView.findViewById(R.id.pendingdrawleftbtn);
			houdle.fengexian=(TextView)convertView.findViewById(R.id.fengexiantvs);
			houdle.mLeftTextView=(TextView)convertView.findViewById(R.id.pending_textview_left);
			houdle.shenqingButton=(Button)convertView.findViewById(R.id.order_shenqing_btn);
			// Buttons inside a ListView row are made non-focusable so that taps on the rest of the
			// row still reach the list's item-click handling.
			houdle.leftButton.setFocusable(false);
			houdle.mChartButton.setFocusable(false);
			houdle.shenqingButton.setFocusable(false);
			convertView.setTag(houdle);
		}else{
			houdle=(ViewHoudle)convertView.getTag();
		}
		// An undo_stat of "0" means no request has been made yet, so the request button is shown
		// and the status text is hidden but still takes its space.
		if("0".equals(list.get(position).undo_stat)){
			houdle.mLeftTextView.setVisibility(TextView.INVISIBLE);
		    houdle.shenqingButton.setVisibility(Button.VISIBLE);
		}else if("1".equals(list.get(position).undo_stat)){//申请中
			houdle.mLeftTextView.setVisibility(TextView.VISIBLE);
			houdle.shenqingButton.setVisibility(Button.GONE);
			// For a pending request, the buyer side reads a refund message and the other side
			// reads an undo message.
			if("0".equals(usp.getLoginFalg())){//通过访问判断买家
				 houdle.mLeftTextView.setText("订单申请退款中…");
			 }else{
				 // When the login flag is not "0", buyer_phone must be non-null because equals is
				 // called on it.
				 if(list.get(position).buyer_phone.equals(usp.getUserName())){
					 houdle.mLeftTextView.setText("订单申请退款中…");
				 }else{
					 houdle.mLeftTextView.setText("订单申请撤销中…");
				 }
			 }
		}else{
			// Any undo_stat other than "0" or "1", including null, takes this completed branch.
			houdle.shenqingButton.setVisibility(Button.GONE);
			houdle.mLeftTextView.setVisibility(TextView.VISIBLE);
			houdle.mLeftTextView.setText("订单申请撤销（退款）成功");
		}
		// Every branch shows maishouLayout and hides maijiaLayout; only the label, the button text
		// and leftButton differ. leftButton and its divider are shown only to the side that is not
		// the buyer.
		houdle.fengexian.setVisibility(TextView.GONE);
		if("0".equals(usp.getLoginFalg())){//通过访问判断买家
			houdle.maishouLayout.setVisibility(LinearLayout.VISIBLE);
			houdle.maijiaLayout.setVisibility(LinearLayout.GONE);
		    // The button text is set even when undo_stat has already hidden the button.
		    houdle.shenqingButton.setText("申请退款");
			houdle.leftButton.setVisibility(TextView.GONE);
		 }else{
			 // For example, with flag "1" and a user name equal to this row's buyer_phone, the row
			 // is labelled "买手：" and leftButton stays hidden.
			 if(list.get(position).buyer_phone.equals(usp.getUserName())){
				 houdle.userfalg.setText("买手：");
				 houdle.maishouLayout.setVisibility(LinearLayout.VISIBLE);
				 houdle.maijiaLayout.setVisibility(LinearLayout.GONE);
					houdle.shenqingButton.setText("申请退款");
					houdle.leftButton.setVisibility(TextView.GONE);
			 }else{
				 houdle.userfalg.setText("买家：");
				 houdle.maishouLayout.setVisibility(LinearLayout.VISIBLE);
				 houdle.maijiaLayout.setVisibility(LinearLayout.GONE);
				 houdle.leftButton.setVisibility(TextView.VISIBLE);
				 houdle.fengexian.setVisibility(TextView.VISIBLE);
					houdle.shenqingButton.setText("申请撤销");
			 }
		}
		//存放照片的imageloader框架
		ImageLoader imageLoader=ImageLoader.getInstance();
		// The image URL is the fixed photourl prefix joined directly to buyer_goods_imgs, with no
		// separator added.
		imageLoader.displayImage(HttpUtils.photourl+list.get(position).buyer_goods_imgs, houdle.mImageView, DisplayImageOptionsUtil.getOptions());
		houdle.username.setText(list.get(position).nickname);//昵称
		houdle.shoptitle.setText(list.get(position).buyer_goods_name);//商品名
		houdle.mTimeView.setText(list.get(position).buyer_goods_addtime);//时间
		houdle.shopsize.setText("商品规格："+list.get(position).buyer_goods_rule);
		houdle.shopnum.setText("购买数量："+list.get(position).buyer_goods_count);
		houdle.shopprice.setText("心理价格：￥"+list.get(position).buyer_goods_price);
		houdle.shopaddress.setText("推荐地区："+list.get(position).buyer_goods_region);
		// Listeners are set again on every bind, so a recycled view acts on its current position.
		// The row is read with list.get(position) at click time, not at bind time.
		houdle.shenqingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built for each click; the cancel image and the negative button
				// only dismiss it.
				final CustomDialog  dialog=new CustomDialog(context);
				dialog.setTextView("是否要申请撤销、退款？");
				dialog.setpositiveBtn("确定");
				dialog.setOnCancelImageviewListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setOnPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes before the request is sent. The push follows only
						// after the undo request succeeds; on failure no push is sent and a
						// toast says so.
						dialog.dismiss();
						RequestParams params=new RequestParams();
						// The order number is the only parameter sent to the undo endpoint.
						params.addBodyParameter("order_number", list.get(position).order_number);
						Helper.Post("http://www.travelshop.example/api/home/undo/undo_need",params , new OnHandleCallback() {
							@Override
							public void onSuccess(String json) {
								// The response body is only printed and never parsed, so the push
								// goes out whenever Helper reports success.
								System.out.println(json+"---撤销---");
								 jPushData();
							}
							@Override
							public void onFailure(String json) {
								Toast.makeText(context, "申请失败，请重试！", Toast.LENGTH_LONG).show();
							}
							 //推送数据
							 private void jPushData(){
								 // Uses the same role test as the display. The buyer side notifies
								 // buyhand_phone with a refund message, and the other side
								 // notifies buyer_phone with an undo message.
								 RequestParams params=new RequestParams();
								 if("0".equals(usp.getLoginFalg())){//通过访问判断买家
									 params.addBodyParameter("phone", list.get(position).buyhand_phone);
									 params.addBodyParameter("content", "你有一个被申请退款订单，请注意查收");
								 }else{
									 if(list.get(position).buyer_phone.equals(usp.getUserName())){
										 params.addBodyParameter("phone", list.get(position).buyhand_phone);
										 params.addBodyParameter("content", "你有一个被申请退款订单，请注意查收");
									 }else{
										 params.addBodyParameter("phone", list.get(position).buyer_phone);
										 params.addBodyParameter("content", "你有一个被申请撤销订单，请注意查收");
									 }
								 }
								 // The push result is only printed on success and ignored on
								 // failure, so the user gets no feedback about the notification.
								 Helper.Post("http://www.travelshop.example/api/home/push/send",params , new OnHandleCallback() {
					                	@Override
					        			public void onSuccess(String json) {
					        				System.out.println(json+"--orderjpush--");
					        			}
					        			@Override
					        			public void onFailure(String json) {
					        			}
					                });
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
				// The dialog is shown only after all three listeners are attached.
				dialog.show();
			}
		});
		houdle.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// leftButton is visible only to the side that is not the buyer. It opens the
				// upload screen with the order number, the buyhand upload URL and the row's
				// buyer_phone.
				Intent intent=new Intent();
				intent.setClass(context, UploadpicturesActivity.class);
				intent.putExtra("order_number", list.get(position).order_number);
				intent.putExtra("url", HttpUtils.buyhand_uploadpic);
				intent.putExtra("phone", list.get(position).buyer_phone);
				context.startActivity(intent);
			}
		});
		houdle.mChartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// Opens the chat screen with the chosen partner id passed as the userId extra.
				intent.setClass(context, MyChatActivity.class);
				// The chat partner is always the other party: buyhand_phone when the current user
				// is the buyer (login flag "0" or the row's buyer_phone), and buyer_phone otherwise.
				// The row's nickname and headimg are saved under that id before the chat opens.
				if("0".equals(usp.getLoginFalg()) || list.get(position).buyer_phone.equals(usp.getUserName())){//买手
					intent.putExtra("userId", list.get(position).buyhand_phone);
					PendingordersAdapter.getuaseinfo(list.get(position).buyhand_phone);
					DemoHelper.getInstance().saveEaseMap(list.get(position).buyhand_phone, list.get(position).nickname, list.get(position).headimg);
				}else{//买家
					PendingordersAdapter.getuaseinfo(list.get(position).buyer_phone);
					intent.putExtra("userId", list.get(position).buyer_phone);
					DemoHelper.getInstance().saveEaseMap(list.get(position).buyer_phone, list.get(position).nickname, list.get(position).headimg);
				}
				// chatType is passed as 1 together with the userId extra.
				intent.putExtra("chatType", 1);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Holds the row's child views, found once at inflation, so rebinding avoids repeated
	 * findViewById calls.
	 */
	class ViewHoudle{
		private LinearLayout maijiaLayout;//买家
		private LinearLayout maishouLayout;//买手
		private TextView mTimeView;//时间
		private ImageView mImageView;
		private TextView shoptitle;
		private TextView shopsize;
		private TextView shopprice;
		private TextView shopnum;
		private TextView shopaddress;
		private TextView username;
		private TextView userfalg;
		private Button mChartButton;//聊天
		private Button leftButton;
		private Button shenqingButton;
		private TextView fengexian;
		private TextView mLeftTextView;
	}
}
