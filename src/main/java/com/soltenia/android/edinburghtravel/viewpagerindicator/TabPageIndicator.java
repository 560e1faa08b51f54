/*
 * A horizontally scrolling tab strip for a ViewPager. setViewPager registers a page listener and
 * notifyDataSetChanged builds one TextView per page. A tab click moves the pager, and the pager's
 * onPageSelected calls setCurrentTab, which recolours the tabs and posts a scroll that centres the
 * selected one. mSelectedIndex, shared with dispatchDraw, decides which tab gets the underline.
 */
package com.soltenia.android.edinburghtravel.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;

/**
 * 功能：ViewPager上方的标签栏，每页一个标签（标题取自适配器的getPageTitle），
 * 点击标签切换页面，当前页的标签高亮并随翻页移动。
 */
public class TabPageIndicator extends HorizontalScrollView {

	/**
	 * Holds only the tab TextViews; setCurrentTab casts each child to TextView.
	 */
	private final LinearLayout mTabLayout;
	private final Paint mLinePaint = new Paint();
	private final int mLineHeight;
	private final int mSelectedColor;
	private final int mNormalColor;
	private ViewPager mViewPager;
	private int mSelectedIndex;
	private Runnable mTabSelector;

	/**
	 * The only path from a page change to the tab highlight, covering both swipes and tab clicks.
	 */
	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setCurrentTab(position);
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// With fillViewport, a row narrower than the view is stretched, and the tab weights then
		// share the extra width.
		setFillViewport(true);
		mSelectedColor = getResources().getColor(R.color.maintextcolor);
		mNormalColor = getResources().getColor(R.color.sectextcolor);
		mLinePaint.setColor(mSelectedColor);
		// The underline is 2dp tall: at density 3 it is 6 pixels.
		mLineHeight = (int) (2 * getResources().getDisplayMetrics().density);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 绑定ViewPager（需已设置适配器），并按它的页面生成标签
	 */
	public void setViewPager(ViewPager pager) {
		// Binding the same pager again only rebuilds the tabs, and the listener is not added
		// twice.
		if (mViewPager != pager) {
			if (mViewPager != null) {
				mViewPager.removeOnPageChangeListener(mPageListener);
			}
			mViewPager = pager;
			// pager must not be null, since the listener is added to it directly.
			mViewPager.addOnPageChangeListener(mPageListener);
		}
		notifyDataSetChanged();
	}

	/**
	 * 页面有变化时重新生成标签
	 */
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch, so titles and count always follow the adapter. With no
		// pager or adapter, the strip is left empty.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		float density = getResources().getDisplayMetrics().density;
		int padH = (int) (16 * density);
		int padV = (int) (10 * density);
		for (int i = 0; i < count; i++) {
			final int index = i;
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(15);
			tab.setSingleLine(true);
			tab.setPadding(padH, padV, padH, padV);
			tab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This only moves the pager; the highlight follows through mPageListener.
					mViewPager.setCurrentItem(index);
				}
			});
			// A width of WRAP_CONTENT with weight 1 keeps long titles whole and splits any spare
			// width evenly.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// This restores the highlight after a rebuild, so the pager's current page stays selected.
		setCurrentTab(mViewPager == null ? 0 : mViewPager.getCurrentItem());
		requestLayout();
	}

	/**
	 * An index with no tab clears every highlight and skips the scroll.
	 */
	private void setCurrentTab(int index) {
		mSelectedIndex = index;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == index;
			tab.setSelected(selected);
			tab.setTextColor(selected ? mSelectedColor : mNormalColor);
		}
		// 让选中的标签滚动到中间
		final View selectedTab = mTabLayout.getChildAt(index);
		// Only the latest pending scroll is kept, so fast page changes don't queue several
		// animations.
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
			mTabSelector = null;
		}
		if (selectedTab != null) {
			mTabSelector = new Runnable() {

				@Override
				public void run() {
					// The tab is centred: left 300, tab width 100 and view width 400 give a scroll
					// target of 300 - 150 = 150.
					smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
					mTabSelector = null;
				}
			};
			// The scroll is posted because tab positions are only known after the next layout
			// pass.
			post(mTabSelector);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 当前标签下的横线
		View tab = mTabLayout.getChildAt(mSelectedIndex);
		if (tab != null) {
			// The underline is placed in scroll-view content coordinates, so it moves together
			// with the scrolled tabs.
			int left = mTabLayout.getLeft() + tab.getLeft();
			canvas.drawRect(left, getHeight() - mLineHeight, left + tab.getWidth(), getHeight(), mLinePaint);
		}
	}
}
