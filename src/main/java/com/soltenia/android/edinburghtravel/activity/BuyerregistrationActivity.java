/*
 * Sends a request to be upgraded to a buyer. The applicant is the logged-in user name, and the
 * form holds real name, ID number and a contact phone. The phone field is prefilled with the user
 * name. Inputs are checked locally, then posted. On success a shared status flag is changed and
 * the screen closes.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.MyApplication;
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
 * 功能：升级成买手，提交个人信息等待审核
 */
public class BuyerregistrationActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.title_button_right)
	private Button submitButton;
	@ViewInject(R.id.buyerreg_name)
	private EditText nameEditText;// 真实姓名
	@ViewInject(R.id.buyerreg_idcard)
	private EditText idcardEditText;// 身份证号
	@ViewInject(R.id.buyerreg_phone)
	private EditText phoneEditText;// 联系电话

	private UserSharedPreferences usp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyerregistration_layout);
		ViewUtils.inject(this);
		usp = new UserSharedPreferences(this);
		initView();
	}

	private void initView() {
		ScreenUtils.setTransparentStatusBar(this);
		titTextView.setText("升级成买手");
		rightButton.setVisibility(View.GONE);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText("提交");
		leftButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Only a starting value. The user may replace it, and the posted "tel" is whatever the
		// field holds at submit time.
		phoneEditText.setText(usp.getUserName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_finish:
			finish();
			break;
		case R.id.title_button_right:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String name = nameEditText.getText().toString().trim();
		String idcard = idcardEditText.getText().toString().trim();
		String tel = phoneEditText.getText().toString().trim();
		// Checks run in order, and the first failure stops the submit. The ID number is only
		// checked for being non-empty, while the phone must also pass PhoneUtils.PhoneNumber.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(idcard)) {
			Toast.makeText(this, "请输入身份证号", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(tel)) {
			Toast.makeText(this, "请输入联系电话", Toast.LENGTH_LONG).show();
		} else if (!PhoneUtils.PhoneNumber(tel)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
		} else {
			RequestParams params = new RequestParams();
			// The applicant is always the logged-in user name, separate from the editable "tel"
			// below.
			params.addBodyParameter("phone", usp.getUserName());// 申请人
			params.addBodyParameter("name", name);
			params.addBodyParameter("idcard", idcard);
			params.addBodyParameter("tel", tel);
			Helper.Post(HttpUtils.buysregister, params, new OnHandleCallback() {

				@Override
				public void onSuccess(String json) {
					try {
						JSONObject object = new JSONObject(json);
						// Success is the string "1" in "data". In both branches the server's "msg"
						// is shown when present, otherwise a default text.
						if ("1".equals(object.getString("data"))) {
							// 审核中，个人中心不能再次提交
							MyApplication.upstat = "0";
							Toast.makeText(BuyerregistrationActivity.this, object.optString("msg", "提交成功，请等待审核"),
									Toast.LENGTH_LONG).show();
							finish();
						} else {
							// The screen stays open on a rejected submit, so the user can correct
							// the fields and try again.
							Toast.makeText(BuyerregistrationActivity.this, object.optString("msg", "提交失败"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String json) {
					Toast.makeText(BuyerregistrationActivity.this, "提交失败", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
