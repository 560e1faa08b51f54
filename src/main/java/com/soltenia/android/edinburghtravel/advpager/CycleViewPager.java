/*
 * Builds a carousel in code: a ViewPager filling a FrameLayout, with a row of dot indicators in a
 * corner. setData takes the image views, wires taps to the listener, creates one dot per real
 * image and sets the adapter. When cycling, the padded first and last pages are copies, and
 * onPageSelected plus the idle scroll state snap the pager back to the matching real page. A
 * handler reposts runnable every time milliseconds to advance a page unless the user dragged
 * recently. onCreateView must run before setData, setWheel, setTime or setIndicatorCenter, since
 * they use the handler and indicator layout it creates.
 */
package com.soltenia.android.edinburghtravel.advpager;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：图片轮播（布局中的 &lt;fragment&gt;，视图在代码中创建：ViewPager + 圆点指示器）。
 * 循环时传入的views为[最后一张, 全部图片..., 第一张]，需在setData前调用setCycle(true)。
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * Empty until setData runs, so setWheel before then schedules nothing.
	 */
	private View[] indicators = new View[0];
	private ImageCycleViewListener mImageCycleViewListener;
	/**
	 * Created in onCreateView, so it is null before the view exists.
	 */
	private CycleViewPagerHandler handler;
	private boolean isCycle = false;// 是否循环
	private boolean isWheel = false;// 是否自动轮播
	private boolean isScrolling = false;// 用户是否正在拖动
	/**
	 * An uptimeMillis stamp set when a drag ends. With the default time of 5000, the next
	 * automatic step waits until more than 4500 ms have passed since then.
	 */
	private long releaseTime = 0;// 用户松手的时间
	private int time = 5000;// 轮播间隔
	/**
	 * Position in the pager, padding pages included when cycling; for real image i it is i + 1.
	 */
	private int currentPosition = 0;// 当前页（ViewPager中的位置）

	/** 自动轮播：到时切到下一页，用户刚拖动过则等下一轮 */
	private final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Returns without reposting when the activity is gone or finishing, the wheel is off,
			// or there is at most one page; only a setWheel call restarts it.
			if (getActivity() == null || getActivity().isFinishing() || !isWheel
					|| imageViews.size() <= 1) {
				return;
			}
			// With time 5000, a release 4600 ms ago passes (4600 > 4500) and the pager advances; a
			// release 3000 ms ago skips this turn but still reposts.
			if (!isScrolling && SystemClock.uptimeMillis() - releaseTime > time - 500) {
				// Snaps to the settled position first, in case the pager is still showing a
				// padding page.
				if (viewPager.getCurrentItem() != currentPosition) {
					viewPager.setCurrentItem(currentPosition, false);
				}
				// Wraps with modulo. Without cycling, 3 pages at position 2 go to 0. With 3 images
				// padded to 5, position 3 goes to 4, the copy of the first image, which
				// onPageSelected maps back to 1.
				viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
			}
			handler.postDelayed(this, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		handler = new CycleViewPagerHandler(getActivity());
		FrameLayout layout = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		viewPager.addOnPageChangeListener(this);
		layout.addView(viewPager, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(getActivity());
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The 8 dp padding keeps the dots off the edges; the dot row sits at the bottom right
		// until setIndicatorCenter is called.
		int pad = dp(8);
		indicatorLayout.setPadding(pad, pad, pad, pad);
		layout.addView(indicatorLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
		return layout;
	}

	@Override
	public void onDestroyView() {
		if (handler != null) {
			// Drops the pending auto-advance so runnable never touches a destroyed pager.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	/** 设置是否循环，在setData之前调用 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * 设置数据
	 * @param views 要显示的图片（循环时首尾各多一张）
	 * @param list 图片数据
	 * @param listener 图片点击监听
	 */
	public void setData(List<ImageView> views, List<ADInfo> list,
			ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		// A null list or null views become empty. The views are copied into a new list, so later
		// changes to the caller's list do not alter the pages.
		infos = list == null ? new ArrayList<ADInfo>() : list;
		imageViews = views == null ? new ArrayList<ImageView>() : new ArrayList<ImageView>(views);
		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When cycling, the padding shifts indexes by one, so real page 1 maps to
					// infos[0]. Indexes outside infos are ignored.
					int index = isCycling() ? currentPosition - 1 : currentPosition;
					if (mImageCycleViewListener != null && index >= 0 && index < infos.size()) {
						mImageCycleViewListener.onImageClick(infos.get(index), currentPosition, v);
					}
				}
			});
		}
		// 圆点指示器，只有一张图片时不显示
		indicatorLayout.removeAllViews();
		// The dot count is the real image count: 5 padded views give 3 dots, and a count of 1 or 0
		// gives no dots.
		int count = isCycling() ? imageViews.size() - 2 : imageViews.size();
		indicators = new View[count > 1 ? count : 0];
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = new View(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(7), dp(7));
			params.leftMargin = dp(3);
			params.rightMargin = dp(3);
			indicatorLayout.addView(indicators[i], params);
		}
		// Cycling starts on page 1, the first real image, without animation.
		currentPosition = isCycling() ? 1 : 0;
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setCurrentItem(currentPosition, false);
		// Dot 0 matches the first real image in both modes.
		setIndicator(0);
		// Reschedules auto-advance for the new data, since the dot count may have changed.
		setWheel(isWheel);
	}

	/** 设置是否自动轮播 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Removing first keeps at most one pending runnable, so repeated calls never stack timers.
		// Auto-advance is scheduled only when there are at least two dots.
		handler.removeCallbacks(runnable);
		if (isWheel && indicators.length > 1) {
			handler.postDelayed(runnable, time);
		}
	}

	/** 设置轮播间隔（毫秒） */
	public void setTime(int time) {
		this.time = time;
		// Reschedules so the new interval applies to the next step.
		setWheel(isWheel);
	}

	/** 圆点指示器居中显示 */
	public void setIndicatorCenter() {
		// Needs onCreateView to have run, because the cast relies on the FrameLayout params given
		// to the indicator there.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorLayout
				.getLayoutParams();
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		indicatorLayout.setLayoutParams(params);
	}

	/** 循环需要首尾各多一个页面 */
	private boolean isCycling() {
		// At least three views are needed, one real page plus its two copies. Fewer views are
		// treated as a plain pager even after setCycle(true).
		return isCycle && imageViews.size() >= 3;
	}

	private void setIndicator(int selected) {
		// A new oval drawable is made for every dot on each call. The selected dot is opaque white
		// and the others are white with 0x88 alpha. An index outside the range leaves every dot
		// dim.
		for (int i = 0; i < indicators.length; i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == selected ? 0xFFFFFFFF : 0x88FFFFFF);
			indicators[i].setBackground(dot);
		}
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: at density 1.5, dp(7) gives 10.5 + 0.5 = 11.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void onPageSelected(int position) {
		// Records the landed page. In cycling mode, with 5 views, position 0 becomes 3 and
		// position 4 becomes 1, and the highlighted dot is currentPosition - 1.
		currentPosition = position;
		int max = imageViews.size() - 1;
		if (isCycling()) {
			// 首尾的两页是替身，停下后跳到对应的真实页
			if (position == 0) {
				currentPosition = max - 1;
			} else if (position == max) {
				currentPosition = 1;
			}
			setIndicator(currentPosition - 1);
		} else {
			setIndicator(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// A drag pauses auto-advance, and the first state change after it stamps releaseTime once.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = true;
			return;
		}
		if (isScrolling) {
			releaseTime = SystemClock.uptimeMillis();
			isScrolling = false;
		}
		// The pager moves to the remapped real page without animation only after it settles, so a
		// swipe onto a copy finishes visually first.
		if (state == ViewPager.SCROLL_STATE_IDLE && viewPager.getCurrentItem() != currentPosition) {
			viewPager.setCurrentItem(currentPosition, false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/** 页面适配器：每个位置对应views中的一个ImageView */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Counts every view, padding pages included.
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView v = imageViews.get(position);
			// A view can have only one parent, so it is detached from any previous container
			// before being added.
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removed views stay in imageViews and are added again when their page comes back.
			container.removeView((View) object);
		}
	}

	/** 轮播图点击监听 */
	public interface ImageCycleViewListener {

		/**
		 * @param info 图片数据
		 * @param position 页面位置（循环时比infos中的下标大1）
		 * @param imageView 被点击的图片
		 */
		void onImageClick(ADInfo info, int position, View imageView);
	}
}
