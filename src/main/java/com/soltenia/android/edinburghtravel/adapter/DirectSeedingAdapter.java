/*
 * Binds live-purchase orders to list rows, each showing the counterpart's nickname, item count,
 * total, time and a nested list of the order's goods. The constructor's flag fixes, for the whole
 * adapter, whether each row's left button opens the tracking screen or confirms receipt.
 * Confirming receipt posts the order with its total plus 9%, then pushes a notice to buyhandphone.
 * Only after that push succeeds does it drop the order from the shared list and refresh. The role
 * label and the chat partner are both chosen from the stored login flag and the order's is_down
 * field.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.ExpressdeliveryActivity;
import com.soltenia.android.edinburghtravel.bean.DirectorderdataBean;
import com.soltenia.android.edinburghtravel.charting.MyChatActivity;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScrollviewListview;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.http.RequestParams;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class DirectSeedingAdapter extends BaseAdapter {

	/**
	 * Backing rows; must be non-null. The adapter removes confirmed orders from this same list
	 * object, so the caller's list shrinks too.
	 */
	private List<DirectorderdataBean.Directorderdata> list;
	private Context context;
	/**
	 * Compared only against "seeding"; any other value, null included, selects confirm-receipt
	 * mode.
	 */
	private String falg;
	/**
	 * Source of the login flag that picks the role label and the chat partner on each bind and
	 * click.
	 */
	private UserSharedPreferences usp;
	/**
	 * @param context
	 * @param list
	 * @param falg "seeding" 显示查看物流按钮，其他显示确认收货按钮
	 */
	public DirectSeedingAdapter(Context context, List<DirectorderdataBean.Directorderdata> list,String falg) {
		super();
		this.context = context;
		this.list = list;
		this.falg=falg;
		usp=new UserSharedPreferences(context);
	}

	@Override
	public int getCount() {
		// Gives the same result as size(); a null list throws here, so callers must pass an empty
		// list rather than null.
		return list.isEmpty()?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position itself, not the order; code that needs the bean must index the
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoudle viewHoudle;
		// Child views are looked up only when a row is inflated; later binds reuse the holder
		// cached in the tag.
		if (convertView == null) {
			viewHoudle = new ViewHoudle();
			convertView = LayoutInflater.from(context).inflate(R.layout.liveplayorder_item, parent, false);
			viewHoudle.mListview = (ScrollviewListview) convertView.findViewById(R.id.liveplaylistview_id);
			viewHoudle.loginFalg = (TextView) convertView.findViewById(R.id.liveplayitem_userfalg);
			viewHoudle.username = (TextView) convertView.findViewById(R.id.liveplayitem_username_tv);
			viewHoudle.times = (TextView) convertView.findViewById(R.id.liveplayitem_times);
			viewHoudle.livepay_layout = (LinearLayout)convertView.findViewById(R.id.livepay_layout);
			viewHoudle.sucLayout = (LinearLayout)convertView.findViewById(R.id.playsuc_linearlayout);
			viewHoudle.lefTextView=(TextView)convertView.findViewById(R.id.playitem_tv_left);
			viewHoudle.allCoun = (TextView)convertView.findViewById(R.id.allcount_tv);
			viewHoudle.allPrice = (TextView)convertView.findViewById(R.id.allprice_tv);
			viewHoudle.mChart = (Button)convertView.findViewById(R.id.liveplayitem_bychart);
			viewHoudle.mchartsButton =(Button)convertView.findViewById(R.id.playitem_chartbtn);
			viewHoudle.payButton = (Button)convertView.findViewById(R.id.liveplayitem_playmoney);
			viewHoudle.wuliuinfoButton = (Button)convertView.findViewById(R.id.live_item_left_btn);
			viewHoudle.fengexTView=(TextView)convertView.findViewById(R.id.live_item_left_fenge);
			convertView.setTag(viewHoudle);
		} else {
			viewHoudle = (ViewHoudle) convertView.getTag();
		}
		// Every visibility is reset on each bind because a recycled row may still carry the state
		// of the order it showed before.
		viewHoudle.lefTextView.setVisibility(View.INVISIBLE);
		viewHoudle.livepay_layout.setVisibility(View.GONE);
		viewHoudle.username.setText(list.get(position).nickname);
		viewHoudle.sucLayout.setVisibility(View.VISIBLE);
		if("seeding".equals(falg)){
			/**
			 * 查看物流
			 */
			viewHoudle.wuliuinfoButton.setVisibility(View.VISIBLE);
			viewHoudle.fengexTView.setVisibility(View.VISIBLE);
			viewHoudle.wuliuinfoButton.setText("查看物流");
			// Compound drawables need explicit bounds; without setBounds the icon would draw with
			// zero size.
			Drawable drawable=context.getResources().getDrawable(R.drawable.lookswuliu);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHoudle.wuliuinfoButton.setCompoundDrawables(drawable, null, null, null);
			viewHoudle.wuliuinfoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(context, ExpressdeliveryActivity.class);
					// The tracking screen receives both the order number and the query endpoint it
					// should call.
					intent.putExtra("order_number", list.get(position).live_order_number);
					intent.putExtra("url", "http://www.shop.example/api/home/express/live_expressquery");
					context.startActivity(intent);
				}
			});
		}else{
			viewHoudle.wuliuinfoButton.setVisibility(View.VISIBLE);
			viewHoudle.fengexTView.setVisibility(View.VISIBLE);
			// Only is_down "1" offers confirmation; any other value hides the button and its
			// separator and shows the left text instead.
			if("1".equals(list.get(position).is_down)){
				/**
				 *  确认收货
				 */
				viewHoudle.wuliuinfoButton.setText("确认收货");
				Drawable drawable=context.getResources().getDrawable(R.drawable.lookswuliu);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHoudle.wuliuinfoButton.setCompoundDrawables(drawable, null, null, null);
			}else{
				viewHoudle.lefTextView.setVisibility(View.VISIBLE);
				viewHoudle.wuliuinfoButton.setVisibility(View.GONE);
				viewHoudle.fengexTView.setVisibility(View.GONE);
			}
			// Rebound on every bind so the listener captures this row's current position.
			viewHoudle.wuliuinfoButton.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					/**
					 * 确认收货，金额加上 9% 买手佣金
					 */
					// The amount goes out ungrouped with a dot as decimal mark (e.g. 1199.5), whatever
					// the device's language.
					NumberFormat ddf1=NumberFormat.getNumberInstance(Locale.US);
					ddf1.setMaximumFractionDigits(2);
					ddf1.setGroupingUsed(false);
					// The order is kept, so the replies remove it even if the list changed meanwhile.
					final DirectorderdataBean.Directorderdata order = list.get(position);
					RequestParams params=new RequestParams();
					params.addBodyParameter("live_order_number", list.get(position).live_order_number);
					// lastmoney must parse as a number, or Double.valueOf throws
					// NumberFormatException. For example, 1099.99 plus 98.9991 gives 1198.9891,
					// which is sent as "1198.99".
					double allmonty = Double.valueOf(list.get(position).lastmoney);
					double allmonty2 = allmonty +(allmonty*0.09);
					params.addBodyParameter("lastmoney",ddf1.format(allmonty2));
					params.addBodyParameter("phone", list.get(position).buyhandphone);
					System.out.println((allmonty*0.09)+"---买手佣金---");
					System.out.println(list.get(position).live_order_number+"--ordernum--");
					// The two requests are chained: the push to buyhandphone is sent only after
					// the confirm call succeeds.
					Helper.Post(HttpUtils.Liveconfirm, params, new OnHandleCallback() {
						
						@Override
						public void onSuccess(String json) {
							/**
							 * 确认收货成功后推送消息给买手，推送成功后提示并移除该订单
							 */
							RequestParams params=new RequestParams();
							params.addBodyParameter("phone", order.buyhandphone);
							params.addBodyParameter("content", "您有代购的订单买家已收货，价钱已转到钱包，请注意查收");
							Helper.Post("http://www.shop.example/api/home/push/send", params, new OnHandleCallback() {
								// The row is removed only when the push also succeeds; a failed
								// push leaves the row in place with no message.
								@Override
								public void onSuccess(String json) {
									Toast.makeText(context, "收货成功！", Toast.LENGTH_LONG).show();
									// Removes the kept bean rather than indexing by position,
									// which may point to another order after earlier removals.
									list.remove(order);
									notifyDataSetChanged();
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
		}
		
		// Login flag "0" always gets the 买手 label. Otherwise is_down "1" uses the same label and
		// any other value uses 买家.
		if("0".equals(usp.getLoginFalg())){
			viewHoudle.loginFalg.setText("买手：");
		}else{
			if("1".equals(list.get(position).is_down)){
				viewHoudle.loginFalg.setText("买手：");
				viewHoudle.username.setText(list.get(position).nickname);
			}else{
				viewHoudle.loginFalg.setText("买家：");
				viewHoudle.username.setText(list.get(position).nickname);
			}
		}
		/** 
		 * 商品小计
		 */
		viewHoudle.allCoun.setText("共"+list.get(position).allcount+"件商品");
		/**
		 * 总价
		 */
		viewHoudle.allPrice.setText("总价：￥"+list.get(position).lastmoney);
		viewHoudle.times.setText(list.get(position).order_addtime);
		// A new nested adapter is built on each bind over the order's msg goods, using the
		// havefinish_item row layout.
		viewHoudle.mListview.setAdapter(new LiveplayiteninfoAdapter(context,list.get(position).msg,R.layout.havefinish_item));
		// 聊天对象取决于登录身份和订单状态，chatType 为 1
		viewHoudle.mchartsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, MyChatActivity.class);
				// Mirrors the label logic: the partner is buyhandphone unless the login flag isn't
				// "0" and is_down isn't "1", in which case it is buyphone.
				if("0".equals(usp.getLoginFalg())){
					intent.putExtra("userId",list.get(position).buyhandphone);
				}else{
					if("1".equals(list.get(position).is_down)){
						intent.putExtra("userId",list.get(position).buyhandphone);
					}else{
						intent.putExtra("userId",list.get(position).buyphone);
					}
				}
				intent.putExtra("chatType", 1);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Cached child views of one row, kept in the row's tag so findViewById runs only on inflation.
	 */
	private class ViewHoudle{
		
		private TextView loginFalg; //流动的标志，买家还是买手；
		private TextView username; // 用户名字；
		private TextView times;     // 时间；
		private TextView allCoun;
		private TextView allPrice;
		private TextView fengexTView;
		private ScrollviewListview mListview;
		private Button mChart,mchartsButton,payButton,wuliuinfoButton; 
		private LinearLayout sucLayout,livepay_layout;
		private TextView lefTextView;
	}

}
