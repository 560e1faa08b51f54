/*
 * Main screen with a bottom tab bar. Home, live and mine are fragments, each added once into
 * main_content under a fixed tag. Later tab switches only show or hide them. The publish tab opens
 * a separate screen and is never marked selected. Back-key events go to the home fragment first
 * while it is visible.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.fragment.Buyerrelease_Fragment;
import com.soltenia.android.edinburghtravel.fragment.HomeFragment;
import com.soltenia.android.edinburghtravel.fragment.LivePlayFragments;
import com.soltenia.android.edinburghtravel.fragment.MineFragment;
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
	// main_content 中的首页、直播、我的，各添加一次，之后只显示/隐藏
	private static final String[] TAGS = { "home", "live", "mine" };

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
		// Every tab except publish switches fragments. Publish never changes which tab is
		// selected.
		if (v != publishTab) {
			select((TextView) v);
		} else {
			startActivity(new Intent(this, Buyerrelease_Fragment.class));
		}
	}

	private void select(TextView tab) {
		homeTab.setSelected(tab == homeTab);
		liveTab.setSelected(tab == liveTab);
		mineTab.setSelected(tab == mineTab);
		// Maps the tab to its TAGS index: home 0, live 1, mine 2. Only those three tabs reach this
		// method.
		int index = tab == homeTab ? 0 : tab == liveTab ? 1 : 2;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment fragment = fm.findFragmentByTag(TAGS[i]);
			if (i != index) {
				if (fragment != null) {
					ft.hide(fragment);
				}
			} else if (fragment != null) {
				ft.show(fragment);
			} else {
				// Created only the first time its tag is missing. After that the same instance is
				// shown again, so its state survives tab switches.
				ft.add(R.id.main_content, i == 0 ? new HomeFragment() : i == 1 ? new LivePlayFragments() : new MineFragment(), TAGS[i]);
			}
		}
		// commitNow applies the change at once, so a findFragmentByTag right after this, such as
		// in onKeyDown, already sees the added fragment.
		ft.commitNow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 首页显示时先交给HomeFragment（关闭加载框）
		Fragment home = getSupportFragmentManager().findFragmentByTag(TAGS[0]);
		// Returning true consumes the key. Otherwise, or when home is hidden or not yet added, the
		// default handling runs.
		if (home != null && !home.isHidden() && ((HomeFragment) home).onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
