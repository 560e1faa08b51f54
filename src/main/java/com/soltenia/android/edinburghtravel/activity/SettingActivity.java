/*
 * Settings screen. It opens the about and feedback screens, checks the server for a newer app
 * version, and logs out. Logging out clears the stored login flag and starts the login screen in a
 * fresh task. The version check compares the server version with the installed one and starts
 * VersionUpdate only when the server's is higher.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.MyApplication;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.soltenia.android.edinburghtravel.version.VersionUpdate;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：设置：关于我们、意见反馈、检查更新、退出登录
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.setting_aboutus)
	private TextView aboutusView;// 关于我们
	@ViewInject(R.id.setting_feedback)
	private TextView feedbackView;// 意见反馈
	@ViewInject(R.id.setting_version)
	private TextView versionView;// 检查更新
	@ViewInject(R.id.setting_logout)
	private Button logoutButton;// 退出登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		ScreenUtils.setTransparentStatusBar(this);
		titTextView.setText("设置");
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);
		aboutusView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		versionView.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_finish:
			finish();
			break;
		case R.id.setting_aboutus:
			startActivity(new Intent(this, Aboutus_Activity.class));
			break;
		case R.id.setting_feedback:
			startActivity(new Intent(this, Feedback_Activity.class));
			break;
		case R.id.setting_version:
			checkversion();
			break;
		case R.id.setting_logout:
			// 清除登录标识，回到登录界面
			new UserSharedPreferences(this).setLoginFalg(null);
			Intent intent = new Intent(this, LoginActivity.class);
			// NEW_TASK with CLEAR_TASK removes every screen of the old session, so Back from login
			// cannot return to them.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	// 与首页相同的版本比较，有新版本时由VersionUpdate提示下载
	private void checkversion() {
		RequestParams params = new RequestParams();
		// Posts with no parameters. A failed request is ignored without any message.
		Helper.Post(HttpUtils.photourl + "/home/index/get_version", params, new OnHandleCallback() {

			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					// Both versions are read as decimal numbers and scaled by 10000. For example,
					// "1.3" gives 13000 against an installed "1.2" of 12000, so an update starts.
					// Text that is not a single number, such as "1.2.1", throws
					// NumberFormatException, and nothing is shown.
					double version_new = Double.parseDouble(jsonObject.optString("version")) * 10000;
					double version_old = Double.parseDouble(MyApplication.versionName) * 10000;
					if (version_new > version_old) {
						// VersionUpdate's static context and message flag are assigned first, then
						// the service is started.
						VersionUpdate.mContext = SettingActivity.this;
						VersionUpdate.isShowMsg = true;
						startService(new Intent(SettingActivity.this, VersionUpdate.class));
					} else {
						Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String json) {
			}
		});
	}
}
