/*
 * Binds each pending live order to a reusable row showing the nickname, address text, item count,
 * total, time and a nested goods list. One condition on the stored login flag and the order's
 * is_down field picks which of two bottom sections shows. Each row also wires a pay button and two
 * chat buttons, and each chat tap first runs getuaseinfo for the other phone and then opens
 * MyChatActivity for it.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.app.Activity;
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
import com.soltenia.android.edinburghtravel.charting.MyChatActivity;
import com.soltenia.android.edinburghtravel.utils.PayUtils;
import com.soltenia.android.edinburghtravel.utils.ScrollviewListview;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;

import java.util.List;

/**
 * 功能：直播 待确认（待付款）的订单；下单的买家可以立即付款
 */
public class LivependingordersAdapter extends BaseAdapter {
	private Context context;
	private List<DirectorderdataBean.Directorderdata> list;
	/**
	 * Read on every bind, so the role check follows the currently stored login flag.
	 */
	private UserSharedPreferences usp;

	public LivependingordersAdapter(Context context, List<DirectorderdataBean.Directorderdata> list) {
		this.context = context;
		this.list = list;
		usp = new UserSharedPreferences(context);
	}

	/**
	 * 聊天前取得对方的昵称和头像，保存给聊天界面用
	 */
	public static void getuaseinfo(String phone) {
		// Delegates to PendingordersAdapter.getuaseinfo, which posts the phone to persionmsg and
		// stores the returned nickname and headimg through DemoHelper for the chat screen.
		PendingordersAdapter.getuaseinfo(phone);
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
		ViewHoudle myHoudle;
		// A new row looks up all its views once and keeps them in the tag; a recycled row reads
		// them back, so each bind only sets data.
		if (convertView == null) {
			myHoudle = new ViewHoudle();
			convertView = LayoutInflater.from(context).inflate(R.layout.liveplayorder_item, parent, false);
			myHoudle.mListview = (ScrollviewListview) convertView.findViewById(R.id.liveplaylistview_id);
			myHoudle.loginFalg = (TextView) convertView.findViewById(R.id.liveplayitem_userfalg);
			myHoudle.username = (TextView) convertView.findViewById(R.id.liveplayitem_username_tv);
			myHoudle.times = (TextView) convertView.findViewById(R.id.liveplayitem_times);
			myHoudle.livepay_layout = (LinearLayout) convertView.findViewById(R.id.livepay_layout);
			myHoudle.sucLayout = (LinearLayout) convertView.findViewById(R.id.playsuc_linearlayout);
			myHoudle.liveplay_add_res = (TextView) convertView.findViewById(R.id.liveplay_add_res);
			myHoudle.lefTextView = (TextView) convertView.findViewById(R.id.playitem_tv_left);
			myHoudle.allCoun = (TextView) convertView.findViewById(R.id.allcount_tv);
			myHoudle.allPrice = (TextView) convertView.findViewById(R.id.allprice_tv);
			myHoudle.mChart = (Button) convertView.findViewById(R.id.liveplayitem_bychart);
			myHoudle.mchartsButton = (Button) convertView.findViewById(R.id.playitem_chartbtn);
			myHoudle.payButton = (Button) convertView.findViewById(R.id.liveplayitem_playmoney);
			convertView.setTag(myHoudle);
		} else {
			myHoudle = (ViewHoudle) convertView.getTag();
		}
		final DirectorderdataBean.Directorderdata item = list.get(position);
		myHoudle.username.setText(item.nickname);
		// Made visible on every bind rather than relying on the layout default.
		myHoudle.liveplay_add_res.setVisibility(View.VISIBLE);
		myHoudle.liveplay_add_res.setText(item.add_res);
		myHoudle.allCoun.setText("共" + item.allcount + "件商品");
		myHoudle.allPrice.setText("总价：￥" + item.lastmoney);
		myHoudle.times.setText(item.order_addtime);
		// A fresh LiveplayiteninfoAdapter over item.msg, using the havefinish_item row layout, is
		// built on each bind, so a recycled row never keeps another order's goods.
		myHoudle.mListview.setAdapter(new LiveplayiteninfoAdapter(context, item.msg, R.layout.havefinish_item));
		// 下单的买家：显示立即付款；卖出的买手：等待买家付款
		if ("0".equals(usp.getLoginFalg()) || "1".equals(item.is_down)) {
			myHoudle.loginFalg.setText("买手：");
			myHoudle.livepay_layout.setVisibility(View.VISIBLE);
			myHoudle.sucLayout.setVisibility(View.GONE);
		} else {
			myHoudle.loginFalg.setText("买家：");
			myHoudle.livepay_layout.setVisibility(View.GONE);
			myHoudle.sucLayout.setVisibility(View.VISIBLE);
			myHoudle.lefTextView.setVisibility(View.VISIBLE);
			myHoudle.lefTextView.setText("等待买家付款");
		}
		// 立即付款
		myHoudle.payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 求购官确认付款：已付款的不再支付，未付款的去支付
				PayUtils.confirmPay((Activity) context, item.live_order_number, null, item.lastmoney, null,
						Toast.LENGTH_SHORT, null);
			}
		});
		// 买家联系买手
		myHoudle.mChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile lookup runs before the chat opens so the chat screen can use the
				// stored nickname and avatar. This handler targets buyhandphone; the other chat
				// button targets buyphone.
				getuaseinfo(item.buyhandphone);
				MyChatActivity.start(context, item.buyhandphone);
			}
		});
		// 买手联系买家
		myHoudle.mchartsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getuaseinfo(item.buyphone);
				MyChatActivity.start(context, item.buyphone);
			}
		});
		return convertView;
	}

	/**
	 * Per-row cache of the looked-up views, stored in the row's tag.
	 */
	private class ViewHoudle {
		private TextView username, times, liveplay_add_res, lefTextView, allCoun, allPrice, loginFalg;
		private Button mChart, payButton, mchartsButton;
		private ScrollviewListview mListview;
		private LinearLayout livepay_layout;
		private LinearLayout sucLayout;
	}
}
