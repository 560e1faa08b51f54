/*
 * Shows purchased live-stream orders as list rows, each with its own nested list of goods, and
 * sets each row up for the viewer's role. The role comes from the login flag in
 * UserSharedPreferences. For each row, getView combines that flag with the order's undo_stat and
 * is_down to pick labels, status text and which buttons show. It then attaches click handlers. Pay
 * and refund/undo send the order number to the server. Upload opens UploadpicturesActivity. The
 * two chat buttons open MyChatActivity with a phone number chosen by role.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.UploadpicturesActivity;
import com.soltenia.android.edinburghtravel.bean.DirectorderdataBean;
import com.soltenia.android.edinburghtravel.charting.MyChatActivity;
import com.soltenia.android.edinburghtravel.utils.CustomDialog;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScrollviewListview;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class LiveOrderAlreadybuyAdapter extends BaseAdapter {
	private Context context;
	private List<DirectorderdataBean.Directorderdata> list;
	private UserSharedPreferences usp;

	/**
	 * The context is used to inflate rows, open activities and build dialogs, so it must be one
	 * that can start activities.
	 */
	public LiveOrderAlreadybuyAdapter(Context context,
			List<DirectorderdataBean.Directorderdata> list) {
		this.context = context;
		this.list = list;
		this.usp = new UserSharedPreferences(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list yields zero rows.
		return list.isEmpty() ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the order bean, so callers get the index back.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoudle viewHoudle;
		// Rows are recycled. Views are looked up once per inflated row and kept in the tag, and
		// every later bind must reset all state it changes.
		if (convertView == null) {
			viewHoudle = new ViewHoudle();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.liveplayorder_item, parent, false);
			viewHoudle.mListview = (ScrollviewListview) convertView
					.findViewById(R.id.liveplaylistview_id);

			viewHoudle.loginFalg = (TextView) convertView
					.findViewById(R.id.liveplayitem_userfalg);
			viewHoudle.username = (TextView) convertView
					.findViewById(R.id.liveplayitem_username_tv);
			viewHoudle.times = (TextView) convertView
					.findViewById(R.id.liveplayitem_times);

			// 买手立即付款布局
			viewHoudle.livepay_layout = (LinearLayout) convertView
					.findViewById(R.id.livepay_layout);
			// 聊天布局
			viewHoudle.sucLayout = (LinearLayout) convertView
					.findViewById(R.id.playsuc_linearlayout);
			// 买手付款，大本营提交快递单号
			viewHoudle.liveplay_add_res = (TextView) convertView
					.findViewById(R.id.liveplay_add_res);
			viewHoudle.lefTextView = (TextView) convertView
					.findViewById(R.id.playitem_tv_left);
			viewHoudle.allCoun = (TextView) convertView
					.findViewById(R.id.allcount_tv);
			viewHoudle.allPrice = (TextView) convertView
					.findViewById(R.id.allprice_tv);
			viewHoudle.mChart = (Button) convertView
					.findViewById(R.id.liveplayitem_bychart);
			viewHoudle.mchartsButton = (Button) convertView
					.findViewById(R.id.playitem_chartbtn);
			viewHoudle.payButton = (Button) convertView
					.findViewById(R.id.liveplayitem_playmoney);
			// 左边按钮
			viewHoudle.wuliuinfoButton = (Button) convertView
					.findViewById(R.id.live_item_left_btn);
			viewHoudle.shengqingButton = (Button) convertView
					.findViewById(R.id.live_shenqing_btn);
			viewHoudle.fengexTView = (TextView) convertView
					.findViewById(R.id.live_item_left_fenge);
			convertView.setTag(viewHoudle);
		} else {
			viewHoudle = (ViewHoudle) convertView.getTag();
		}
		/**
		 * 订单申请后显示的文字状态 0：没有取消订单 1：申请取消（退款）中 2：申请取消（退款）成功
		 */
		if ("0".equals(list.get(position).undo_stat)) {
			// undo_stat "0" means no cancel request is pending. INVISIBLE hides the status text
			// but keeps its space, and the request button is shown.
			viewHoudle.lefTextView.setVisibility(View.INVISIBLE);
			viewHoudle.shengqingButton.setVisibility(View.VISIBLE);
		} else if ("1".equals(list.get(position).undo_stat)) {
			// undo_stat "1" means a request is in progress: the button is hidden, and the wording
			// depends on login flag and is_down.
			viewHoudle.lefTextView.setVisibility(View.VISIBLE);
			viewHoudle.shengqingButton.setVisibility(View.GONE);
			// 登陆标记是否是买家 0:买家 1：大本营
			if ("0".equals(usp.getLoginFalg())) {
				viewHoudle.lefTextView.setText("订单申请退款中…");
			}
			// 1:买手 0：买家
			else {
				if ("1".equals(list.get(position).is_down)) {
					// 买手
					viewHoudle.lefTextView.setText("订单申请退款中…");
				} else {
					// 买家
					viewHoudle.lefTextView.setText("订单申请撤销中…");
				}

			}
		} else {
			// Any undo_stat other than "0" or "1", including null, lands here and shows the
			// success text.
			viewHoudle.shengqingButton.setVisibility(View.GONE);
			viewHoudle.lefTextView.setVisibility(View.VISIBLE);
			viewHoudle.lefTextView.setText("订单申请撤销（退款）成功");
		}

		// Reset on every bind, because a recycled row may still carry visibility set for a
		// different order. The pay layout never shows in this adapter, and the address always
		// does.
		viewHoudle.livepay_layout.setVisibility(View.GONE);
		viewHoudle.liveplay_add_res.setVisibility(View.VISIBLE);
		viewHoudle.username.setText(list.get(position).nickname);// 买家显示出买手的姓名
		// Only the string "0" counts as a buyer login. Any other value, including null, takes the
		// else branch. The upload button and its divider show only on the seller's rows.
		viewHoudle.wuliuinfoButton.setVisibility(View.GONE);
		viewHoudle.fengexTView.setVisibility(View.GONE);
		if ("0".equals(usp.getLoginFalg())) {
			viewHoudle.loginFalg.setText("买手：");// 买家状态下
			viewHoudle.sucLayout.setVisibility(View.VISIBLE);
			viewHoudle.shengqingButton.setText("申请退款");

		} else {
			// The chat layout is visible for every role. The label, the upload button and the
			// request button's wording then follow is_down.
			viewHoudle.sucLayout.setVisibility(View.VISIBLE);
			// For a non-buyer login, is_down "1" gives the row the buyer-style label and refund
			// wording. Any other value shows the 买家 label, the upload button with its divider, and
			// the undo wording.
			if ("1".equals(list.get(position).is_down)) {
				viewHoudle.loginFalg.setText("买手：");
				viewHoudle.username.setText(list.get(position).nickname);
				viewHoudle.shengqingButton.setText("申请退款");
			} else {
				viewHoudle.loginFalg.setText("买家：");
				viewHoudle.wuliuinfoButton.setVisibility(View.VISIBLE);
				viewHoudle.fengexTView.setVisibility(View.VISIBLE);
				viewHoudle.wuliuinfoButton.setText("上传图片");
				viewHoudle.shengqingButton.setText("申请撤销");
			}
		}
		// For example, allcount "3" and lastmoney "120" show "共3件商品" and "总价：￥120". A null field
		// appears as "null" through string concatenation.
		viewHoudle.allCoun.setText("共" + list.get(position).allcount + "件商品");
		viewHoudle.allPrice.setText("总价：￥" + list.get(position).lastmoney);
		viewHoudle.liveplay_add_res.setText(list.get(position).add_res);
		viewHoudle.times.setText(list.get(position).order_addtime);

		// A new nested adapter is built on every bind from this order's msg list.
		viewHoudle.mListview.setAdapter(new LiveplayiteninfoAdapter(context,
				list.get(position).msg, R.layout.havefinish_item));

		// 立即支付
		viewHoudle.payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is final and captured here, and the listener is replaced on each bind,
				// so a recycled row always sends the order it currently shows. The response is
				// only printed.
				RequestParams params = new RequestParams();
				params.addBodyParameter("live_order_number",
						list.get(position).live_order_number);
				Helper.Post(HttpUtils.confirm_pay, params,
						new OnHandleCallback() {
							@Override
							public void onSuccess(String msg) {
								System.out.println(msg + "--pay--");
							}

							@Override
							public void onFailure(String msg) {

							}
						});
			}
		});
		// Opens the upload screen with the order number, the upload endpoint and the buyer phone.
		// The button is visible only in the non-buyer, is_down-not-"1" case set above.
		viewHoudle.wuliuinfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, UploadpicturesActivity.class);// 上传图片
				intent.putExtra("order_number",
						list.get(position).live_order_number);
				intent.putExtra("url", "http://www.travelshop.example/api/home/index/live_uploadpic");
				intent.putExtra("phone", list.get(position).buyphone);
				context.startActivity(intent);
			}
		});

		viewHoudle.shengqingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the positive button sends a request; the cancel icon and the negative
				// button just close the dialog.
				final CustomDialog dialog = new CustomDialog(context);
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
						// The dialog closes before the request is posted, so the result gives the
						// user no feedback.
						dialog.dismiss();
						// 客户端请求服务器申请退款的接口
						RequestParams params = new RequestParams();
						// This endpoint takes the order number under the key "order_number", while
						// the pay request uses "live_order_number".
						params.addBodyParameter("order_number",
								list.get(position).live_order_number);
						Helper.Post("http://www.travelshop.example/api/home/undo/undo_live", params,
								new OnHandleCallback() {
									@Override
									public void onSuccess(String msg) {
										System.out.println(msg + "---撤销---");
									}

									@Override
									public void onFailure(String msg) {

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
		viewHoudle.mChart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button chooses the chat partner from the login flag alone. A buyer login
				// uses buyhandphone and any other login uses buyphone. The same number is passed
				// to LivependingordersAdapter.getuaseinfo before the activity starts.
				Intent intent = new Intent();
				intent.setClass(context, MyChatActivity.class);
				// 登陆标记是否是买家 0:买家 1：大本营
				if ("0".equals(usp.getLoginFalg())) {
					intent.putExtra("userId", list.get(position).buyhandphone);
					LivependingordersAdapter.getuaseinfo(list.get(position).buyhandphone);
				}
				// 1:买手 0：买家
				else {
					intent.putExtra("userId", list.get(position).buyphone);
					LivependingordersAdapter.getuaseinfo(list.get(position).buyphone);
				}
				intent.putExtra("chatType", 1);

				context.startActivity(intent);
			}
		});

		viewHoudle.mchartsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the button above, this one also checks is_down: a non-buyer login with
				// is_down "1" chats with buyhandphone instead of buyphone. It does not call
				// getuaseinfo.
				Intent intent = new Intent();
				intent.setClass(context, MyChatActivity.class);
				// 登陆标记是否是买家 0:买家 1：大本营
				if ("0".equals(usp.getLoginFalg())) {
					intent.putExtra("userId", list.get(position).buyhandphone);
				}
				// 1:买手 0：买家
				else {
					if ("1".equals(list.get(position).is_down)) {
						intent.putExtra("userId",list.get(position).buyhandphone);
					} else {
						intent.putExtra("userId", list.get(position).buyphone);
					}
				}
				intent.putExtra("chatType", 1);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHoudle {
		// 买家名字左上标记
		private TextView loginFalg;
		// 总价
		private TextView allPrice;
		// 共多少件商品
		private TextView allCoun;
		// 下单人的id或者是买手的用户id
		private TextView username;
		private TextView times;
		// 买手的提示付款布局
		private TextView liveplay_add_res;
		private LinearLayout livepay_layout;
		// 分隔线
		private TextView fengexTView;
		// 买手要交易成功的标记时间处提示
		private TextView lefTextView;
		// 聊天布局
		private LinearLayout sucLayout;
		// 显示列表的listview
		private ScrollviewListview mListview;
		// 开始聊天
		private Button mChart;
		private Button mchartsButton;
		// 立即付款
		private Button payButton;
		// 上传图片
		private Button wuliuinfoButton;
		private Button shengqingButton;
	}
}
