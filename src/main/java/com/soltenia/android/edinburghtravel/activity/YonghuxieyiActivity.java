/*
 * Shows one of two fixed text screens, chosen by the "falg" intent extra, under a title bar whose
 * back button closes the screen and whose right button is hidden. The annotated fields are
 * non-null only after the inject call.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 用户协议（falg 888）与注册须知（falg 666）
 */
public class YonghuxieyiActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.titlebar_textview)
	private TextView titleTextView;
	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightImageButton;
	@ViewInject(R.id.yonghuxieyi_content)
	private TextView contentTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yonghuxieyi_layout);
		ViewUtils.inject(this);
		rightImageButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);
		// Only the exact string "666" selects the registration notice. Any other value falls
		// through to the user agreement, including an absent extra, because getStringExtra returns
		// null and equals(null) is false.
		if ("666".equals(getIntent().getStringExtra("falg"))) {
			titleTextView.setText("注册须知");
			contentTextView.setText(R.string.zhucexuzhi);
		} else {
			titleTextView.setText("旅淘淘用户协议");
			contentTextView.setText(R.string.yonghuxieyi);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
