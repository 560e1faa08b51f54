/*
 * Shows finished live orders in liveplayorder_item rows, each holding a nested ScrollviewListview
 * of its goods filled by a new LiveplayiteninfoAdapter with the havefinish_item layout. What a row
 * shows depends on undo_stat (refund), the login flag from UserSharedPreferences, is_down and
 * is_ping. The evaluate button shows a toast when is_ping is "1" and otherwise opens a
 * CustomDialog. Submitting the dialog posts the order number, text, rating, phone and live_id with
 * Helper.Post and closes the dialog on success. Nothing here changes is_ping, so the button text
 * and the click check follow the data the list was given.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.bean.DirectorderdataBean;
import com.soltenia.android.edinburghtravel.utils.CustomDialog;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScrollviewListview;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class LiveHavefinisAdapter extends BaseAdapter{
	private Context context;
	
	/**
	 * The caller's list is kept by reference and read by position in getView and in every click
	 * handler.
	 */
	private List<DirectorderdataBean.Directorderdata> list;
	/**
	 * getLoginFalg is read again on every bind, so a flag changed while the list is shown applies
	 * to rows bound afterwards.
	 */
	private UserSharedPreferences usp;
	public LiveHavefinisAdapter(Context context, List<DirectorderdataBean.Directorderdata> list) {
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
		// Returns the boxed position, not the order.
		return  position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches each row's views; stored as the tag and read back when a row is recycled.
	 */
	private class ViewHoudle {
		private ScrollviewListview mListview;
		private TextView loginFalg;
		private TextView username;
		private TextView times;
		private LinearLayout livepay_layout;
		private LinearLayout sucLayout;
		private LinearLayout pinjiaLayout;
		private TextView lefTextView;
		private TextView allCoun;
		private TextView allPrice;
		private Button mChart;
		private Button mchartsButton;
		private Button PinjiaButton; //评价按钮
		private TextView pingjiaTview; //提交评价 已完成
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHoudle viewHoudle;
		if (convertView == null) {
			viewHoudle = new ViewHoudle();
			// Inflated without attaching, so the ListView adds the row itself with the parent's
			// layout params.
			convertView = LayoutInflater.from(context).inflate(R.layout.liveplayorder_item, parent, false);
			viewHoudle.mListview = (ScrollviewListview) convertView.findViewById(R.id.liveplaylistview_id);
			viewHoudle.loginFalg = (TextView) convertView.findViewById(R.id.liveplayitem_userfalg); //登录标识
			viewHoudle.username = (TextView) convertView.findViewById(R.id.liveplayitem_username_tv);//用户名
			viewHoudle.times = (TextView) convertView.findViewById(R.id.liveplayitem_times);//时间
			viewHoudle.livepay_layout = (LinearLayout) convertView.findViewById(R.id.livepay_layout);//放付款的Layout布局
			
			viewHoudle.sucLayout = (LinearLayout) convertView.findViewById(R.id.playsuc_linearlayout);//成功布局
			viewHoudle.pinjiaLayout = (LinearLayout) convertView.findViewById(R.id.live_pinjia_layout);//已完成评价布局
			viewHoudle.lefTextView = (TextView) convertView.findViewById(R.id.playitem_tv_left);
			
			viewHoudle.allCoun = (TextView) convertView.findViewById(R.id.allcount_tv);
			viewHoudle.allPrice = (TextView) convertView.findViewById(R.id.allprice_tv);
			viewHoudle.mChart = (Button) convertView.findViewById(R.id.liveplayitem_bychart);
			viewHoudle.mchartsButton = (Button) convertView.findViewById(R.id.playitem_chartbtn); //提交退款申请
			viewHoudle.PinjiaButton = (Button) convertView.findViewById(R.id.live_pinjia_button); //评价按钮
			viewHoudle.pingjiaTview = (TextView) convertView.findViewById(R.id.live_havefinish_tv); //提交评价 已完成
			convertView.setTag(viewHoudle);
		}else {
			viewHoudle = (ViewHoudle) convertView.getTag();
		}
		// The payment layout is hidden and the evaluation layout shown on every bind, so a
		// recycled row starts from the same base state.
		viewHoudle.livepay_layout.setVisibility(View.GONE);
		viewHoudle.times.setText(list.get(position).order_addtime);
		viewHoudle.pinjiaLayout.setVisibility(View.VISIBLE); //已完成评价布局
		
		
		// undo_stat "2" marks a completed refund (cancellation) request. sucLayout shown here is
		// always hidden again by both login branches below. Both branches set the username.
		if ("2".equals(list.get(position).undo_stat)) { //购买家申请退款
			viewHoudle.username.setText(list.get(position).nickname);
			viewHoudle.sucLayout.setVisibility(View.VISIBLE);
			// The left label is shown for refunded orders and made INVISIBLE otherwise, which
			// still keeps its space in the layout.
			viewHoudle.lefTextView.setVisibility(View.VISIBLE);
			viewHoudle.pingjiaTview.setText("已完成申请撤销（退款）订单");
			viewHoudle.mchartsButton.setVisibility(View.GONE);
		}else {
			viewHoudle.lefTextView.setVisibility(View.INVISIBLE);
			viewHoudle.livepay_layout.setVisibility(View.GONE);
			// For orders without a completed refund, the status text always reads as a finished
			// order.
			viewHoudle.pingjiaTview.setVisibility(View.VISIBLE); //提交评价 已完成
			viewHoudle.pingjiaTview.setText("该订单已完成");
			viewHoudle.username.setText(list.get(position).nickname);
		}
		//判断买家登录
		if ("0".equals(usp.getLoginFalg())) {
			
			viewHoudle.loginFalg.setText("买手：");
			viewHoudle.sucLayout.setVisibility(View.GONE);
			viewHoudle.PinjiaButton.setVisibility(View.VISIBLE); //评价按钮
			
			// With is_ping "1" the button stays visible and clickable, and the click handler
			// checks is_ping again to show a toast instead of the dialog.
			if ("1".equals(list.get(position).is_ping)) { //判断买家是否评论过?是--点击屏蔽,否--点击进入评价页面
				viewHoudle.PinjiaButton.setText("已评价");
			}else {
				viewHoudle.PinjiaButton.setText("待评价");
			}
			
		}else {
			// In the other login view, is_down "1" gives the same button setup as the buyer view,
			// and any other value hides the button and shows the completion text instead.
			if ("1".equals(list.get(position).is_down)) { //根据 is_down 显示布局
				viewHoudle.loginFalg.setText("买手：");
				
				viewHoudle.username.setText(list.get(position).nickname);
				
				viewHoudle.PinjiaButton.setVisibility(View.VISIBLE); //评价按钮
				
				if ("1".equals(list.get(position).is_ping)) { //根据是否已评价显示按钮文字
					viewHoudle.PinjiaButton.setText("已评价");
				}else {
					viewHoudle.PinjiaButton.setText("待评价");
				}
				
			}else {
				viewHoudle.loginFalg.setText("买家：");
				viewHoudle.PinjiaButton.setVisibility(View.GONE); //评价按钮
				
				viewHoudle.pingjiaTview.setVisibility(View.VISIBLE); //提交评价 已完成
				viewHoudle.pingjiaTview.setText("此订单已完成交易");
			}
			viewHoudle.sucLayout.setVisibility(View.GONE);//成功布局
		}
		
		// For example allcount "3" and lastmoney "120" show "共3件商品" and "总价：￥120".
		viewHoudle.allCoun.setText("共"+list.get(position).allcount+"件商品");
		viewHoudle.allPrice.setText("总价：￥"+list.get(position).lastmoney);
		// A new adapter is built on every bind from this order's msg list, so a recycled row's
		// nested list always shows its current order's goods.
		viewHoudle.mListview.setAdapter(new LiveplayiteninfoAdapter(context, list.get(position).msg, R.layout.havefinish_item));
		
		//评价 
		viewHoudle.PinjiaButton.setOnClickListener(new View.OnClickListener() {
			
			// is_ping is read when the button is clicked, not when the row was bound.
			@Override
			public void onClick(View v) {
				if ("1".equals(list.get(position).is_ping)) {
					Toast.makeText(context, "已评价", Toast.LENGTH_LONG).show();
				}else {
					// A fresh dialog is built on each click; haveFinishView and the button text
					// are set before the listeners and show().
					final CustomDialog dialog = new CustomDialog(context);
					dialog.haveFinishView();
					dialog.setpositiveBtn("提交");
					dialog.setOnCancelImageviewListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setOnPositiveListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//评论提交的参数 评论内容-星级（好评、中评、差评）
							RequestParams params = new RequestParams();
							// The dialog's text and rating are read when submit is tapped,
							// together with this order's number, buyer phone and live id.
							params.addBodyParameter("order_number", list.get(position).live_order_number);
							params.addBodyParameter("content", dialog.PinjiagetText());
							params.addBodyParameter("stat", dialog.statString());
							params.addBodyParameter("phone", list.get(position).buyphone);
							params.addBodyParameter("live_id", list.get(position).live_id);
							
							// Unlike the other requests, this address is written inline rather
							// than taken from HttpUtils.
							Helper.Post("http://www.travel-service.example/api/home/index/live_ping", params, new OnHandleCallback() {
								
								@Override
								public void onSuccess(String r) {
									// Debug output of the reply and the submitted text and rating.
									System.out.println(r+"--live评价内容--"+dialog.PinjiagetText()+"----"+dialog.statString());
									
									// The dialog closes only on success; onFailure does nothing,
									// so the dialog stays open with its input for another try.
									dialog.dismiss();
								}
								
								@Override
								public void onFailure(String msg) {
									
								}
							});
						}
					});
					// The negative button and the cancel image both only dismiss, sending nothing.
					dialog.setOnNegativeListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// Shown only after all listeners are set, so every button works from the first
					// tap.
					dialog.show();
				}
				
				
			}
		});
		
		// The same row view is returned whether it was inflated or recycled.
		return convertView;
	}
	
}
