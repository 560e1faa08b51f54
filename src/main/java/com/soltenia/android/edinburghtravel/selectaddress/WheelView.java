/*
 * Draws a vertical picker from adapter item views that are never attached as children: onMeasure
 * fetches the views around currentItem to size the wheel, onLayout splits the inner height into
 * visibleItems rows, and onDraw lays out each view and paints it shifted by scrollingOffset. Drags
 * feed doScroll directly, while flings, animated selection and snapping drive a Scroller polled by
 * a posted runnable. doScroll turns the pixel offset into whole-row steps that change currentItem,
 * and justify snaps the remainder once motion stops. Listeners hear about item changes, scroll
 * start and finish, and taps.
 */
package com.soltenia.android.edinburghtravel.selectaddress;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.soltenia.android.edinburghtravel.selectaddress.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能：滚轮控件（省、市、区选择）。用适配器的项目视图竖向排列，当前项在中间，
 * 可拖动、快速滑动或点击，停下时对齐到一项。
 */
public class WheelView extends View {

	/**
	 * Animation length in milliseconds for animated selection; snapping uses half of it.
	 */
	private static final int SCROLL_DURATION = 400;

	private WheelViewAdapter viewAdapter;
	/**
	 * Index of the centred item; dataChanged keeps it within 0..count-1, and at 0 when there are
	 * no items.
	 */
	private int currentItem = 0;
	/**
	 * Number of rows in the wheel; setVisibleItems keeps it at least 1, which keeps the division
	 * in onLayout from hitting zero.
	 */
	private int visibleItems = 5;
	/**
	 * Set only in onLayout and 0 before the first layout; the scrolling, tapping and drawing paths
	 * check it before dividing by it or animating.
	 */
	private int itemHeight = 0;
	/** 拖动中的偏移（像素），正数表示内容向下移 */
	private int scrollingOffset = 0;
	/**
	 * True between startScrolling and finishScrolling; it keeps start and finish notices from
	 * repeating and blocks tap clicks while set.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Scroller y value already applied; each Scroller run starts from 0, so scrollRunnable can
	 * pass on only the difference.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	/** 项目视图的父布局，只作为 getItem 的 parent，不显示 */
	private LinearLayout itemsParent;
	/** 复用的项目视图 */
	private List<View> itemViews = new ArrayList<View>();
	private Paint linePaint;
	private GradientDrawable topShadow, bottomShadow;

	/**
	 * Adding the same listener twice means it is notified twice; remove drops one occurrence.
	 */
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	/**
	 * Any adapter change or invalidation stops scrolling and re-measures through dataChanged.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}

		@Override
		public void onInvalidated() {
			dataChanged();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		// Long press is off so that holding a finger still before dragging still yields scroll
		// callbacks.
		gestureDetector.setIsLongpressEnabled(false);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		int[] colors = new int[] { 0xDDFFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
	}

	/**
	 * Moves the data observer from the old adapter to the new one.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Cached views came from the previous adapter, so they are dropped rather than offered to
		// the new one as convertView.
		itemViews.clear();
		dataChanged();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** 设置当前项，animated 为 true 时滚动过去 */
	public void setCurrentItem(int index, boolean animated) {
		// Out-of-range indices are ignored, which includes every index when there are no items.
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		if (animated && itemHeight > 0) {
			// Pixels the content must move, positive meaning down; from item 2 to 5 with 40px rows
			// and no offset this is (2-5)*40 = -120, three rows up, and subtracting
			// scrollingOffset accounts for a drag in progress.
			int distance = (currentItem - index) * itemHeight - scrollingOffset;
			if (distance != 0) {
				startScrolling();
				// Any running motion is cancelled before the Scroller is reused from y 0.
				scroller.forceFinished(true);
				lastScrollY = 0;
				scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
				postScroll();
			}
		} else if (index != currentItem) {
			// An instant jump drops any partial offset; doScroll uses this branch and then writes
			// its own offset back. Passing the current index without animation changes nothing.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** 数据变化：停止滚动，当前项限制在范围内，重新测量 */
	private void dataChanged() {
		// The Scroller and any pending poll stop first so no stale step lands on the new data, and
		// finishScrolling reports the end if a scroll was running.
		scroller.forceFinished(true);
		removeCallbacks(scrollRunnable);
		scrollingOffset = 0;
		finishScrolling();
		int count = getItemsCount();
		// Clamps the current index, e.g. 10 with 4 items becomes 3, and with 0 items it becomes 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	/** 取得第index项的视图（复用第slot个旧视图）并测量 */
	private View getItemView(int index, int slot, int widthSpec, int heightSpec) {
		// The cache grows with null slots, so the adapter gets null as convertView the first time
		// a slot is used.
		while (itemViews.size() <= slot) {
			itemViews.add(null);
		}
		View view = viewAdapter.getItem(index, itemViews.get(slot), itemsParent);
		if (view != null) {
			if (view.getLayoutParams() == null) {
				// 复用时 TextView.setText 需要 LayoutParams
				view.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			// The returned view is stored in its slot so the next call for that slot reuses it; a
			// slot may hold a view last bound to a different index, so the adapter must rebind it.
			itemViews.set(slot, view);
			view.measure(widthSpec, heightSpec);
		}
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int paddingH = getPaddingLeft() + getPaddingRight();
		// With an exact width, items get that width minus padding; otherwise they report their
		// natural width.
		int childWidthSpec = widthMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - paddingH), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = 0;
		int childHeight = 0;
		int count = getItemsCount();
		// Only the window of visibleItems rows around currentItem is measured, e.g. currentItem 1
		// with 5 rows gives first 0 and last 4, or count-1 if smaller; with no items the loop is
		// skipped.
		int first = Math.max(0, currentItem - visibleItems / 2);
		int last = Math.min(count - 1, first + visibleItems - 1);
		for (int i = first; i <= last; i++) {
			View view = getItemView(i, i - first, childWidthSpec, childHeightSpec);
			if (view != null) {
				width = Math.max(width, view.getMeasuredWidth());
				childHeight = Math.max(childHeight, view.getMeasuredHeight());
			}
		}
		width += paddingH;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		// A wrapped height is the tallest row times visibleItems plus padding, e.g. 40px rows, 5
		// rows and 10px padding on each side give 220.
		int height = childHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Integer division drops the remainder, e.g. an inner height of 223 over 5 rows gives 44.
		itemHeight = (bottom - top - getPaddingTop() - getPaddingBottom()) / visibleItems;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0 || itemHeight <= 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// centerTop is the top of the middle row: height 220, padding 10 and itemHeight 40 give 10
		// + (200-40)/2 = 90.
		int centerTop = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		// One row beyond visibleItems/2 on each side is drawn so rows scrolled partly into view at
		// the edges appear; with 5 visible rows this draws currentItem-3 through currentItem+3.
		int half = visibleItems / 2 + 1;
		// Slots advance only for indices that exist, so the cache fills from slot 0.
		int slot = 0;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			View view = getItemView(i, slot++, widthSpec, heightSpec);
			if (view == null) {
				continue;
			}
			// Each view is laid out at the row size here because no parent ever lays it out.
			view.layout(0, 0, width, itemHeight);
			dispatchPreDraw(view);
			// Row i sits (i - currentItem) rows from the middle plus the drag offset, e.g. the row
			// above the current one with itemHeight 40 and offset 10 starts at centerTop - 30.
			canvas.save();
			// 与父布局绘制子视图一样，抵消视图自身的滚动
			canvas.translate(getPaddingLeft() - view.getScrollX(), centerTop
					+ (i - currentItem) * itemHeight + scrollingOffset - view.getScrollY());
			view.draw(canvas);
			canvas.restore();
		}
		// 上下渐隐，中间选中项的上下两条线
		topShadow.setBounds(0, 0, getWidth(), centerTop);
		topShadow.draw(canvas);
		// The shadows cover everything outside the middle row, which stays unshaded.
		bottomShadow.setBounds(0, centerTop + itemHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}

	/**
	 * 项目视图没有加到窗口上，不会收到绘制前的回调；单行居中的 TextView 要靠它把文字滚到可见处，这里代为调用
	 */
	private static void dispatchPreDraw(View view) {
		// The recursion reaches TextViews nested inside group item views.
		view.getViewTreeObserver().dispatchOnPreDraw();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dispatchPreDraw(group.getChildAt(i));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even when the wheel is disabled or empty.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		// During a move, ancestors are asked not to intercept, so vertical drags stay with the
		// wheel.
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// The detector sees the lift first, so if it started a fling, the Scroller is running and
		// scrollRunnable snaps when the fling ends; otherwise the wheel snaps here.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops any fling or snap, and the finger takes over from the current
			// offset.
			scroller.forceFinished(true);
			removeCallbacks(scrollRunnable);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous y minus the current y, so it is negated: a 12px drag down
			// gives doScroll(12), moving the content down.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			// The fling starts at y 0 with an unbounded range; doScroll stops it at either end.
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			postScroll();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Taps during a scroll are ignored, and a tap only notifies listeners without changing
			// currentItem. The distance from the centre is rounded to whole rows: with itemHeight
			// 40, a tap 50px below centre gives (50+20)/40 = 1, the next item, while 15px below
			// gives 35/40 = 0.
			if (!isScrollingPerformed && itemHeight > 0) {
				int distance = (int) e.getY() - getHeight() / 2;
				int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
				int index = currentItem + items;
				if (index >= 0 && index < getItemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(WheelView.this, index);
					}
				}
			}
			return true;
		}
	};

	/** 滚动 delta 像素，跨过整项时改变当前项 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0 || itemHeight <= 0) {
			return;
		}
		scrollingOffset += delta;
		// steps is whole rows spanned, truncated toward zero, and a positive offset moves to lower
		// indices: itemHeight 40, currentItem 3 and offset 95 give steps 2, pos 1 and a remaining
		// offset of 95-80 = 15.
		int steps = scrollingOffset / itemHeight;
		int pos = Math.max(0, Math.min(count - 1, currentItem - steps));
		int moved = currentItem - pos;
		int offset = scrollingOffset - moved * itemHeight;
		// When clamping at an end stops short of steps, as with currentItem 0 and offset 60 (steps
		// 1, pos 0, moved 0), the remainder is capped at half a row, here 20, and the fling stops.
		if (moved != steps) {
			// 到头了：越界不超过半项，停止快速滑动
			offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
			scroller.forceFinished(true);
		}
		// setCurrentItem clears scrollingOffset, so the remainder is written back after the call.
		setCurrentItem(pos, false);
		scrollingOffset = offset;
		invalidate();
	}

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Each poll advances the Scroller and applies only the change since the last poll;
			// once it finishes, justify snaps what is left, which may start another round of
			// polls.
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				postScroll();
			} else {
				justify();
			}
		}
	};

	private void postScroll() {
		// Removing first keeps at most one poll pending; polls repeat every 10 ms while the
		// Scroller runs.
		removeCallbacks(scrollRunnable);
		postDelayed(scrollRunnable, 10);
	}

	/** 停下时对齐到最近的一项 */
	private void justify() {
		// A snap ends with another justify call, which lands here once the offset reaches 0 and
		// reports that scrolling has finished.
		if (scrollingOffset == 0 || itemHeight <= 0) {
			scrollingOffset = 0;
			finishScrolling();
			return;
		}
		int distance = -scrollingOffset;
		// Past half a row the wheel snaps on to the neighbour, otherwise back to the current item:
		// itemHeight 40 and offset 25 with currentItem above 0 give distance 15, landing on the
		// previous item, while at the first or last item it snaps back.
		if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && currentItem < getItemsCount() - 1) {
			distance = -itemHeight - scrollingOffset;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION / 2);
		postScroll();
	}

	private void startScrolling() {
		// Only the transition is reported, so the many drag events of one gesture send a single
		// start.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
