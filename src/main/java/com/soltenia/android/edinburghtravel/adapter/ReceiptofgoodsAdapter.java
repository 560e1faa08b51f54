/*
 * Shows one row per order entry, filling text and a remote goods image from that entry and
 * choosing which layout block is visible by comparing the stored login flag and user name with the
 * row's buyer_phone. Each row wires three buttons: two open MyChatActivity with chatType 1,
 * addressed to buyhand_phone and to buyer_phone, and the third posts a receive-goods request to
 * HttpUtils.buyer_getgoods and, on success, posts a push message to buyhand_phone. The list and
 * the preferences object built in the constructor are shared by all rows and read again at click
 * time, so the list must still hold the row's position when a button is pressed.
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
import com.soltenia.android.edinburghtravel.bean.ConnectListdatabean;
import com.soltenia.android.edinburghtravel.charting.MyChatActivity;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**卖手，买家界面待收货的item*/
public class ReceiptofgoodsAdapter extends BaseAdapter {
	private Context context;
	private UserSharedPreferences usp;
	private List<ConnectListdatabean.ConnectListdata> maijiaList;
	@Override
	public int getCount() {
		return maijiaList.isEmpty()?0:maijiaList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the list entry, so callers must index maijiaList
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoudle houdle=null;
		// Child views are looked up only when a row is first inflated; the holder is stored as the
		// tag so recycled rows skip findViewById.
		if(convertView==null){
			houdle=new ViewHoudle();
			convertView=LayoutInflater.from(context).inflate(R.layout.receiptofgoods_item, parent,false);
			houdle.maijiaLayout=((LinearLayout) convertView.findViewById(R.id.daishouhuo_maijia));
			houdle.maishouLayout=((LinearLayout) convertView.findViewById(R.id.daishouhuo_maishou));
			houdle.mTextView=((TextView) convertView.findViewById(R.id.havefinish_tv));
			houdle.mButton=(Button) convertView.findViewById(R.id.order_goods_left);
			houdle.mImageView=(ImageView) convertView.findViewById(R.id.order_goods_imageview);
			houdle.userFalg=(TextView) convertView.findViewById(R.id.receitem_userfalg);
			houdle.userName=(TextView) convertView.findViewById(R.id.receitem_username);
			houdle.mTimes=(TextView) convertView.findViewById(R.id.receitem_time);
			houdle.shopTitle=(TextView) convertView.findViewById(R.id.receitem_shoptitle);
			houdle.size=(TextView) convertView.findViewById(R.id.receitem_size);
			houdle.price=(TextView) convertView.findViewById(R.id.receitem_price);
			houdle.Address=(TextView) convertView.findViewById(R.id.receitem_address);
			houdle.number=(TextView) convertView.findViewById(R.id.receitem_nums);
			houdle.shopImageView=(ImageView) convertView.findViewById(R.id.receitem_imageview);
			houdle.mChart=(Button) convertView.findViewById(R.id.myorder_chart);
			houdle.pinjiaButton=(Button) convertView.findViewById(R.id.pinjia_button);
			// Buttons inside a ListView row that can take focus stop the row itself from receiving
			// item clicks, so focus is turned off on these two.
			houdle.mButton.setFocusable(false);
			houdle.mChart.setFocusable(false);
			convertView.setTag(houdle);
		}else{
			houdle=(ViewHoudle) convertView.getTag();
		}
		// Putting the literal first means a null login flag falls to the else branch instead of
		// throwing.
		if("0".equals(usp.getLoginFalg())){
			houdle.userFalg.setText("买手：");
			houdle.maishouLayout.setVisibility(View.GONE);
			houdle.mTextView.setVisibility(View.INVISIBLE);
			houdle.maijiaLayout.setVisibility(View.VISIBLE);
		}else{
			// A row whose buyer_phone matches the stored user name gets the same layout as the "0"
			// flag case; any other row shows the maishou block, the waiting text and the pinjia
			// button.
			if(maijiaList.get(position).buyer_phone.equals(usp.getUserName())){//买手界面
				houdle.userFalg.setText("买手：");
				houdle.maishouLayout.setVisibility(View.GONE);
				houdle.mTextView.setVisibility(View.INVISIBLE);
				houdle.maijiaLayout.setVisibility(View.VISIBLE);
			}else{//买家界面
				houdle.userFalg.setText("买家：");
				houdle.maishouLayout.setVisibility(View.VISIBLE);
				houdle.mTextView.setVisibility(View.VISIBLE);
				houdle.mTextView.setText("等待买家确定收货");
				houdle.pinjiaButton.setVisibility(View.VISIBLE);
				houdle.pinjiaButton.setText("联系买家");
			}
		}
		// Every field is set on every bind because a recycled view still carries the previous
		// row's values.
		houdle.userName.setText(maijiaList.get(position).nickname);
		houdle.mTimes.setText(maijiaList.get(position).buyer_goods_addtime);
		ImageLoader im = ImageLoader.getInstance();
		// The image URL is HttpUtils.photourl with the row's buyer_goods_imgs appended directly.
		im.displayImage(HttpUtils.photourl+maijiaList.get(position).buyer_goods_imgs , houdle.shopImageView, DisplayImageOptionsUtil.getOptions());
		houdle.shopTitle.setText(maijiaList.get(position).buyer_goods_name);
		houdle.size.setText("商品规格："+maijiaList.get(position).buyer_goods_rule);
		houdle.number.setText("购买数量："+maijiaList.get(position).buyer_goods_count);
		houdle.price.setText("预计价格：￥"+maijiaList.get(position).buyer_goods_price);
		houdle.Address.setText("推荐地区："+maijiaList.get(position).buyer_goods_region);
		// Listeners are replaced on every bind so a recycled row's buttons act on the current
		// position, captured through the final parameter.
		houdle.mChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MyChatActivity.class);
				intent.putExtra("userId",
						maijiaList.get(position).buyhand_phone);
				intent.putExtra("chatType", 1);
				context.startActivity(intent);//跳到聊天界面
			}
		});
		houdle.pinjiaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MyChatActivity.class);
				intent.putExtra("userId",
						maijiaList.get(position).buyer_phone);
				intent.putExtra("chatType", 1);
				context.startActivity(intent);//跳到聊天界面
			}
		});
		houdle.mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**买家收货,付钱*/
				// The amount goes out ungrouped with a dot as decimal mark (e.g. 1635.5), whatever
				// the device's language.
				NumberFormat ddf1= NumberFormat.getNumberInstance(Locale.US);
				ddf1.setMaximumFractionDigits(2);
				ddf1.setGroupingUsed(false);
				RequestParams params = new RequestParams();
				params.addBodyParameter("buyer_phone",usp.getUserName());
				params.addBodyParameter("order_number",maijiaList.get(position).order_number);
				// The total arrives as a string; a value that is not a number throws
				// NumberFormatException here, inside the click handler.
				double allmonty=Double.valueOf(maijiaList.get(position).total);
				// Adds 9% to the total, then formats with at most two decimals: total "12.345"
				// gives 13.45605, sent as "13.46"; total "1500" gives 1635.0, sent as "1635".
				double allmonty1=allmonty+allmonty*0.09;
				params.addBodyParameter("lastmoney", ddf1.format(allmonty1));
				params.addBodyParameter("phone", maijiaList.get(position).buyhand_phone);
				// The push notice below is sent only after this request reports success; on
				// failure only a toast is shown.
				Helper.Post(HttpUtils.buyer_getgoods, params, new OnHandleCallback() {
					
					@Override
					public void onSuccess(String json) {
						System.out.println(json+"----ok-----");
						/**推送消息订单通知卖手，钱已付款*/
						RequestParams params = new RequestParams();
						// The push goes to the same buyhand_phone that was sent as "phone" in the
						// receive request; its outcome is ignored either way.
						params.addBodyParameter("phone",maijiaList.get(position).buyhand_phone);
						params.addBodyParameter("content","您代购的产品买家已确认收货，请注意查收");
						Helper.Post("http://www.travelapp.example/api/home/push/send", params, new OnHandleCallback() {
							
							@Override
							public void onSuccess(String json) {
								
							}
							
							@Override
							public void onFailure(String json) {
								
							}
						});
					}
					
					@Override
					public void onFailure(String json) {
						Toast.makeText(context, "收货失败，请重试！", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		return convertView;
	}
	/**
	 * Keeps the caller's list reference, so later changes to that list show after
	 * notifyDataSetChanged; the preferences object is created once and shared by every row.
	 */
	public ReceiptofgoodsAdapter(Context cont,List<ConnectListdatabean.ConnectListdata> list){
		context=cont;
		maijiaList=list;
		usp=new UserSharedPreferences(context);
	}
	class ViewHoudle{
		private TextView userName,mTimes,shopTitle,size,price,Address,number,userFalg,mTextView;
		private ImageView mImageView,shopImageView;
		private Button mButton,mChart,pinjiaButton;
		private LinearLayout maijiaLayout,maishouLayout;
	}
}
