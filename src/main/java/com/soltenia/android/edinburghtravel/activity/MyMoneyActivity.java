/*
 * Shows the user's wallet balance and handles withdrawal requests to a payment account. initMoney
 * fetches the balance by stored phone, displays it and keeps it in allmoney. TixianPopup reads
 * that value to cap the amount, posts the request and, once it is accepted, calls initMoney again
 * to refresh. The recharge button only shows a not-available toast, and mPopup dismisses itself on
 * either of its buttons.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.TixianSucDialog;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	
	@ViewInject(R.id.allmy_money)
	private TextView allMoneyTextView;
	
	@ViewInject(R.id.tixian_btn)
	private Button tixianButton;
	
	@ViewInject(R.id.chongzhi_btn)
	private Button chongzhiButton;
	
	//用于存储数据
	private UserSharedPreferences usp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymoney_layout);
		ViewUtils.inject(this);
		usp = new UserSharedPreferences(this);
		
		ScreenUtils.setTransparentStatusBar(this);
		initView();
		initMoney();
		
	}

	
	
	/**
	 * Stays 0.0 until the first balance reply is parsed, so before then any positive amount
	 * exceeds it.
	 */
	double allmoney;
	private void initMoney() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", usp.getUserName());
		Helper.Post("http://www.travelapp.example/api/home/wallet/get_money", params, new OnHandleCallback() {
			
			@Override
			public void onSuccess(String json) {
				System.out.println(json+"--suc---");
				try {
					JSONObject obj = new JSONObject(json);
					// The top-level wallet string is both shown and converted. For example,
					// "120.50" is displayed after the currency prefix and stored as 120.5.
					allMoneyTextView.setText("当前账户余额：￥"+obj.getString("wallet"));
					allmoney = Double.valueOf(obj.getString("wallet"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String json) {
				
			}
		});
	}

	
	
	private void initView() {
		leftButton.setOnClickListener(this);
		titTextView.setText("我的钱包");
		tixianButton.setOnClickListener(this);
		chongzhiButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tixian_btn://提现
			// The popup shows itself in its constructor, so creating it is all that is needed; no
			// reference is kept.
			new TixianPopup(this, tixianButton);
			break;
		case R.id.chongzhi_btn://充值暂未开通
			Toast.makeText(this, "抱歉，该功能暂未开放！", Toast.LENGTH_LONG).show();
			break;
		case R.id.titlebar_finish:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Full-screen popup with account and amount fields. Its checks run in order: account empty,
	 * amount empty or a lone dot, account neither a phone number nor an email, amount above
	 * allmoney.
	 */
	private class TixianPopup extends PopupWindow implements View.OnClickListener{

		private ImageButton mImageButton;
		private EditText mPriceEditText;
		private Button okButton;
		private EditText mAliusername;
		public TixianPopup(Context mContext, View parent) {
			View view = View.inflate(MyMoneyActivity.this, R.layout.tixian_popupwin, null);
			view.startAnimation(AnimationUtils.loadAnimation(MyMoneyActivity.this, R.anim.fade_ins));

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// A non-null background is what lets outside touches dismiss the popup on older
			// platform releases. It is swapped for a transparent one after showing, and update
			// applies the change to the window already on screen.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			setBackgroundDrawable(dw);
			
			update();

			// The fields belong to the inflated popup layout, not the activity, so they are looked
			// up on view.
			mImageButton = (ImageButton) view.findViewById(R.id.tixiandissmiss_popup);
			mAliusername = (EditText) view.findViewById(R.id.tixian_uesrname);
			mPriceEditText = (EditText) view.findViewById(R.id.tixianmoney);
			okButton = (Button) view.findViewById(R.id.tixianokbutton_pay);
			mImageButton.setOnClickListener(this);
			okButton.setOnClickListener(this);
			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tixiandissmiss_popup:
				dismiss();
				break;
			case R.id.tixianokbutton_pay:
				String priceString = mPriceEditText.getText().toString();
				String userName = mAliusername.getText().toString();
				if (TextUtils.isEmpty(userName)) {
					Toast.makeText(MyMoneyActivity.this, "请输入支付宝账号！", Toast.LENGTH_LONG).show();
				}else if (TextUtils.isEmpty(priceString) || ".".equals(priceString)) {
					Toast.makeText(MyMoneyActivity.this, "请输入提现金额！", Toast.LENGTH_LONG).show();
				}else if (checkPhoneNumber(userName) || isEmail(userName)) {
					// Compares against the last loaded balance. With allmoney at 120.5, entering
					// 200 shows the cap message, while entering 120.5 goes on to the request.
					if (Double.valueOf(priceString)>allmoney) {
						Toast.makeText(MyMoneyActivity.this, "抱歉，您提现金额大于账户余额，本次提现最多￥："+allmoney+"元", Toast.LENGTH_LONG).show();
					}else {
						RequestParams params = new RequestParams();
						params.addBodyParameter("phone", usp.getUserName());
						params.addBodyParameter("pay_number", mAliusername.getText().toString());
						params.addBodyParameter("apply_money", priceString);
						Helper.Post("http://www.travelapp.example/api/home/wallet/apply", params, new OnHandleCallback() {
							
							@Override
							public void onSuccess(String json) {
								System.out.println(json+"-----tixiansuc----");
								// Starts empty, so a reply whose data cannot be read falls to the
								// rejection path; only the string "1" counts as accepted.
								String data = "";
								try {
									data = new JSONObject(json).getString("data");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (!"1".equals(data)) {//申请被拒绝
									onFailure(json);
									return;
								}
								// On acceptance the popup closes, a success dialog appears, and
								// the balance is fetched again so allmoney and the display reflect
								// the withdrawal.
								dismiss();
								//弹出成功对话框
								TixianSucDialog dialog = new TixianSucDialog(MyMoneyActivity.this);
								dialog.show();
								//刷新余额
								initMoney();
							}
							
							@Override
							public void onFailure(String json) {
								Toast.makeText(MyMoneyActivity.this, "提现失败，请重试！", Toast.LENGTH_LONG).show();
							}
						});
					}
				}else {
					Toast.makeText(MyMoneyActivity.this, "支付宝账号有误，请正确输入！", Toast.LENGTH_LONG).show();
				}
				
				
				break;
			default:
				break;
			}
		}
		
		/**
		 * 判断是不是邮箱地址
		 */
		public boolean isEmail(String email) {
			String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern p = Pattern.compile(str);
			Matcher m = p.matcher(email);
			return m.matches();
		}
		
		/**
		 * 验证手机格式
		 */
		public  boolean checkPhoneNumber(String mobiles) {
			// Same 11-digit rule as LoginActivity.checkPhoneNumber: prefixes 13, 14, 15, 17 or 18
			// followed by eight more digits.
			String telRegex = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
			Pattern p = Pattern.compile(telRegex);
			Matcher m = p.matcher(mobiles);
			return m.matches();
		}
		
		
	}
	
	/**
	 * Full-screen popup over the chongzhi_dialog layout, built the same way as TixianPopup; both
	 * of its buttons only dismiss it.
	 */
	private class mPopup extends PopupWindow implements
	View.OnClickListener {

		private ImageButton mImageButton;
		private Button okButton;

		@SuppressWarnings("deprecation")
		public mPopup(Context mContext, View parent) {
			View view = View.inflate(MyMoneyActivity.this, R.layout.chongzhi_dialog, null);
			view.startAnimation(AnimationUtils.loadAnimation(MyMoneyActivity.this, R.anim.fade_ins));

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			setBackgroundDrawable(dw);
			
			update();

			mImageButton = (ImageButton) view.findViewById(R.id.dissmiss_popup);
			okButton = (Button) view.findViewById(R.id.okbutton_pay);
			mImageButton.setOnClickListener(this);
			okButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dissmiss_popup:
				dismiss();
				break;
			case R.id.okbutton_pay:
				dismiss();
				break;
			default:
				break;
			}
		}

	}
	
}
