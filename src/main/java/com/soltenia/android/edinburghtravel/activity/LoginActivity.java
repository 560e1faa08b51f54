/*
 * Signs a user in with a phone number and password, which are checked locally before being posted
 * to the login endpoint, and then opens the main travel screen. initData builds a 180-second
 * countdown that locks the code button after a code request, and it sends the push registration id
 * tied to the stored phone. A successful login stores the phone, the login flag and upstat,
 * resends the registration id, starts a chat-server login without waiting for it, and finishes
 * this screen.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.LoadingDialog;
import com.soltenia.android.edinburghtravel.utils.MyApplication;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 标题栏
	 */

	private TextView titleTextView;
	private ImageButton rightImageButton;
	private ImageButton leftButton;
	private Button rigntButton;
	
	private Button loginButton;
	private EditText phoneEditText;
	private EditText codeEditText;
	private Button getCodeButton;
	/**
	 * Null until settimeCount runs from initData, and getMessage calls start on it, so code
	 * requests rely on initData having run first.
	 */
	private TimeCount timeCounts;

	/**
	 * Holds the code from the last code-request reply; TimeCount.onFinish replaces it with a fixed
	 * literal when the countdown runs out.
	 */
	private String codeString;
	
	private UserSharedPreferences usp;
	@Override
	protected int layoutID() {
		return R.layout.login_layout;
	}
	@Override
	protected void initView() {
		usp = new UserSharedPreferences(this);
		titleTextView = (TextView)findViewById(R.id.titlebar_textview);
		rightImageButton = (ImageButton)findViewById(R.id.titlebar_right_imagebutton);
		leftButton = (ImageButton)findViewById(R.id.titlebar_finish);
		rigntButton = (Button)findViewById(R.id.title_button_right);
		
		loginButton = (Button)findViewById(R.id.login_button);
		phoneEditText = (EditText)findViewById(R.id.login_phone);
		codeEditText = (EditText)findViewById(R.id.login_code);
		getCodeButton = (Button) findViewById(R.id.getMessagecode);
		// Runs before the stored phone is filled in at the end of initView, so it only places the
		// cursor after the layout's initial text.
		phoneEditText.setSelection(phoneEditText.getText().toString().length());
		titleTextView.setText("登录");
		rightImageButton.setVisibility(View.GONE);
		rigntButton.setVisibility(View.VISIBLE);
		rigntButton.setText("注册");
		rigntButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		leftButton.setVisibility(View.INVISIBLE);
		getCodeButton.setOnClickListener(this);
		
		
		// Prefills the field with the phone saved by the last login reply, the same value getRegid
		// sends.
		phoneEditText.setText(usp.getUserName());
		
	}
	@Override
	protected void initData() {
		settimeCount();
		getRegid();
	}
	
	/**
	 * 获取regid
	 */
	private void getRegid() {
		// Links the push registration id to usp's stored phone. At startup that is the previously
		// saved phone, and after a login it is the one just entered. Both callbacks ignore the
		// reply, so a failed save is silent.
		RequestParams params =new RequestParams();
		params.addBodyParameter("phone", usp.getUserName());
		params.addBodyParameter("regid", JPushInterface.getRegistrationID(getApplicationContext()));
		Helper.Post("http://www.travelapp.example/api/home/push/save_regid", params, new OnHandleCallback() {
			
			@Override
			public void onSuccess(String json) {
			}
			
			@Override
			public void onFailure(String json) {
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getMessagecode:
			getMessage();
			break;

		case R.id.login_button:
			// Checks run in order: empty phone, then phone format, then empty password. Each
			// failure only shows a toast, and the request is sent only when all three pass.
			if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			}else if (checkPhoneNumber(phoneEditText.getText().toString().trim())) {
				if (TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
					Toast.makeText(this, "请输入账号密码", Toast.LENGTH_LONG).show();
				}else {
					// The loading dialog opened here is closed on every outcome: a 404 stat, any
					// other stat, a failed request or a parse error.
					LoadingDialog.startDialog(this);
					RequestParams params = new RequestParams();
					params.addBodyParameter("phone", phoneEditText.getText().toString());
					params.addBodyParameter("password", codeEditText.getText().toString().trim());
					System.out.println("-------login-------");
					Helper.Post(HttpUtils.loginString, params, new OnHandleCallback() {
						
						@Override
						public void onSuccess(String json) {
							System.out.println(json+"---login---");
							// The phone is saved before the reply is parsed, so a refused or
							// unparsable reply still updates the stored phone.
							usp.setUserName(phoneEditText.getText().toString());
							try {
								JSONObject obj = new JSONObject(json);
								// The data field holds JSON as a string, so it is parsed a second
								// time to reach stat, msgifo and upstat.
								JSONObject obj2 = new JSONObject(obj.getString("data"));
								// A stat of "404" means refused: show the server message, close
								// the dialog and stay here. Any other stat counts as success and
								// is stored as the login flag.
								if ("404".equals(obj2.getString("stat"))) {
									Toast.makeText(LoginActivity.this, obj2.getString("msgifo"), Toast.LENGTH_LONG).show();
									LoadingDialog.finishDialog();
								}else {
									Toast.makeText(LoginActivity.this, obj2.getString("msgifo"), Toast.LENGTH_LONG).show();
									usp.setLoginFalg(obj2.getString("stat"));
									MyApplication.upstat = obj2.getString("upstat");
									getRegid();
									
									
									//環信登錄
									EMClient.getInstance().login(phoneEditText.getText().toString(),codeEditText.getText().toString().trim(),new EMCallBack() {//回调
										@Override
										public void onSuccess() {
											// Group and conversation loading is posted through
											// runOnUiThread, so it runs on the UI thread whatever
											// thread delivers the callback.
											runOnUiThread(new Runnable() {
												public void run() {
													EMClient.getInstance().groupManager().loadAllGroups();
													EMClient.getInstance().chatManager().loadAllConversations();
													Log.d("main", "登录聊天服务器成功！");
												}
											});
										}
															
										@Override
										public void onProgress(int progress, String status) {
										}
															
										@Override
										public void onError(int code, String message) {
											Log.d("main", "登录聊天服务器失败！");
										}
									});
									
									
									// Starts the main screen, records the first-entry marker,
									// closes the dialog and finishes, so Back does not return to
									// login.
									startActivity(new Intent(LoginActivity.this, EdinburghtravelActivity.class));
									firstinto();
									LoadingDialog.finishDialog();
									LoginActivity.this.finish();
								}
								
								
							} catch (JSONException e) {
								e.printStackTrace();
								// Parse errors reuse onFailure, so the dialog still closes and the
								// generic failure toast appears.
								onFailure(json);
							}
						}
						
						@Override
						public void onFailure(String json) {
							LoadingDialog.finishDialog();
							Toast.makeText(LoginActivity.this, "登录失败，请重试！", Toast.LENGTH_LONG).show();
						}
					});
					
				}
			}else {
				LoadingDialog.finishDialog();
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.title_button_right:
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Requests a verification code for the trimmed phone after the same empty and format checks as
	 * login. The countdown starts before the post, so the button stays locked for the full period
	 * whatever the reply. The reply's info text is shown and its code kept in codeString.
	 */
	private void getMessage() {
		String phoneNum = phoneEditText.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
		}else {
			if (checkPhoneNumber(phoneNum)) {
				timeCounts.start();
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", phoneNum);
				Helper.Post(HttpUtils.getCodeString, params, new OnHandleCallback() {
					
					@Override
					public void onSuccess(String json) {
						try {
							JSONObject obj = new JSONObject(json);
							JSONObject obj2 = new JSONObject(obj.getString("data"));
							Toast.makeText(LoginActivity.this, obj2.getString("info"), Toast.LENGTH_LONG).show();
							codeString = obj2.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(String json) {
						
					}
				});
			}else {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
			}
		}
		
	}

	private void firstinto() {
		// Writes a fixed marker under FirstEntrance in the private "First" preferences; commit
		// writes it synchronously before the activity finishes.
		SharedPreferences sharedPreference = LoginActivity.this.getSharedPreferences("First", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString("FirstEntrance", "FirstEntrance");
		editor.commit();
	}

	/**
	 * 验证手机格式
	 */
	public static boolean checkPhoneNumber(String mobiles) {
		// Matches the whole string: exactly 11 digits, starting with 13, 14, 15, 17 or 18.
		// Example: 13812345678 matches ("138" then eight digits), while 16812345678 and the
		// ten-digit 1381234567 fail. A space or +86 prefix also fails.
		String telRegex = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	protected void settimeCount() {
		// 180000 ms total with a 1000 ms interval gives about 180 ticks before onFinish.
		timeCounts = new TimeCount(180000, 1000);
	}

	/**
	 * An inner class, because it drives getCodeButton's text and clickability and writes
	 * codeString on the activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getCodeButton.setClickable(true);
			getCodeButton.setText("重发");
			codeString = "travelapp";
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getCodeButton.setClickable(false);
			// Integer division truncates, so 65,400 ms left shows 65.
			getCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	boolean First = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes any loading dialog and finishes. Returning false for every key leaves the
		// default handling in place.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LoadingDialog.finishDialog();
			finish();
		} 
		return false;
	}
}
