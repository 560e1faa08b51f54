/*
 * Shows and edits the user's profile: avatar, nickname and introduction. The current values are
 * fetched and put into the form. Tapping the avatar picks a gallery image, which is cropped,
 * scaled and kept as Base64 in headimg. Saving posts the fields and adds the avatar only when a
 * new one was picked.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.utils.CircleImageView;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：个人信息：头像、昵称、个人简介的查看与修改
 */
public class Personalinformation extends Activity implements View.OnClickListener {

	/**
	 * Request code for the gallery pick, checked in onActivityResult.
	 */
	private static final int PHOTO_REQUEST = 1;

	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.title_button_right)
	private Button saveButton;
	@ViewInject(R.id.personal_headimg)
	private CircleImageView mCircleImageView;// 头像
	@ViewInject(R.id.personal_nickname)
	private EditText nicknameEditText;// 昵称
	@ViewInject(R.id.personal_production)
	private EditText productionEditText;// 个人简介

	private String headimg;// 新选的头像（Base64），没选为null
	private UserSharedPreferences usp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalinformation_layout);
		ViewUtils.inject(this);
		usp = new UserSharedPreferences(this);
		initView();
		initData();
	}

	private void initView() {
		ScreenUtils.setTransparentStatusBar(this);
		titTextView.setText("个人信息");
		rightButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("保存");
		leftButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		mCircleImageView.setOnClickListener(this);
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", usp.getUserName());
		Helper.Post(HttpUtils.persionmsg, params, new OnHandleCallback() {

			@Override
			public void onSuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
					// If the user picked a new avatar before this response arrived, the server
					// image is not loaded over it. The text fields are filled in either case.
					if (headimg == null) {
						ImageLoader.getInstance().displayImage(object.getString("headimg"), mCircleImageView,
								DisplayImageOptionsUtil.getOptions());
					}
					// A missing key throws JSONException. That stops the remaining fields from
					// being set.
					nicknameEditText.setText(object.getString("nickname"));
					productionEditText.setText(object.getString("production"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String json) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_finish:
			finish();
			break;
		case R.id.personal_headimg:// 从相册选头像
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					PHOTO_REQUEST);
			break;
		case R.id.title_button_right:
			saveInfo();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				// Any failure from here to the end, such as decoding or compressing, shows one
				// toast and leaves headimg as it was.
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				// 取中间的正方形，缩成200x200
				int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
				bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
						size, size);
				bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
				mCircleImageView.setImageBitmap(bitmap);
				ByteArrayOutputStream bStream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bStream);
				// Kept only in memory. It is sent at the next save and lost if the screen closes
				// first.
				headimg = Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void saveInfo() {
		String nickname = nicknameEditText.getText().toString().trim();
		// Only the nickname is required. The introduction may be sent empty.
		if (TextUtils.isEmpty(nickname)) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", usp.getUserName());
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("production", productionEditText.getText().toString().trim());
		// The request carries no "headimg" field unless a new picture was chosen here.
		if (headimg != null) {
			params.addBodyParameter("headimg", headimg);
		}
		Helper.Post(HttpUtils.edit_msg, params, new OnHandleCallback() {

			@Override
			public void onSuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
					// Success is the string "1" in "data". Otherwise the server's "msg" or a
					// default text is shown, and the screen stays open.
					if ("1".equals(object.getString("data"))) {
						// 个人中心在onResume里重新加载
						Toast.makeText(Personalinformation.this, "修改成功", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(Personalinformation.this, object.optString("msg", "修改失败"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String json) {
				Toast.makeText(Personalinformation.this, "修改失败", Toast.LENGTH_LONG).show();
			}
		});
	}
}
