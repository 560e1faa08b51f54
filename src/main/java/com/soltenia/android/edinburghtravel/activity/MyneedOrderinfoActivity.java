/*
 * Shows the details of one of the user's request orders. onCreate attaches the injected views and
 * sets the title bar, then posts the order number from the "ordernuma" intent extra to the
 * order-info endpoint. The success callback fills each text view from the JSON response and loads
 * the goods image. Tapping the back button closes the screen.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的需求订单详情界面
 */
public class MyneedOrderinfoActivity extends Activity implements View.OnClickListener{
	/**
	 * ViewUtils.inject fills these fields from the layout, so they stay null until onCreate has
	 * run setContentView and then inject.
	 */
	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView  titTextView;
	@ViewInject(R.id.pendingorder_imageview2)
	private ImageView mImageView;
	@ViewInject(R.id.pendingorder_shoptitle2)
	private TextView  shoptitle;
	@ViewInject(R.id.pendingorder_shopsize2)
	private TextView  shopsize;
	@ViewInject(R.id.pendingorder_shopprice2)
	private TextView  shopprice;
	@ViewInject(R.id.pendingorder_shopaddress2)
	private TextView  shopTjaddress;
	@ViewInject(R.id.pendingorder_shopnum2)
	private TextView  shopnum;
	@ViewInject(R.id.dingdan_time)
	private TextView jiaoyiTime;
	@ViewInject(R.id.dingdan_hao)
	private TextView jiaoyihao;
	@ViewInject(R.id.pending_username2)
	private TextView maijiaTv;
	@ViewInject(R.id.pending_times2)
	private TextView timeView;
	@ViewInject(R.id.dingdan_maishouphone)
	private TextView maishouPhone;
	@ViewInject(R.id.dingdan_adrsname)
	private TextView shouhuoren;
	@ViewInject(R.id.dingdan_adrsphone)
	private TextView shouhuoPhone;
	@ViewInject(R.id.dingdan_adrs)
	private TextView shouhuo_adrs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before injection, because inject looks up each annotated id in
		// the current content view.
		setContentView(R.layout.myneedorderinfolayout);
		ViewUtils.inject(this);
		// initView dereferences injected fields, so it has to run after inject.
		initView();
		// The extra's value is sent unchanged as the "order_number" body parameter.
		initData(getIntent().getStringExtra("ordernuma"));
	}

	private void initView() {
		leftButton.setOnClickListener(this);
		titTextView.setText("订单详情");
	}
	private void initData(String ordernumber){
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_number", ordernumber);
		// The response is one JSON object. Every field is read with getString, so a missing key
		// throws, shows a load error, and all later fields keep their layout text, while fields
		// already set stay filled.
		Helper.Post("http://www.travel-shop.example/api/home/index/show_order_info", params,new OnHandleCallback(){
			@Override
			public void onSuccess(String result) {
				System.out.println(result+"--ss--");
				try {
					JSONObject jsonObject = new JSONObject(result);
					ImageLoader loader = ImageLoader.getInstance();
					// The response holds a relative image path; prefixing HttpUtils.photourl turns
					// it into a full URL. The shared options from DisplayImageOptionsUtil control
					// caching and placeholders.
					loader.displayImage(HttpUtils.photourl+jsonObject.getString("buyer_goods_imgs"),
							mImageView, DisplayImageOptionsUtil.getOptions());

					shoptitle.setText(jsonObject.getString("buyer_goods_name"));
					shopsize.setText("商品规格："+jsonObject.getString("buyer_goods_rule"));
					shopprice.setText("支付价钱："+jsonObject.getString("buyer_goods_price"));
					shopTjaddress.setText("推荐地区："+jsonObject.getString("buyer_goods_region"));
					shopnum.setText("购买数量："+jsonObject.getString("buyer_goods_count"));
					jiaoyiTime.setText("交易时间："+jsonObject.getString("addtime"));
					jiaoyihao.setText("订单交易号："+jsonObject.getString("order_number"));
					// The nickname and the goods add time get no label prefix, unlike the
					// neighbouring fields.
					maijiaTv.setText(jsonObject.getString("nickname"));
					timeView.setText(jsonObject.getString("buyer_goods_addtime"));
					maishouPhone.setText("联系买手："+jsonObject.getString("buyer_phone"));
					shouhuoren.setText("收货人："+jsonObject.getString("name"));
					shouhuoPhone.setText(jsonObject.getString("phone"));
					shouhuo_adrs.setText("收货地址："+jsonObject.getString("address"));
				} catch (JSONException e) {
					e.printStackTrace();
					// Only a JSONException shows this toast; other failure paths do not reach this
					// catch.
					Toast.makeText(MyneedOrderinfoActivity.this, "加载失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(String result) {

			}
		});
	}

	/**
	 * The back button is the only view given this listener, so any click here closes the activity.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
