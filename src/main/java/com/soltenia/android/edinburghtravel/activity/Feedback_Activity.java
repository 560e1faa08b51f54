/*
 * Sends user feedback along with a contact phone number or email. The title bar's right button
 * triggers Submitinfo, which goes ahead when PhoneUtils.PhoneNumber or isEmail accepts the
 * contact. It then posts the stored user name, the trimmed advice text and the trimmed contact to
 * HttpUtils.feedback. On a successful reply the fields are cleared and the screen closes. An
 * invalid contact only raises a toast, and nothing is sent.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.os.Bundle;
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
import com.soltenia.android.edinburghtravel.utils.PhoneUtils;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈页面
 */
public class Feedback_Activity extends Activity implements View.OnClickListener{

	@ViewInject(R.id.titlebar_finish)
	private ImageButton mImageButtonLift;
	@ViewInject(R.id.titlebar_textview)
	private TextView mTextView;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton mImageButtonRight;
	@ViewInject(R.id.title_button_right)
	private Button mButton;
	@ViewInject(R.id.feed_content)
	private  EditText mContent;
	@ViewInject(R.id.feed_phone)
	private EditText mPhone;
	
	private UserSharedPreferences usp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		ViewUtils.inject(this);
		initView();
	}
   
	private void initView() {
		usp = new UserSharedPreferences(this);
		
		// The right slot swaps its image button for a text button labelled "提交", which is the view
		// that the title_button_right case in onClick answers.
		mImageButtonRight.setVisibility(View.GONE);
		mButton.setVisibility(View.VISIBLE);
		mButton.setText("提交");
		mTextView.setText("意见反馈");
		
		mImageButtonLift.setOnClickListener(this);
		mButton.setOnClickListener(this);
		ScreenUtils.setTransparentStatusBar(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_finish:
			finish();
			break;
		case R.id.title_button_right:
			//提交反馈信息
			Submitinfo();
			break;	
		default:
			break;
		}
	}

	
	private void Submitinfo() {
		RequestParams params = new RequestParams();
		// Either check is enough. Only the contact field gates the request; the advice field is
		// sent whatever it holds.
		if (PhoneUtils.PhoneNumber(mPhone.getText().toString().trim())||isEmail(mPhone.getText().toString())) {
			params.addBodyParameter("phoneid", usp.getUserName());
			params.addBodyParameter("advice", mContent.getText().toString().trim());
			params.addBodyParameter("contactway", mPhone.getText().toString().trim());
			Helper.Post(HttpUtils.feedback, params, new OnHandleCallback() {
				
				@Override
				public void onSuccess(String json) {
					Toast.makeText(Feedback_Activity.this, "提交成功", Toast.LENGTH_LONG).show();
					 mContent.setText("");
					 mPhone.setText("");
					 finish();
				}
				
				@Override
				public void onFailure(String json) {
					
				}
			});
		}else {
			Toast.makeText(this, "请输入正确的手机号或邮箱", Toast.LENGTH_LONG).show();
		}
	}

	public boolean isEmail(String strEmail) {
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        if (strEmail == null || "".equals(strEmail))
        	return false;
        else {
            Pattern p1 = Pattern.compile(strPattern);
            Matcher m = p1.matcher(strEmail);
            return m.matches();
        }
    }
}
