/*
 * Lists purchase demands, each with the quotes it has received. The user who posted a demand can
 * pick one quote, pay for it or chat with its seller. The pick is kept in checkedQuotes, keyed by
 * buyer_good_id, so it survives row recycling. Picking stores the quote's order_number and
 * redraws, and each bind turns the map into a per-quote checked flag for the nested quote list.
 * Buyer status is decided per row by comparing buyer_phone with the stored user name, and it gates
 * picking, the pay button and the chat target.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.bean.PendingOrdermaijiabean;
import com.soltenia.android.edinburghtravel.bean.ScrollviewListBean;
import com.soltenia.android.edinburghtravel.charting.MyChatActivity;
import com.soltenia.android.edinburghtravel.charting.help.DemoHelper;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.PayUtils;
import com.soltenia.android.edinburghtravel.utils.ScrollviewListview;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：待接单列表，每行一个需求和它收到的报价；发布需求的买家选中一个报价并付款
 */
public class PendingordersAdapter extends BaseAdapter {
	private Context context;
	private List<PendingOrdermaijiabean.PendingOrdermaijia> list;
	private UserSharedPreferences usp;
	/** 每个需求（buyer_good_id）选中的报价的订单号 */
	private Map<String, String> checkedQuotes = new HashMap<String, String>();

	public PendingordersAdapter(Context context, List<PendingOrdermaijiabean.PendingOrdermaijia> list) {
		this.context = context;
		this.list = list;
		usp = new UserSharedPreferences(context);
	}

	/**
	 * 聊天前取得对方的昵称和头像，保存给聊天界面用
	 */
	public static void getuaseinfo(final String phone) {
		// Posts the phone to persionmsg. On success, the reply's nickname and headimg are saved
		// through DemoHelper under that phone. A reply missing either key is printed and dropped,
		// and a failure is ignored.
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		Helper.Post(HttpUtils.persionmsg, params, new OnHandleCallback() {
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
					DemoHelper.getInstance().saveEaseMap(phone, object.getString("nickname"), object.getString("headimg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String json) {
			}
		});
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
		// New rows find their views once, then add the quote section and hide the unused buttons;
		// recycled rows get all of this from the tag.
		if (convertView == null) {
			houdle = new ViewHoudle();
			convertView = LayoutInflater.from(context).inflate(R.layout.pendingorders_item, parent, false);
			houdle.maijiaLayout = (LinearLayout) convertView.findViewById(R.id.pengding_maijia);
			houdle.mTimeView = (TextView) convertView.findViewById(R.id.pending_times);
			houdle.userfalg = (TextView) convertView.findViewById(R.id.pending_userfalg);
			houdle.mImageView = (ImageView) convertView.findViewById(R.id.pendingorder_imageview);
			houdle.shoptitle = (TextView) convertView.findViewById(R.id.pendingorder_shoptitle);
			houdle.shopsize = (TextView) convertView.findViewById(R.id.pendingorder_shopsize);
			houdle.shopprice = (TextView) convertView.findViewById(R.id.pendingorder_shopprice);
			houdle.shopnum = (TextView) convertView.findViewById(R.id.pendingorder_shopnum);
			houdle.shopaddress = (TextView) convertView.findViewById(R.id.pendingorder_shopaddress);
			houdle.username = (TextView) convertView.findViewById(R.id.pending_username);
			houdle.mChartButton = (Button) convertView.findViewById(R.id.faqiliaotianbtn);
			houdle.leftButton = (Button) convertView.findViewById(R.id.pendingdrawleftbtn);
			houdle.fengexian = (TextView) convertView.findViewById(R.id.fengexiantvs);
			houdle.mLeftTextView = (TextView) convertView.findViewById(R.id.pending_textview_left);
			houdle.shenqingButton = (Button) convertView.findViewById(R.id.order_shenqing_btn);
			// 买家区域放报价列表和付款按钮
			View quotes = LayoutInflater.from(context).inflate(R.layout.pendingorders_quotes, houdle.maijiaLayout, false);
			houdle.maijiaLayout.addView(quotes);
			houdle.mListview = (ScrollviewListview) quotes.findViewById(R.id.pendingorders_quote_listview);
			houdle.payButton = (Button) quotes.findViewById(R.id.pendingorders_pay_btn);
			// 行内的按钮和列表不抢焦点，整行仍可点击
			houdle.mListview.setFocusable(false);
			houdle.payButton.setFocusable(false);
			houdle.mChartButton.setFocusable(false);
			// These three are hidden once at creation and never shown again by this adapter, so
			// recycled rows keep them hidden.
			houdle.leftButton.setVisibility(View.GONE);
			houdle.fengexian.setVisibility(View.GONE);
			houdle.shenqingButton.setVisibility(View.GONE);
			convertView.setTag(houdle);
		} else {
			houdle = (ViewHoudle) convertView.getTag();
		}
		final PendingOrdermaijiabean.PendingOrdermaijia item = list.get(position);
		// 发布这个需求的人才可以选择报价并付款
		final boolean isBuyer = item.buyer_phone != null && item.buyer_phone.equals(usp.getUserName());
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The image field is a relative path joined to the photourl base.
		imageLoader.displayImage(HttpUtils.photourl + item.buyer_goods_imgs, houdle.mImageView, DisplayImageOptionsUtil.getOptions());
		houdle.userfalg.setText("买家：");
		houdle.username.setText(item.nickname);
		houdle.shoptitle.setText(item.buyer_goods_name);
		houdle.mTimeView.setText(item.buyer_goods_addtime);
		houdle.shopsize.setText("商品规格：" + item.buyer_goods_rule);
		houdle.shopnum.setText("购买数量：" + item.buyer_goods_count);
		houdle.shopprice.setText("心理价格：￥" + item.buyer_goods_price);
		houdle.shopaddress.setText("推荐地区：" + item.buyer_goods_region);

		// A null ordermsg becomes an empty list, so the later size, isEmpty and lookups need no
		// null checks.
		final List<PendingOrdermaijiabean.PendingOrdermaijia.Quote> quotes = item.ordermsg == null
				? new ArrayList<PendingOrdermaijiabean.PendingOrdermaijia.Quote>() : item.ordermsg;
		// Null when nothing has been picked for this demand yet.
		final String checked = checkedQuotes.get(item.buyer_good_id);
		List<ScrollviewListBean> checkList = new ArrayList<ScrollviewListBean>();
		// Builds one flag per quote, true where its order_number equals the pick. Quotes A, B and
		// C with pick B give false, true, false. With no pick all flags are false, since
		// equals(null) is false.
		for (int i = 0; i < quotes.size(); i++) {
			checkList.add(new ScrollviewListBean(quotes.get(i).order_number != null && quotes.get(i).order_number.equals(checked)));
		}
		// A new nested adapter is built from these flags on each bind, so the checked state is
		// always rebuilt from the map.
		houdle.mListview.setAdapter(new PendScrollviewListviewAdapter(context, checkList, quotes));
		// With no quotes, the quote section is hidden. The pay button is shown only to the buyer.
		// Chat is hidden only for a buyer with no quotes, so a non-buyer with no quotes still sees
		// chat, which goes to buyer_phone.
		houdle.maijiaLayout.setVisibility(quotes.isEmpty() ? View.GONE : View.VISIBLE);
		houdle.payButton.setVisibility(isBuyer ? View.VISIBLE : View.GONE);
		houdle.mChartButton.setVisibility(isBuyer && quotes.isEmpty() ? View.GONE : View.VISIBLE);
		houdle.mLeftTextView.setVisibility(View.VISIBLE);
		if (isBuyer) {
			houdle.mLeftTextView.setText(quotes.isEmpty() ? "暂无买手接单" : "请选择一个报价付款");
		} else {
			houdle.mLeftTextView.setText("等待买家付款");
		}
		// 选中一个报价（单选）
		houdle.mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
				if (isBuyer) {
					// Only the buyer's taps count. Storing the pick and redrawing makes this row
					// rebind, which also refreshes the checked value captured by the click
					// handlers.
					checkedQuotes.put(item.buyer_good_id, quotes.get(position2).order_number);
					notifyDataSetChanged();
				}
			}
		});
		// 付款
		houdle.payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the pick captured at bind time, which is current because every pick
				// triggers a redraw. With no pick, a toast is shown instead of starting a payment.
				PendingOrdermaijiabean.PendingOrdermaijia.Quote quote = checkedQuote(quotes, checked);
				if (quote == null) {
					Toast.makeText(context, "请选择一个报价", Toast.LENGTH_SHORT).show();
					return;
				}
				pay(quote);
			}
		});
		// 聊天：买手与买家聊，买家与选中报价的买手聊
		houdle.mChartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId;
				// The buyer chats with the picked quote's buyhand_phone and must pick a quote
				// first; anyone else chats with the demand's buyer_phone.
				if (isBuyer) {
					PendingOrdermaijiabean.PendingOrdermaijia.Quote quote = checkedQuote(quotes, checked);
					if (quote == null) {
						Toast.makeText(context, "请选择一个报价", Toast.LENGTH_SHORT).show();
						return;
					}
					userId = quote.buyhand_phone;
				} else {
					userId = item.buyer_phone;
				}
				// The profile lookup is started before the chat opens so the chat screen can show
				// the other side's name and avatar.
				getuaseinfo(userId);
				MyChatActivity.start(context, userId);
			}
		});
		return convertView;
	}

	/**
	 * Linear search that returns the first quote whose order_number equals the given one. A null
	 * order number, an empty list or no match all give null.
	 */
	private PendingOrdermaijiabean.PendingOrdermaijia.Quote checkedQuote(List<PendingOrdermaijiabean.PendingOrdermaijia.Quote> quotes, String orderNumber) {
		for (PendingOrdermaijiabean.PendingOrdermaijia.Quote quote : quotes) {
			if (quote.order_number != null && quote.order_number.equals(orderNumber)) {
				return quote;
			}
		}
		return null;
	}

	/**
	 * 支付宝支付选中的报价
	 */
	private void pay(PendingOrdermaijiabean.PendingOrdermaijia.Quote quote) {
		// Pays with the quote's order_number and actmoney; the context must be an Activity for the
		// cast.
		PayUtils.pay((Activity) context, quote.order_number, quote.actmoney, null, Toast.LENGTH_SHORT, null);
	}

	/**
	 * Per-row view cache stored in the tag.
	 */
	class ViewHoudle {
		private LinearLayout maijiaLayout;//买家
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
		private ScrollviewListview mListview;//报价列表
		private Button payButton;//付款
	}
}
