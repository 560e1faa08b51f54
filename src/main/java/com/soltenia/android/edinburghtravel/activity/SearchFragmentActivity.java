/*
 * Hosts a two-page search screen: a ViewPager with two search fragments, two tab labels above it,
 * and an underline that follows the swipe. The underline's size and offset come from the display
 * width split into one cell per page. onPageScrolled moves the underline, and onPageSelected
 * restyles the labels through changeState. The keyboard's Search action hides the keyboard and
 * passes the trimmed query to both fragment classes, so both pages get the same text.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.fragment.SearchHomeFragment;
import com.soltenia.android.edinburghtravel.fragment.SearchLiveplayFragment;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

/**
 * 搜索Activity
 *
 */
public class SearchFragmentActivity extends FragmentActivity implements View.OnClickListener {
	@ViewInject(R.id.tableftstring)
	private TextView daigouView;//商品代购
	@ViewInject(R.id.tabrightstring)
	private TextView zhiboView;//生活直播
	@ViewInject(R.id.tabline)
	private View line;//下部导航线
	@ViewInject(R.id.tabviewPager)
	private ViewPager viewPager;//切换页面的viewpager
	@ViewInject(R.id.search_edit_content)
	private EditText mEditText;
	@ViewInject(R.id.search_cancelbtn)
	private Button cancel;//取消搜索返回主页面
	private ArrayList<Fragment> fragments;
	/**
	 * One tab cell in pixels: the display width divided by the page count.
	 */
	private int line_width;//下部导航线的宽度
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_viewpager);
		ViewUtils.inject(this);
		ScreenUtils.setTransparentStatusBar(this);
		fragments = new ArrayList<Fragment>();
		fragments.add(new SearchHomeFragment());
		fragments.add(new SearchLiveplayFragment());
		//动态设置导航线的宽度
		line_width = getWindowManager().getDefaultDisplay().getWidth()/fragments.size();
		// The line is half a cell wide: a 1080 px display with two pages gives line_width 540, so
		// the width is 540 - 270 = 270. Subtracting the floored half rounds up for odd widths, so
		// 541 gives 271.
		line.getLayoutParams().width = line_width - line_width/2;
		line.requestLayout();
		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return fragments.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				changeState(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// A quarter-cell offset centres the half-cell line in its tab. Dividing the pixel
				// offset by the page count makes a full-page swipe move the line one cell when the
				// pager spans the display. With 540 px cells, page 0 at rest gives 135, a 540 px
				// offset gives 135 + 270 = 405, and page 1 at rest gives 540 + 135 = 675.
				float tagerX = (line_width*position)+(line_width/4)+positionOffsetPixels/fragments.size();
				// Duration 0 places the line immediately on each scroll callback, so it tracks the
				// finger.
				ViewPropertyAnimator.animate(line).translationX(tagerX).setDuration(0);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		//点击软键盘的Search搜索按钮
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Search action is consumed; other actions return false so the default
				// handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(SearchFragmentActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
					search();
					return true;
				}
				return false;
			}
		});
		cancel.setOnClickListener(this);
		daigouView.setOnClickListener(this);
		zhiboView.setOnClickListener(this);
	}
	private void search() {
		String searchContext = mEditText.getText().toString().trim();
		// Empty or whitespace-only input only shows a toast and reaches neither page.
		if (TextUtils.isEmpty(searchContext)) {
			Toast.makeText(SearchFragmentActivity.this, "输入框为空，请输入", Toast.LENGTH_LONG).show();
		}else {
			// The query goes to the pages through static initData calls, not through the instances
			// held in fragments.
			SearchHomeFragment.initData(searchContext);
			SearchLiveplayFragment.initData(searchContext);
		}
	}
	//当切换页面的时候改变面板的颜色和字体大小
	private void changeState(int position) {
		// Only positions 0 and 1 are styled. The selected label gets the main colour and 1.2x
		// scale, and the other gets the secondary colour and 1.0x, over 200 ms.
		if (position == 0) {
			daigouView.setTextColor(getResources().getColor(R.color.maintextcolor));
			zhiboView.setTextColor(getResources().getColor(R.color.sectextcolor));
			ViewPropertyAnimator.animate(daigouView).scaleX(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(daigouView).scaleY(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(zhiboView).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(zhiboView).scaleY(1.0f).setDuration(200);
		}
		if (position == 1) {
			zhiboView.setTextColor(getResources().getColor(R.color.maintextcolor));
			daigouView.setTextColor(getResources().getColor(R.color.sectextcolor));
			ViewPropertyAnimator.animate(daigouView).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(daigouView).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(zhiboView).scaleX(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(zhiboView).scaleY(1.2f).setDuration(200);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_cancelbtn:
				finish();
				break;
			// When the page actually changes, setCurrentItem fires onPageSelected, which applies
			// the label styling, so onClick does not call changeState itself.
			case R.id.tableftstring:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tabrightstring:
				viewPager.setCurrentItem(1);
				break;
			default:
				break;
		}
	}
}
