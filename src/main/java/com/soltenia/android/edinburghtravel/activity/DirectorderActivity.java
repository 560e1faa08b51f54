/*
 * Hosts six order-status tabs in a ViewPager with a TabPageIndicator title strip. initView builds
 * the pager adapter, binds it and the indicator, and then fills fragments. The inner adapter takes
 * its count and titles from TITLE and its pages from fragments by the same index, so the two must
 * stay the same length and in the same order. For example, position 0 pairs "待确认" with
 * LivependingordersFragment, and position 5 pairs "已完成" with LiveHavefinisFragment.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.fragment.DirectSeedingFragment;
import com.soltenia.android.edinburghtravel.fragment.LiveHavefinisFragment;
import com.soltenia.android.edinburghtravel.fragment.LivependingordersFragment;
import com.soltenia.android.edinburghtravel.fragment.Liveplay_Alreadybuy;
import com.soltenia.android.edinburghtravel.fragment.Liveplay_Connectedlist;
import com.soltenia.android.edinburghtravel.fragment.LivereceivegoodsFragment;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.viewpagerindicator.TabPageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播订单
 */
public class DirectorderActivity extends FragmentActivity implements View.OnClickListener{

	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	
	@ViewInject(R.id.titlebar_textview)
	private TextView mTextView;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	
	private  static  final String[] TITLE = {"待确认","已接单","已买到","已发货","待收货","已完成"};
	/**
	 * Holds the most recently created instance, assigned in onCreate and cleared when it is destroyed.
	 */
	public static DirectorderActivity directorderActivity = null;
	
	/**
	 * Pages in tab order; filled once in initView and read only through getItem.
	 */
	private  List<Fragment>  fragments = new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_layout);
		directorderActivity = this;
		ViewUtils.inject(this);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Comparing with this keeps a newer instance, already stored by its own onCreate, from
		// being cleared when an older instance is destroyed.
		if (directorderActivity == this) {
			directorderActivity = null;
		}
		super.onDestroy();
	}
	
	private void initView() {
		ScreenUtils.setTransparentStatusBar(this);
		mTextView.setText("直播订单");
		leftButton.setOnClickListener(this);
		rightButton.setVisibility(View.INVISIBLE);
		
		//适配器
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		//viewpager
		ViewPager pager = (ViewPager)findViewById(R.id.myorder_viewpager);
		pager.setFocusable(false);
		pager.setAdapter(adapter);
		
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.myorder_indicator);
		indicator.setViewPager(pager);
		indicator.notifyDataSetChanged();
		
		//将fragment都添加进集合中
		fragments.add(new LivependingordersFragment());
		fragments.add(new Liveplay_Connectedlist());
		fragments.add(new Liveplay_Alreadybuy());
		fragments.add(new DirectSeedingFragment());
		fragments.add(new LivereceivegoodsFragment());
		fragments.add(new LiveHavefinisFragment());
		
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener, so any click closes the screen.
		finish();
	}
	

	class TabPageIndicatorAdapter extends FragmentPagerAdapter{

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// getCount limits positions to 0 through 5, so the modulo changes nothing; position 3
			// gives "已发货".
			return TITLE[position%TITLE.length];
		}

		@Override
		public int getCount() {
			// The page count comes from TITLE, not from fragments, so each position passed to
			// getItem is valid only while fragments holds all six entries.
			return TITLE.length;
		}
		
	}
}
