/*
 * Hosts the "my orders" screen, where six order-status pages are switched by a tab indicator over
 * a ViewPager. onCreate stores the instance in a static field and injects the title-bar views.
 * initView then wires a FragmentPagerAdapter, binds the indicator and adds one fragment per
 * status. The adapter takes its pages from the shared fragments list and its titles from TITLE, by
 * index.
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
import com.soltenia.android.edinburghtravel.fragment.AlreadybuyFragment;
import com.soltenia.android.edinburghtravel.fragment.AlreadyshippedFragment;
import com.soltenia.android.edinburghtravel.fragment.ConnectedlistFragment;
import com.soltenia.android.edinburghtravel.fragment.HavefinishedFragment;
import com.soltenia.android.edinburghtravel.fragment.PendingordersFragment;
import com.soltenia.android.edinburghtravel.fragment.ReceiptofgoodsFragment;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.viewpagerindicator.TabPageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyorderFragmentActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * The tab order must match the order of fragments in the list, because the adapter pairs them
	 * by index, and the length of this array sets the page count.
	 */
	private static final String[] TITLE = new String[] { "待接单","已接单","已买到","已发货","待收货","已完成"};
	/**
	 * Holds the most recently created instance and is set in onCreate. It is never cleared here.
	 */
	public static  MyorderFragmentActivity activity = null;
	/**
	 * Filled only in initView, after the adapter is attached, and read by getItem each time the
	 * pager needs a page.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView mTextView;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_layout);
		activity  =  this;
		ViewUtils.inject(this);
		initView();
	}
	private void initView(){
		ScreenUtils.setTransparentStatusBar(this);
		mTextView.setText("我的订单");
		leftButton.setOnClickListener(this);
		rightButton.setVisibility(View.INVISIBLE);
		// The adapter reads fragments when it is called, not when it is built. The pager requests
		// pages during layout, which comes after initView has filled the list.
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager)findViewById(R.id.myorder_viewpager);
		pager.setFocusable(false);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.myorder_indicator);
		indicator.setViewPager(pager);
		// The indicator is refreshed so that it builds its tabs from the adapter's titles.
		indicator.notifyDataSetChanged();
		PendingordersFragment fragment0 = new PendingordersFragment();
		ConnectedlistFragment fragment1 = new ConnectedlistFragment();
		AlreadybuyFragment  fragment2 = new AlreadybuyFragment();
		AlreadyshippedFragment fragment3 = new AlreadyshippedFragment();
		ReceiptofgoodsFragment fragment4 = new ReceiptofgoodsFragment();
		HavefinishedFragment fragment5 = new HavefinishedFragment();
		fragments.add(fragment0);
		fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(fragment3);
		fragments.add(fragment4);
		fragments.add(fragment5);
	}
	@Override
	public void onClick(View v) {
		finish();
	}
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Positions run from 0 to getCount()-1. The list needs one fragment per title, or this
			// call throws IndexOutOfBoundsException.
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo maps any position into TITLE. Since getCount equals TITLE.length,
			// position 5 maps to index 5, the sixth title.
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			// The page count is fixed at six and does not depend on the size of fragments.
			return TITLE.length;
		}
	}
}
