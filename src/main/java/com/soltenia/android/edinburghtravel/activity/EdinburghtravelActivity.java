package com.soltenia.android.edinburghtravel.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 主界面：首页、直播、发布、我的
 */
public class EdinburghtravelActivity extends FragmentActivity implements OnClickListener {

	@ViewInject(R.id.main_home)
	private TextView homeTab;
	@ViewInject(R.id.main_live)
	private TextView liveTab;
	@ViewInject(R.id.main_publish)
	private TextView publishTab;
	@ViewInject(R.id.main_mine)
	private TextView mineTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		ViewUtils.inject(this);
		homeTab.setOnClickListener(this);
		liveTab.setOnClickListener(this);
		publishTab.setOnClickListener(this);
		mineTab.setOnClickListener(this);
		select(homeTab);
	}

	@Override
	public void onClick(View v) {
		if (v != publishTab) {
			select((TextView) v);
		}
	}

	private void select(TextView tab) {
		homeTab.setSelected(tab == homeTab);
		liveTab.setSelected(tab == liveTab);
		mineTab.setSelected(tab == mineTab);
	}
}
