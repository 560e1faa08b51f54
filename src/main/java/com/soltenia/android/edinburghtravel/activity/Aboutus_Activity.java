/*
 * Shows the about screen: the title bar reads a fixed title and the version name comes from the
 * package manager. Tapping the title bar's left button closes the screen. Tapping the agreement
 * row opens YonghuxieyiActivity with a "falg" extra.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;

/**
 * 关于我们
 */
public class Aboutus_Activity extends BaseActivity implements OnClickListener {

	private ImageButton leftButton;
	private TextView titleTextView;
	private ImageButton rightImageButton;
	private TextView version;
	private LinearLayout mLayout;

	@Override
	protected int layoutID() {
		return R.layout.aboutus_layout;
	}

	@Override
	protected void initView() {
		titleTextView = (TextView) findViewById(R.id.titlebar_textview);
		rightImageButton = (ImageButton) findViewById(R.id.titlebar_right_imagebutton);
		leftButton = (ImageButton) findViewById(R.id.titlebar_finish);
		version = (TextView) findViewById(R.id.versiontv);
		mLayout = (LinearLayout) findViewById(R.id.about_yonghuxieyi);
		titleTextView.setText("关于我们");
		version.setText(getversion());
		leftButton.setOnClickListener(this);
		mLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(Aboutus_Activity.this,
						YonghuxieyiActivity.class);
				// The receiving activity reads this extra; the value is passed exactly as written.
				mIntent.putExtra("falg", "888");
				startActivity(mIntent);
			}
		});

	}

	@Override
	protected void initData() {

	}

	/**
	 * The left title button is the only view registered with this listener, so every click that
	 * reaches here closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	// 获取软件版本号
	private String getversion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned when the package lookup throws, so the version label never stays empty.
		return "旅淘淘";
	}
}
