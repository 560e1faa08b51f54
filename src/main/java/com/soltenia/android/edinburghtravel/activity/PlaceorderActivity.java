/*
 * Lets the signed-in user accept an order for a goods item by entering an amount and optionally
 * picking a price type. Tapping the accept button first posts the user's phone to
 * HttpUtils.limitmoney and stores the returned total. Only if that total is at most 8000 does it
 * call playOrder, which adds the entered amount times huilv and posts the acceptance if the new
 * sum stays below 8000. The PopupWindows inner class loads the price-type list, and picking one
 * sets baojia_type and fetches a new huilv, both of which playOrder reads later.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.PriceTypeAdapter;
import com.soltenia.android.edinburghtravel.bean.PriceTypeData;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.LoadingDialog;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.http.RequestParams;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceorderActivity extends BaseActivity implements View.OnClickListener{

	private EditText priceEditText;
	private UserSharedPreferences usp;
	private LinearLayout mLayout;
	private Button playOrderButton;
	private ImageButton leftButton;
	private TextView titleTextView;
	private TextView pricetype;
	/**
	 * Both start as "1" and change only when an item is picked in PopupWindows, so an order placed
	 * without picking sends type "1" and multiplies the amount by 1.
	 */
	private String baojia_type="1",huilv="1";
	@Override
	protected int layoutID() {
		return R.layout.placeorder_layout;
	}

	@Override
	protected void initView() {
		mLayout = (LinearLayout)findViewById(R.id.palyorder_layout);
		playOrderButton = (Button)findViewById(R.id.placeorderbtn);
		priceEditText = (EditText)findViewById(R.id.price_order);
		titleTextView = (TextView)findViewById(R.id.titlebar_textview);
		leftButton = (ImageButton)findViewById(R.id.titlebar_finish);		
		pricetype = (TextView)findViewById(R.id.pricetype);
		titleTextView.setText("金额");
	}
	/**
	 * Filled from the Intent extras "goodsid" and "phonenumber"; phonenumber must be non-null
	 * because playOrder calls equals on it.
	 */
	private String goods_id,phonenumber ;
	/**
	 * Set from the server response in onClick before each playOrder call, then increased there by
	 * the converted amount.
	 */
	private double total;
	@Override
	protected void initData() {		
		usp = new UserSharedPreferences(this);
		pricetype.setOnClickListener(this);
		Intent intent  =getIntent();
		goods_id = intent.getStringExtra("goodsid");
		phonenumber = intent.getStringExtra("phonenumber");
		playOrderButton.setOnClickListener(this);		
		leftButton.setOnClickListener(this);
	}
	
	//接单
	private void playOrder(){
		final String allprice = 	priceEditText.getText().toString();
		// Stops the stored user from accepting an item whose owner phone matches their own user
		// name.
		if(phonenumber.equals(usp.getUserName())){
			Toast.makeText(this, "该物品自己不可以接单", Toast.LENGTH_LONG).show();
		}else{
			if(TextUtils.isEmpty(allprice)){
				Toast.makeText(this, "请输入金额", Toast.LENGTH_LONG).show();
			}else{
				// huilv is kept as text and parsed here, while the amount is parsed as an integer,
				// so "100" with huilv "0.5" adds 50.0 to total.
				double ss = Double.valueOf(huilv);
				System.out.println(ss+"---------------"+huilv);
				total +=(Integer.valueOf(allprice)*ss);
				System.out.println(huilv+"----汇率----"+total);
				// The comparison is inclusive: a server total of 7900 plus 100 × 1 gives 8000,
				// which is refused here.
				if(total>=8000){
					Toast.makeText(this, "累计金额超过8000人民币，您不可以接单了", Toast.LENGTH_LONG).show();
				}else{
					RequestParams params  = new RequestParams();
					// The raw entered amount is sent, not the converted one; baojia_type is sent
					// alongside it.
					params.addBodyParameter("baojia", allprice);
					System.out.println(allprice+"-----allprice-----");
					params.addBodyParameter("buyhand_phone", usp.getUserName());
					params.addBodyParameter("buyer_phone",phonenumber);
					params.addBodyParameter("goods_id", goods_id);
					params.addBodyParameter("baojia_type", baojia_type);	
					System.out.println(goods_id+"--ids--");
					Helper.Post(HttpUtils.accepOrder, params, new OnHandleCallback() {
						
						@Override
						public void onSuccess(String json) {
							System.out.println(json+"----接单返回---");
							try {
								JSONObject job = new JSONObject(json);
								// The "data" field is itself a JSON string, so it is parsed a
								// second time before its "msg" is shown.
								JSONObject object = new JSONObject(job.getString("data"));
								Toast.makeText(PlaceorderActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
								//报价后进行推送
								RequestParams params = new RequestParams();
								params.addBodyParameter("phone", phonenumber);
								params.addBodyParameter("content","你有一个发布的需求已被买手接单，请注意查收");
								Helper.Post("http://www.travelshop.example/api/home/push/send", params, new OnHandleCallback() {
									
									@Override
									public void onSuccess(String json) {
										
									}
									
									@Override
									public void onFailure(String json) {
										
									}
								});
								// Reached only when both parses succeed; a JSONException leaves
								// the screen open.
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
						
						@Override
						public void onFailure(String json) {
							
						}
					});
					
				}
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pricetype:
			// The popup inflates and shows itself inside its constructor, so no reference to it is
			// kept.
			new PopupWindows(PlaceorderActivity.this, pricetype);
			break;
		case R.id.placeorderbtn://接单
		
			RequestParams params  = new RequestParams();
			params.addBodyParameter("buyhand_phone", usp.getUserName());
			Helper.Post(HttpUtils.limitmoney, params, new OnHandleCallback() {
				
				@Override
				public void onSuccess(String json) {
					System.out.println(json+"----限制额度----");
					try {
						
						JSONObject jsonObject = new JSONObject(json);
						JSONObject object = new JSONObject(jsonObject.getString("data"));
						total = object.getInt("total");
						System.out.println(total+"---");
						if(total>8000){
							Toast.makeText(PlaceorderActivity.this, "总代金额超过8000，您不可以接单了", Toast.LENGTH_LONG).show();
						}else{
							playOrder();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
				
				@Override
				public void onFailure(String json) {
					
				}
			});
		
			break;
		case R.id.titlebar_finish:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Full-screen popup listing price types, built, shown and wired entirely in its constructor.
	 */
	public class PopupWindows extends PopupWindow {
		private PriceTypeAdapter ad;
		private List<PriceTypeData.PriceType> pricelist = new LinkedList<>();
		private ListView listsLView;
		private Button mButton;
		public PopupWindows(Context mContext, View parent) {
	
			View view = View.inflate(mContext, R.layout.huilvlistview_layout, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
	
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable is set so that outside touches and the back key can dismiss
			// the popup on older Android versions.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			listsLView = (ListView)view.findViewById(R.id.huilvlistview_ids);
			mButton = (Button)view.findViewById(R.id.dissmiss_huilvlayout);
			RequestParams params = new RequestParams();
			// The list loads asynchronously after the popup is shown, so it stays empty until the
			// response arrives; clearing pricelist first avoids duplicate rows.
			Helper.Post("http://www.travelshop.example/api/home/index/huilv", params, new OnHandleCallback() {
				
				@Override
				public void onSuccess(String json) {
					PriceTypeData data = Helper.jsonToBean(json, PriceTypeData.class);
					pricelist.clear();
					pricelist.addAll(data.data);
					ad = new PriceTypeAdapter(PlaceorderActivity.this, pricelist, R.layout.courtlistview_item);
					listsLView.setAdapter(ad);
					ad.notifyDataSetChanged();
				}
				
				@Override
				public void onFailure(String json) {
					
				}
			});
			listsLView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// baojia_type and the label change at once, before the new huilv arrives; if
					// that request fails, huilv keeps its previous value.
					baojia_type = pricelist.get(arg2).id;
					pricetype.setText(pricelist.get(arg2).name);
					PopupWindows.this.dismiss();
					LoadingDialog.startDialog(PlaceorderActivity.this);
					RequestParams params = new RequestParams();
					params.addBodyParameter("id", pricelist.get(arg2).id);
					Helper.Post("http://www.travelshop.example/api/home/index/huilv_one", params, new OnHandleCallback() {
						@Override
						public void onSuccess(String json) {
							
							try {
								JSONObject object = new JSONObject(json);
								// Stored as a string and only parsed to a number when playOrder
								// runs.
								huilv = object.getString("data");
								
								LoadingDialog.finishDialog();
							} catch (JSONException e) {
								e.printStackTrace();
								// Parse errors reuse onFailure so the loading dialog is closed and
								// the user sees the retry toast.
								onFailure(json);
							}
						}
						
						@Override
						public void onFailure(String json) {
							LoadingDialog.finishDialog();
							Toast.makeText(PlaceorderActivity.this, "汇率获取失败，请重试！", Toast.LENGTH_LONG).show();
						}
					});
						
				}
			});
		
			mButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PopupWindows.this.dismiss();
					
				}
			});
		
		}
	
	
	}
}
