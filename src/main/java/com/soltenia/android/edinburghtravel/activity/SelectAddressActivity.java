/*
 * Lets the buyer pick a delivery address and hands it back to the caller as an activity result.
 * The address list is fetched from the server for the stored user name in onCreate and again in
 * every onResume, so an address added through AddAddressActivity shows up on return. list and
 * listcheck are parallel: entry i of listcheck is the checked flag for address i, and the first
 * address starts checked. A tap on an address, the title-bar back button and the Back key all set
 * result code 0 with a "bundle2" bundle, then finish. Only the tap returns the chosen address; the
 * other two return the first address or empty strings.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.SelectAdrAdapter;
import com.soltenia.android.edinburghtravel.bean.AddressListDatabean;
import com.soltenia.android.edinburghtravel.bean.ScrollviewListBean;
import com.soltenia.android.edinburghtravel.fragment.Buyerrelease_Fragment;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 选择收货地址界面
 *
 */
public class SelectAddressActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.listview_id)
	private ListView listView;
	@ViewInject(R.id.listview_titlebar)
	private LinearLayout mLayout;
	@ViewInject(R.id.shownull_layout)
	private LinearLayout shownullLayout;
	@ViewInject(R.id.nulltextviewone)
	private TextView oneTextView;
	@ViewInject(R.id.nulltextviewtwo)
	private TextView twoTextView;
	private SelectAdrAdapter adapter;
	/**
	 * Holds the "selectadr" extra. Only the value "fabu" makes result intents name
	 * Buyerrelease_Fragment; any other value, or null, names OrderInfoActivity, and the bundle
	 * contents are the same either way.
	 */
	private String falg;
	/**
	 * Checked flags, one per entry of list and in the same order, rebuilt on each successful load.
	 */
	private List<ScrollviewListBean> listcheck;
	private UserSharedPreferences usp;
	/**
	 * Filled only inside the load callback and cleared first, so a reload replaces the entries
	 * rather than appending to them.
	 */
	private List<AddressListDatabean.AddressListData> list = new LinkedList<AddressListDatabean.AddressListData>();
	public SelectAddressActivity selectact = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);
		ViewUtils.inject(this);
		selectact=this;
		initView();
		// The success callback uses listcheck and adapter, which are created on the following
		// lines, so both must exist before the response is handled.
		initData();
		falg = getIntent().getStringExtra("selectadr");
		listcheck = new ArrayList<ScrollviewListBean>();
		adapter = new SelectAdrAdapter(this, list,listcheck);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	//初始化布局
	private void initView() {
		usp = new UserSharedPreferences(SelectAddressActivity.this);
		mLayout.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titTextView.setText("选择收货地址");
		rightButton.setImageResource(R.drawable.iconadd);
		rightButton.setOnClickListener(this);
		ScreenUtils.setTransparentStatusBar(this);
		listView.setOnItemClickListener(this);
	}
	//从服务器获取地址列表数据
	private void initData() {
		RequestParams params = new RequestParams();
		// The server identifies the buyer by the user name kept in UserSharedPreferences.
		params.addBodyParameter("buyer_regphone", usp.getUserName());
		Helper.Post(HttpUtils.showAddressList, params, new OnHandleCallback() {
			
			@Override
			public void onSuccess(String json) {
				AddressListDatabean bean = Helper.jsonToBean(json, AddressListDatabean.class);
				list.clear();
				list.addAll(bean.data);
				listcheck.clear();
				// With no addresses the list is hidden, and a prompt to add one from the top-right
				// button is shown instead.
				if (list.size() == 0) {
					listView.setVisibility(View.GONE);
					shownullLayout.setVisibility(View.VISIBLE);
					oneTextView.setText("暂无收货地址");
					twoTextView.setText("点击右上角添加收货地址");
				} else {
					listView.setVisibility(View.VISIBLE);
					shownullLayout.setVisibility(View.GONE);
				}
				// Exactly one flag per address, with only the first true: three addresses give
				// [true, false, false].
				for (int i = 0; i < list.size(); i++) {
					if (i==0) {
						listcheck.add(new ScrollviewListBean(true));
					}else {
						listcheck.add(new ScrollviewListBean(false));
					}
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String json) {
				
			}
		});
	}
	@Override
	protected void onResume() {
		// Runs on every resume, including the first one right after onCreate, so the first launch
		// requests the list twice.
		initData();
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_finish:
				if ("fabu".equals(falg)) {
					Intent intent= new Intent();
					intent.setClass(SelectAddressActivity.this, Buyerrelease_Fragment.class);
					Bundle bundle = new Bundle();
					// With no addresses the four keys are still present and hold empty strings, so
					// the receiver always finds them.
					if (list.size() != 0) {
						bundle.putString("adrid",list.get(0).id);
						bundle.putString("name",list.get(0).name);
						bundle.putString("phone",list.get(0).phone);
						// The parts are joined with no separator, in the order province, city,
						// area, xqaddress.
						bundle.putString("address", list.get(0).province+list.get(0).city+list.get(0).area+list.get(0).xqaddress);
					}else {
						bundle.putString("adrid","");
						bundle.putString("name","");
						bundle.putString("phone","");
						bundle.putString("address", "");
					}
				     intent.putExtra("bundle2", bundle);
				     // Result code 0 is used on every exit path, so callers can tell the cases
				     // apart only by the bundle contents.
				     setResult(0, intent);
					 finish();
				}else {
					 Intent intent= new Intent();
					 intent.setClass(SelectAddressActivity.this, OrderInfoActivity.class);
					 Bundle bundle = new Bundle();
					if (list.size() != 0) {
						bundle.putString("adrid",list.get(0).id);
						bundle.putString("name",list.get(0).name);
						bundle.putString("phone",list.get(0).phone);
						bundle.putString("address", list.get(0).province+list.get(0).city+list.get(0).area+list.get(0).xqaddress);
					}else {
						bundle.putString("adrid","");
						bundle.putString("name","");
						bundle.putString("phone","");
						bundle.putString("address", "");
					}
				    intent.putExtra("bundle2", bundle);
					setResult(0, intent);
					finish();
				}
				break;
			case R.id.titlebar_right_imagebutton:
				Intent intent3=new Intent();
				intent3.setClass(SelectAddressActivity.this, AddAddressActivity.class);
				// Tells AddAddressActivity it was opened from this picker; the new address then
				// appears through the reload in onResume.
				intent3.putExtra("selectadr", "selectadrs");
				startActivity(intent3);
				break;
			default:
				break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Single-choice toggle: tapping an unchecked row clears all flags and checks that row, so
		// [true, false, false] becomes [false, false, true] for row 2. Tapping the checked row
		// unchecks it. Either way the activity then returns that row.
		if (!listcheck.get(arg2).isChecked()) {
			for(ScrollviewListBean bean : listcheck){
				bean.setChecked(false);
			 }
			   listcheck.get(arg2).setChecked(true);
			}else{
			   listcheck.get(arg2).setChecked(false);
			}
		adapter.notifyDataSetChanged();
		if ("fabu".equals(falg)) {
			Intent intent= new Intent();
			intent.setClass(SelectAddressActivity.this, Buyerrelease_Fragment.class);
			Bundle bundle = new Bundle();
			// Unlike the back paths, this returns the tapped row arg2 rather than the first row.
			bundle.putString("adrid",list.get(arg2).id);
			bundle.putString("name",list.get(arg2).name);
			bundle.putString("phone",list.get(arg2).phone);
			bundle.putString("address", list.get(arg2).province+list.get(arg2).city+list.get(arg2).area+list.get(arg2).xqaddress);
			intent.putExtra("bundle2", bundle);
			setResult(0, intent);
			finish();
		}else {
			 Intent intent= new Intent();
			 intent.setClass(SelectAddressActivity.this, OrderInfoActivity.class);
			 Bundle bundle = new Bundle();
			bundle.putString("adrid",list.get(arg2).id);
			bundle.putString("name",list.get(arg2).name);
			bundle.putString("phone",list.get(arg2).phone);
			bundle.putString("address", list.get(arg2).province+list.get(arg2).city+list.get(arg2).area+list.get(arg2).xqaddress);
			intent.putExtra("bundle2", bundle);
			setResult(0, intent);
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the title-bar button: it returns the first address or empty strings
		// with result code 0, then finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("fabu".equals(falg)) {
				Intent intent= new Intent();
				intent.setClass(SelectAddressActivity.this, Buyerrelease_Fragment.class);
				Bundle bundle = new Bundle();
				if (list.size() != 0) {
					bundle.putString("adrid",list.get(0).id);
					bundle.putString("name",list.get(0).name);
					bundle.putString("phone",list.get(0).phone);
					bundle.putString("address", list.get(0).province+list.get(0).city+list.get(0).area+list.get(0).xqaddress);
				}else {
					bundle.putString("adrid","");
					bundle.putString("name","");
					bundle.putString("phone","");
					bundle.putString("address", "");
				}
			    intent.putExtra("bundle2", bundle);
			    setResult(0, intent);
				finish();
			}else {
				Intent intent= new Intent();
				intent.setClass(SelectAddressActivity.this, OrderInfoActivity.class);
				Bundle bundle = new Bundle();
				if (list.size() != 0) {
					bundle.putString("adrid",list.get(0).id);
					bundle.putString("name",list.get(0).name);
					bundle.putString("phone",list.get(0).phone);
					bundle.putString("address", list.get(0).province+list.get(0).city+list.get(0).area+list.get(0).xqaddress);
				}else {
					bundle.putString("adrid","");
					bundle.putString("name","");
					bundle.putString("phone","");
					bundle.putString("address", "");
				}
		        intent.putExtra("bundle2", bundle);
				setResult(0, intent);
				finish();
			}
			
		}
		// Returns false for every key, Back included, even though the result has already been set
		// and finish called for Back.
		return false;
	}
}
