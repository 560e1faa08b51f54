/*
 * Adds a new delivery address or, when the "falg" extra is "666", edits an existing one. Three
 * linked wheels pick province, city and district from fixed tables. Each wheel change reloads the
 * wheels below it and rewrites the province, city and area fields. In edit mode the old values are
 * put into the form and wheels first. Saving checks the inputs, posts to the add or edit URL, and
 * on success either leaves or opens the address list, depending on how the screen was opened.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.selectaddress.OnWheelChangedListener;
import com.soltenia.android.edinburghtravel.selectaddress.WheelView;
import com.soltenia.android.edinburghtravel.selectaddress.adapter.AddressWheelAdapter;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.PhoneUtils;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：添加收货地址；falg 为 666 时修改原有的收货地址
 */
public class AddAddressActivity extends Activity implements View.OnClickListener, OnWheelChangedListener {

	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.title_button_right)
	private Button saveButton;
	@ViewInject(R.id.addaddress_name)
	private EditText nameEditText;// 收货人
	@ViewInject(R.id.addaddress_phone)
	private EditText phoneEditText;// 手机号码
	@ViewInject(R.id.addaddress_jiedao)
	private EditText jiedaoEditText;// 街道
	@ViewInject(R.id.addaddress_province)
	private WheelView provinceWheel;// 省
	@ViewInject(R.id.addaddress_city)
	private WheelView cityWheel;// 市
	@ViewInject(R.id.addaddress_area)
	private WheelView areaWheel;// 区

	// 省 → 市 → 区
	private static final String[] PROVINCES = { "北京市", "上海市", "广东省", "浙江省" };
	/**
	 * CITIES[i] lists the cities of PROVINCES[i], and AREAS[i][j] lists the districts of
	 * CITIES[i][j]. A new entry must go in all three tables at matching indexes, or the lookups in
	 * updateAddress and showAddress go out of range.
	 */
	private static final String[][] CITIES = { { "北京市" }, { "上海市" }, { "广州市", "深圳市" }, { "杭州市", "宁波市" } };
	private static final String[][][] AREAS = {
			{ { "东城区", "西城区", "朝阳区", "海淀区" } },
			{ { "黄浦区", "徐汇区", "浦东新区" } },
			{ { "天河区", "越秀区", "海珠区" }, { "福田区", "南山区", "罗湖区" } },
			{ { "西湖区", "上城区", "滨江区" }, { "海曙区", "江北区", "鄞州区" } } };

	/**
	 * The current selection, sent on save. It comes from the wheels, or in edit mode from the
	 * passed text until a wheel is turned.
	 */
	private String province, city, area;
	private String falg;// 666 修改地址
	private String selectadr;// selectadrs 从选择地址界面过来
	/**
	 * Only set in edit mode. It is then sent as the "id" parameter to the edit URL.
	 */
	private String id;// 修改的地址id
	private UserSharedPreferences usp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addaddress_layout);
		ViewUtils.inject(this);
		usp = new UserSharedPreferences(this);
		Intent intent = getIntent();
		falg = intent.getStringExtra("falg");
		selectadr = intent.getStringExtra("selectadr");
		// falg must be read before initView, because the title text depends on it.
		initView();
		if ("666".equals(falg)) {
			id = intent.getStringExtra("id");
			nameEditText.setText(intent.getStringExtra("name"));
			phoneEditText.setText(intent.getStringExtra("phone"));
			jiedaoEditText.setText(intent.getStringExtra("jiedao"));
			// Runs after initView, so it overrides the default first-item selection that initView
			// stored.
			showAddress(intent.getStringExtra("address"));
		}
	}

	private void initView() {
		ScreenUtils.setTransparentStatusBar(this);
		titTextView.setText("666".equals(falg) ? "修改收货地址" : "添加收货地址");
		rightButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("保存");
		leftButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		provinceWheel.setViewAdapter(new AddressWheelAdapter(this, PROVINCES));
		// Loads the city and district wheels for the first province. Both then sit at index 0, so
		// the updateAddress call below stores 北京市 / 北京市 / 东城区.
		setCities(0);
		// Listeners are added only after the first load, so the setup itself never goes through
		// onChanged.
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		areaWheel.addChangingListener(this);
		updateAddress();
	}

	// 省变化后，重新装载市和区
	private void setCities(int provinceIndex) {
		cityWheel.setViewAdapter(new AddressWheelAdapter(this, CITIES[provinceIndex]));
		// Resetting to 0 keeps the city index valid for the new province's array. For example, 深圳市
		// is index 1, but 北京市 has only one city.
		cityWheel.setCurrentItem(0);
		setAreas(provinceIndex, 0);
	}

	private void setAreas(int provinceIndex, int cityIndex) {
		areaWheel.setViewAdapter(new AddressWheelAdapter(this, AREAS[provinceIndex][cityIndex]));
		areaWheel.setCurrentItem(0);
	}

	private void updateAddress() {
		int p = provinceWheel.getCurrentItem();
		int c = cityWheel.getCurrentItem();
		province = PROVINCES[p];
		city = CITIES[p][c];
		// Assumes the lower wheels were reset by setCities or setAreas, so c and the area index
		// lie within the current arrays.
		area = AREAS[p][c][areaWheel.getCurrentItem()];
	}

	// 修改时：原地址为 省、市、区，能在列表中找到的转到对应的一项；原来的值保留到滚轮被转动为止
	private void showAddress(String address) {
		if (address == null) {
			return;
		}
		// Expects the text as "省、市、区", e.g. "广东省、深圳市、南山区". This gives p=2, then c=1, then a=1.
		// Anything that does not split into exactly three parts leaves the default selection.
		String[] parts = address.split("、");
		if (parts.length != 3) {
			return;
		}
		// Listeners are taken off while the wheels are positioned. Otherwise a change callback
		// would reach onChanged, which reloads the lower wheels at index 0 and overwrites the
		// three fields.
		provinceWheel.removeChangingListener(this);
		cityWheel.removeChangingListener(this);
		areaWheel.removeChangingListener(this);
		int p = indexOf(PROVINCES, parts[0]);
		if (p >= 0) {
			provinceWheel.setCurrentItem(p);
			setCities(p);
			int c = indexOf(CITIES[p], parts[1]);
			if (c >= 0) {
				cityWheel.setCurrentItem(c);
				setAreas(p, c);
				int a = indexOf(AREAS[p][c], parts[2]);
				if (a >= 0) {
					areaWheel.setCurrentItem(a);
				}
			}
		}
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		areaWheel.addChangingListener(this);
		// The passed text is kept even when a part was not found in the tables. This means an
		// address outside the lists is saved unchanged unless the user turns a wheel.
		province = parts[0];
		city = parts[1];
		area = parts[2];
	}

	private int indexOf(String[] items, String item) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(item)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == provinceWheel) {
			setCities(newValue);
		} else if (wheel == cityWheel) {
			// The province index is read from its wheel, because this callback only carries the
			// city index.
			setAreas(provinceWheel.getCurrentItem(), newValue);
		}
		// Runs for every wheel, including the district wheel, so the three fields always match
		// what is shown.
		updateAddress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_finish:
			finish();
			break;
		case R.id.title_button_right:
			saveAddress();
			break;
		default:
			break;
		}
	}

	private void saveAddress() {
		String name = nameEditText.getText().toString().trim();
		String phone = phoneEditText.getText().toString().trim();
		String jiedao = jiedaoEditText.getText().toString().trim();
		// Checks run in order, and only the first failure is shown. No request is sent until name,
		// phone format and street all pass.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
		} else if (!PhoneUtils.PhoneNumber(phone)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(jiedao)) {
			Toast.makeText(this, "请输入详细地址", Toast.LENGTH_LONG).show();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("buyer_regphone", usp.getUserName());
			params.addBodyParameter("name", name);
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("province", province);
			params.addBodyParameter("city", city);
			params.addBodyParameter("area", area);
			params.addBodyParameter("xqaddress", jiedao);
			String url = HttpUtils.addAddress;
			if ("666".equals(falg)) {
				params.addBodyParameter("id", id);
				url = HttpUtils.editAddress;
			}
			// Disabled to block repeated posts while the request is pending. Both callbacks enable
			// it again before doing anything else.
			saveButton.setEnabled(false);
			Helper.Post(url, params, new OnHandleCallback() {

				@Override
				public void onSuccess(String json) {
					saveButton.setEnabled(true);
					try {
						JSONObject object = new JSONObject(json);
						// The server reports success as the string "1" in "data". Any other value
						// shows its "msg", or a default text.
						if ("1".equals(object.getString("data"))) {
							Toast.makeText(AddAddressActivity.this, "保存成功", Toast.LENGTH_LONG).show();
							backTo();
						} else {
							Toast.makeText(AddAddressActivity.this, object.optString("msg", "保存失败"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String json) {
					saveButton.setEnabled(true);
					Toast.makeText(AddAddressActivity.this, "保存失败", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	// 保存后回到打开本界面的地方
	private void backTo() {
		// 选择地址界面（selectadrs）在onResume里重新加载，直接关闭即可
		if ("666".equals(falg)) {
			MyAddressActivity.refufresh();
		} else if (!"selectadrs".equals(selectadr)) {
			// 我的地址界面打开本界面时已经关闭了自己
			startActivity(new Intent(this, MyAddressActivity.class));
		}
		finish();
	}
}
