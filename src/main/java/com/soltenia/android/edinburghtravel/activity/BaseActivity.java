/*
 * Subclasses give the layout id and two setup hooks. onCreate sets the layout and then calls
 * initView before initData, so initData can rely on prepared views.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 功能：界面的基类，依次 设置布局 → 初始化视图 → 初始化数据
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutID());
		initView();
		initData();
	}

	protected abstract int layoutID();

	protected abstract void initView();

	protected abstract void initData();
}
