/*
 * Order detail for an order placed from a live stream. Goods, total and delivery address are
 * shown, and payment is confirmed here. Item count and amount come from the intent. The goods come
 * from the user's pending live orders matched by order number. The first saved address is shown
 * unless the user has already picked one. adrId, set only through showAddress, gates payment.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.OrderInfoAdapter;
import com.soltenia.android.edinburghtravel.bean.AddressListDatabean;
import com.soltenia.android.edinburghtravel.bean.OrderInfobean;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.PayUtils;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：直播下单后的订单详情：商品、总价、收货地址，确认付款
 */
public class OrderInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for SelectAddressActivity, checked in onActivityResult.
	 */
	private static final int ADDRESS_RESOUT = 3;

	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.orderinfo_adrlayout)
	private LinearLayout adrLayout;// 收货地址
	@ViewInject(R.id.orderinfo_name)
	private TextView nameTextView;
	@ViewInject(R.id.orderinfo_phone)
	private TextView phoneTextView;
	@ViewInject(R.id.orderinfo_address)
	private TextView addressView;
	@ViewInject(R.id.orderinfo_listview)
	private ListView listView;// 商品列表
	@ViewInject(R.id.orderinfo_pay)
	private Button payButton;// 付款
	@ViewInject(R.id.orderinfo_allprices)
	public static TextView allPrices;// 总价
	@ViewInject(R.id.orderinfo_ordernums)
	public static TextView orderNums;// 商品件数

	private List<OrderInfobean.Orderinfo> list = new LinkedList<OrderInfobean.Orderinfo>();
	private OrderInfoAdapter adapter;
	private UserSharedPreferences usp;

	private String liveOrderNumber;// 直播订单号
	private String lastmoney;// 总金额
	/**
	 * Null until an address is shown. Payment is refused while it is null.
	 */
	private String adrId;// 收货地址id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderinfo_layout);
		ViewUtils.inject(this);
		usp = new UserSharedPreferences(this);

		Intent intent = getIntent();
		liveOrderNumber = intent.getStringExtra("live_order_number");
		lastmoney = intent.getStringExtra("lastmoney");

		// Must run before initData and initDataAdr, which start requests whose callbacks write to
		// these views.
		initView(intent.getStringExtra("count"));
		adapter = new OrderInfoAdapter(this, list, R.layout.havefinish_item);
		listView.setAdapter(adapter);
		initData();
		initDataAdr();
	}

	private void initView(String count) {
		ScreenUtils.setTransparentStatusBar(this);
		titTextView.setText("订单详情");
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);
		adrLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);

		// count 是每件商品的数量，如 "2,0,1"
		int nums = 0;
		// Parts that are not numbers are skipped, and a null count gives 0. For example, "2, x,1"
		// gives 3.
		if (count != null) {
			for (String s : count.split(",")) {
				try {
					nums += Integer.parseInt(s.trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		orderNums.setText("共" + nums + "件，总金额");
		allPrices.setText("￥" + lastmoney);
	}

	// 待确认的直播订单中找到本订单的商品
	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("buyphone", usp.getUserName());
		Helper.Post(HttpUtils.live_buyerwait, params, new OnHandleCallback() {

			@Override
			public void onSuccess(String json) {
				try {
					JSONArray array = new JSONObject(json).getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject order = array.getJSONObject(i);
						// Only the first order with a matching number is used. If none matches,
						// the goods list stays empty.
						if (order.optString("live_order_number").equals(liveOrderNumber)) {
							// Only that one order object is mapped to OrderInfobean. Its "msg"
							// entries become the list rows.
							OrderInfobean bean = Helper.jsonToBean(order.toString(), OrderInfobean.class);
							list.clear();
							list.addAll(bean.msg);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String json) {
			}
		});
	}

	// 默认收货地址（列表第一个）
	private void initDataAdr() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("buyer_regphone", usp.getUserName());
		Helper.Post(HttpUtils.showAddressList, params, new OnHandleCallback() {

			@Override
			public void onSuccess(String json) {
				AddressListDatabean bean = Helper.jsonToBean(json, AddressListDatabean.class);
				// Skipped when adrId is already set, so an address the user chose before this
				// response arrived is not replaced.
				if (adrId == null && bean.data != null && bean.data.size() != 0) {
					AddressListDatabean.AddressListData adr = bean.data.get(0);
					// The display text joins the parts with no separator, e.g. province + city +
					// area + street.
					showAddress(adr.id, adr.name, adr.phone, adr.province + adr.city + adr.area + adr.xqaddress);
				}
			}

			@Override
			public void onFailure(String json) {
			}
		});
	}

	private void showAddress(String id, String name, String phone, String address) {
		adrId = id;
		nameTextView.setText("收货人：" + name);
		phoneTextView.setText(phone);
		addressView.setText("收货地址：" + address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_finish:
			finish();
			break;
		case R.id.orderinfo_adrlayout:
			startActivityForResult(new Intent(this, SelectAddressActivity.class), ADDRESS_RESOUT);
			break;
		case R.id.orderinfo_pay:
			if (adrId == null) {
				Toast.makeText(this, "收货地址不能为空", Toast.LENGTH_LONG).show();
			} else {
				confirmPay();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择地址界面总是返回 0，只看 bundle2
		if (requestCode == ADDRESS_RESOUT && data != null) {
			Bundle b = data.getBundleExtra("bundle2");
			if (b != null && !TextUtils.isEmpty(b.getString("adrid"))) {
				showAddress(b.getString("adrid"), b.getString("name"), b.getString("phone"), b.getString("address"));
			}
		}
	}

	// 确认订单的收货地址，未付款的去支付；已付款或支付成功后关闭
	private void confirmPay() {
		// Enabled again only from the result callback. A second tap cannot start another payment
		// while one is running.
		payButton.setEnabled(false);
		PayUtils.confirmPay(this, liveOrderNumber, adrId, lastmoney, "旅淘淘直播订单", Toast.LENGTH_LONG,
				new PayUtils.OnPayListener() {
					@Override
					public void onPayResult(boolean success) {
						payButton.setEnabled(true);
						// 失败时订单留在 直播订单 → 待确认 中，可以再次付款
						if (success) {
							finish();
						}
					}
				});
	}
}
