/*
 * Lists the signed-in user's saved addresses, fetched by their stored phone, and has a title-bar
 * button that opens the add-address screen. The list, adapter and preferences are static, so the
 * static refufresh can reload the list from elsewhere through the objects that onCreate set up.
 * For that reason it depends on onCreate having run at least once.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.MyAddressAdapter;
import com.soltenia.android.edinburghtravel.bean.AddressListDatabean;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedList;
import java.util.List;

public class MyAddressActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	
	@ViewInject(R.id.listview_titlebar)
	private LinearLayout mLayout;
	
	@ViewInject(R.id.listview_id)
	private ListView listView;
	
	/**
	 * Static, so it outlives any single activity. The adapter is built on this same list object,
	 * so clearing and refilling it, followed by notifyDataSetChanged, updates the view.
	 */
	private static List<AddressListDatabean.AddressListData> list = new LinkedList<AddressListDatabean.AddressListData>();
	
	private static MyAddressAdapter adapter;
	
	//用于存储数据
	private static UserSharedPreferences usp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);
		ViewUtils.inject(this);
		// Publishes the running activity through the static instance field.
		instance = this; 
		usp = new UserSharedPreferences(this);
		
		initView();
		// The fetch starts before the adapter is built, and its callback calls
		// adapter.notifyDataSetChanged, so the adapter must be set by the time the reply is
		// delivered.
		initData();
		adapter = new MyAddressAdapter(this, list);
		listView.setAdapter(adapter);
		
	}
	

	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("buyer_regphone", usp.getUserName());
		Helper.Post(HttpUtils.showAddressList, params, new OnHandleCallback() {
			
			@Override
			public void onSuccess(String json) {
				AddressListDatabean bean = Helper.jsonToBean(json, AddressListDatabean.class);
				// Replaces the list instead of appending, so repeated loads do not duplicate
				// entries.
				list.clear();
				list.addAll(bean.data);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String json) {
				
			}
		});
	}
	
	/**
	 * Sends the same request as initData but is static, reusing the usp and adapter left by the
	 * last onCreate.
	 */
	public static void refufresh(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("buyer_regphone", usp.getUserName());
		Helper.Post(HttpUtils.showAddressList, params, new OnHandleCallback() {
			
			@Override
			public void onSuccess(String json) {
				AddressListDatabean bean = Helper.jsonToBean(json, AddressListDatabean.class);
				list.clear();
				list.addAll(bean.data);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String json) {
				
			}
		});
	}
	
	public static MyAddressActivity instance = null;
	
	
	private void initView() {
		mLayout.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titTextView.setText("我的地址");
		
		rightButton.setImageResource(R.drawable.iconadd);
		rightButton.setOnClickListener(this);
		
		ScreenUtils.setTransparentStatusBar(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_finish:
			finish();
			break;
		case R.id.titlebar_right_imagebutton:
			// Opens the add-address screen and finishes this one, so reopening this screen starts
			// a fresh fetch.
			startActivity(new Intent(this, AddAddressActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

}
