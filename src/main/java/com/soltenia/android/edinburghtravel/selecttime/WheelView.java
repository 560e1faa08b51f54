package com.soltenia.android.edinburghtravel.selecttime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 功能：滚轮控件（时间选择）。把适配器的文字竖向排列，当前项在中间，
 * 可拖动或快速滑动，停下时对齐到一项。
 */
public class WheelView extends View {

	private static final int SCROLL_DURATION = 400;
	/** 适配器没有给出最大长度时的默认字符数 */
	private static final int DEF_ITEM_LENGTH = 6;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemHeight = 0;
	/** 拖动中的偏移（像素），正数表示内容向下移 */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed;
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private TextPaint itemPaint, valuePaint;
	private Paint linePaint;
	private GradientDrawable topShadow, bottomShadow;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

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
		gestureDetector.setIsLongpressEnabled(false);
		float textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xFF888888);
		valuePaint = new TextPaint(itemPaint);
		valuePaint.setColor(0xFF333333);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		int[] colors = new int[] { 0xDDFFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		dataChanged();
	}

	public WheelAdapter getAdapter() {
		return adapter;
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
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		if (animated && itemHeight > 0) {
			int distance = (currentItem - index) * itemHeight - scrollingOffset;
			if (distance != 0) {
				startScrolling();
				scroller.forceFinished(true);
				lastScrollY = 0;
				scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
				postScroll();
			}
		} else if (index != currentItem) {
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

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** 换了适配器：停止滚动，当前项限制在范围内，重新测量 */
	private void dataChanged() {
		scroller.forceFinished(true);
		removeCallbacks(scrollRunnable);
		scrollingOffset = 0;
		finishScrolling();
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? -1 : adapter.getMaximumLength();
		if (length <= 0) {
			length = DEF_ITEM_LENGTH;
		}
		int width = (int) Math.ceil(valuePaint.measureText("0") * length)
				+ getPaddingLeft() + getPaddingRight();
		Paint.FontMetricsInt fm = valuePaint.getFontMetricsInt();
		int childHeight = (fm.descent - fm.ascent) * 3 / 2;
		int height = childHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		itemHeight = (bottom - top - getPaddingTop() - getPaddingBottom()) / visibleItems;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0 || itemHeight <= 0) {
			return;
		}
		int centerTop = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		float baseline = (itemHeight - fm.ascent - fm.descent) / 2f;
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			String text = i < 0 || i >= count ? null : adapter.getItem(i);
			if (text != null) {
				canvas.drawText(text, x, centerTop + (i - currentItem) * itemHeight
						+ scrollingOffset + baseline, i == currentItem ? valuePaint : itemPaint);
			}
		}
		// 上下渐隐，中间选中项的上下两条线
		topShadow.setBounds(0, 0, getWidth(), centerTop);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, centerTop + itemHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			removeCallbacks(scrollRunnable);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			postScroll();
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
		int steps = scrollingOffset / itemHeight;
		int pos = Math.max(0, Math.min(count - 1, currentItem - steps));
		int moved = currentItem - pos;
		int offset = scrollingOffset - moved * itemHeight;
		if (moved != steps) {
			// 到头了：越界不超过半项，停止快速滑动
			offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
			scroller.forceFinished(true);
		}
		setCurrentItem(pos, false);
		scrollingOffset = offset;
		invalidate();
	}

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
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
		removeCallbacks(scrollRunnable);
		postDelayed(scrollRunnable, 10);
	}

	/** 停下时对齐到最近的一项 */
	private void justify() {
		if (scrollingOffset == 0 || itemHeight <= 0) {
			scrollingOffset = 0;
			finishScrolling();
			return;
		}
		int distance = -scrollingOffset;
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
