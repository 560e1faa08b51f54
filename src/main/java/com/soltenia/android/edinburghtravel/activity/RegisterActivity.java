/*
 * Registers a new account from a phone number, password, nickname and an SMS code. getMessage
 * validates the phone, starts a 180-second TimeCount, and requests a code, keeping the code
 * returned by the server in codeString. The register button checks each field in turn and compares
 * the typed code with codeString locally before posting to HttpUtils.registerString. On stat "1"
 * it saves the phone as the user name, creates an EMClient account with the same phone and
 * password, sends a welcome push and finishes. TimeCount disables the code button while running
 * and clears codeString when it ends, so a code stops matching after three minutes.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleTextView;
	private ImageButton rightImageButton;
	private Button rigntButton;
	private ImageButton leftButton;
	/**注册**/
	private EditText phoneEditText,codeEditText,password,username;
	/**
	 * Created by settimeCount in initData; getMessage calls start on it, so it must exist before
	 * the code button is used.
	 */
	private TimeCount timeCounts;
	private Button registerButton,registerCode;
	private TextView mTextView;
	private UserSharedPreferences usp;
	@Override
	protected int layoutID() {
		return R.layout.register_layout;
	}

	@Override
	protected void initView() {
		usp = new UserSharedPreferences(this);
		titleTextView = (TextView)findViewById(R.id.titlebar_textview);
		rightImageButton = (ImageButton)findViewById(R.id.titlebar_right_imagebutton);
		rigntButton = (Button) findViewById(R.id.title_button_right);
		leftButton = (ImageButton)findViewById(R.id.titlebar_finish);
		
		phoneEditText = (EditText)findViewById(R.id.register_phone);
		codeEditText = (EditText)findViewById(R.id.register_code);
		registerButton = (Button)findViewById(R.id.register_button);
		mTextView = (TextView)findViewById(R.id.register_tv_color);
		registerCode = (Button)findViewById(R.id.register_buttoncode);
		password = (EditText)findViewById(R.id.register_password);
		username = (EditText)findViewById(R.id.register_name);
		
		titleTextView.setText("注册");
		
		rightImageButton.setVisibility(View.GONE);
		rigntButton.setVisibility(View.VISIBLE);
		rigntButton.setText("注册须知");
		rigntButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		registerCode.setOnClickListener(this);
		// Only the bracketed agreement title is coloured: fstart is the index of its opening
		// bracket and fend adds the title's length. SPAN_EXCLUSIVE_INCLUSIVE also extends the
		// colour to text inserted at its end.
		String str="点击“注册”，则表示您已同意《旅淘淘用户协议》";
        int fstart=str.indexOf("《旅淘淘用户协议》");
        int fend=fstart+"《旅淘淘用户协议》".length();
        SpannableStringBuilder style=new SpannableStringBuilder(str);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.maintextcolor)),fstart
				,fend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mTextView.setText(style);
		mTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//阅读协议
				Intent intent = new Intent(RegisterActivity.this, YonghuxieyiActivity.class);
				// The "falg" value differs between this link ("888") and the title button ("666");
				// YonghuxieyiActivity is the one that reads it.
				intent.putExtra("falg", "888");
				startActivity(intent);
				
			}
		});
	}

	@Override
	protected void initData() {
		settimeCount();
	}

	/**注册**/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_buttoncode://验证码
			getMessage();
			break;
		case R.id.register_button://注册
			
			// Checks run in the order phone, password, nickname, code; the first failure shows its
			// toast and nothing is sent.
			if(TextUtils.isEmpty(phoneEditText.getText().toString())){
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			}else{
				
				if(TextUtils.isEmpty(password.getText().toString())){
					Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
				}else{
					// An empty nickname also fails here, because the pattern in TextContent
					// requires at least one character.
					if(!TextContent(username.getText().toString())){
						Toast.makeText(this, "请输入汉字或数字组成", Toast.LENGTH_LONG).show();
					}
					else{
						if(TextUtils.isEmpty(codeEditText.getText().toString().trim())){
							Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
						}else{
							// The typed code is compared untrimmed. If no code was received or the
							// timer has expired, codeString is null and equals returns false.
							if(!codeEditText.getText().toString().equals(codeString)){
								Toast.makeText(this, "验证码错误，请重试", Toast.LENGTH_LONG).show();
							}else{
								//注册
								RequestParams params = new RequestParams();
								params.addBodyParameter("register_phone", phoneEditText.getText().toString());
								params.addBodyParameter("password", password.getText().toString());
								params.addBodyParameter("nickname", username.getText().toString());
								params.addBodyParameter("code", codeEditText.getText().toString());
								Helper.Post(HttpUtils.registerString, params, new OnHandleCallback() {
									
									@Override
									public void onSuccess(String json) {
										System.out.println(json);
										try {
											JSONObject object = new JSONObject(json);
											if("1".equals(object.getString("stat"))){
												// The phone is saved as the user name before the
												// chat account is created, and only when the
												// server's stat is "1".
												usp.setUserName(phoneEditText.getText().toString());
												// Uses the current text of the phone and password
												// fields, so they must still match what was just
												// sent.
												registerHunxin();
												Toast.makeText(RegisterActivity.this, object.getString("msginfo"), Toast.LENGTH_LONG).show();
												//注册成功，进行推送
												RequestParams params = new RequestParams();
												params.addBodyParameter("phone", phoneEditText.getText().toString());//登录手机
												params.addBodyParameter("content","欢迎来到旅淘淘，赶紧开启您的旅途吧！");
												Helper.Post("http://www.travelshop.example/api/home/push/send", params, new OnHandleCallback() {
													
													@Override
													public void onSuccess(String json) {
														System.out.println(json+"--推送--");
														
													}
													
													@Override
													public void onFailure(String json) {
														
													}
												});
												finish();
											}else{
												Toast.makeText(RegisterActivity.this, object.getString("msginfo"), Toast.LENGTH_LONG).show();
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
							
						}
					}
				}
				
			}
			
			break;
		case R.id.titlebar_finish:
			finish();
			break;
		case R.id.title_button_right:
			Intent intent = new Intent(this, YonghuxieyiActivity.class);
			intent.putExtra("falg", "666");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * 判断字符串是否是汉字或者数字
	 */
	 private boolean TextContent(String s) {  
	  boolean b = false;  
	        String regex = "^[0-9\u4e00-\u9fa5]+$";  
	       java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(regex);  
	       java.util.regex.Matcher match  = pattern.matcher(s);  
	       b = match.matches();  
	    return b;  
	}  
	/**注册环信**/
	private void registerHunxin(){
		try {
			//将手机号作为EMClient的account，密码与登录密码相同
			EMClient.getInstance().createAccount(phoneEditText.getText().toString(), password.getText().toString());
		} catch (final HyphenateException e) {
			e.printStackTrace();
		}
		
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}
	/**
	 * Holds the last code returned by the server; it is null until one arrives and is reset to
	 * null by TimeCount.onFinish.
	 */
	private String codeString;
	/**获取验证码**/
	private void getMessage(){
		
		String phoneNum = phoneEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(phoneNum)) {
			if (checkPhoneNumber(phoneNum)) {
				// The timer starts before the request, so the button locks even if the request
				// fails.
				timeCounts.start();
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", phoneNum);
				Helper.Post(HttpUtils.getCodeString, params, new OnHandleCallback() {
					
					@Override
					public void onSuccess(String json) {
						try {
							JSONObject object = new JSONObject(json);
							// "data" arrives as a nested JSON string; its "info" is shown and its
							// "code" is kept for the local check.
							JSONObject object2 = new JSONObject(object.getString("data"));
							Toast.makeText(RegisterActivity.this, object2.getString("info"), Toast.LENGTH_LONG).show();
							codeString = object2.getString("code");
							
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
			} else {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
		}
	}
	
	
	//手机号正则
	public static boolean checkPhoneNumber(String mobiles) {
		// Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18. For example "13812345678"
		// matches, while a number starting with 16 or one with a "+86" prefix does not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	protected void settimeCount() {
		// 1000 × 180 = 180000 ms in total, ticking every 1000 ms.
		timeCounts = new TimeCount(1000 * 180, 1000);// 构造CountDownTimer对象
	}
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发

			// Re-enables the code button and relabels it for resending; clearing codeString makes
			// any earlier code fail the comparison.
			registerCode.setClickable(true);
			registerCode.setText("重发");
			codeString = null;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// Reapplied on every tick, so the button stays locked for the whole countdown.
			registerCode.setClickable(false);
			// Integer division truncates, so 179600 ms remaining shows as "179秒".
			registerCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
