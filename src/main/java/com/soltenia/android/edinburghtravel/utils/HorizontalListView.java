/*
 * An AdapterView that creates a child for every adapter item at once, lays them side by side and
 * scrolls itself with scrollTo. Data changes set mDataChanged, and the next measure or layout
 * rebuilds all children through fillChildren; onMeasure sums child widths into mContentWidth,
 * which bounds each scroll through getMaxScrollX and scrollToX. Touches reach a GestureDetector
 * after normal dispatch: drags scroll directly, flings run a Scroller advanced in computeScroll,
 * and taps are hit-tested against children in content coordinates.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 功能：横向的ListView，适配器的每一项从左到右排成一行，可左右滑动，点击项回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Starts true so the first measure builds the children.
	 */
	private boolean mDataChanged = true;
	private int mContentWidth;// 所有项的总宽度
	/**
	 * Types from the last fill, by position; a child is reused only if its old type at the same
	 * position matches.
	 */
	private int[] mChildTypes = new int[0];// 当前各项的类型，用于复用
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					// 横向滑动时不让外层的列表或ScrollView拦截
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous x minus the current x, so moving the finger left
				// scrolls the content forward; scrollToX clamps the result.
				scrollToX(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated for the same reason; the fling range is 0..getMaxScrollX,
				// and computeScroll applies each step.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Child bounds are in unscrolled content coordinates, so the tap is shifted by the
				// scroll; child index equals adapter position because fillChildren adds every item
				// in order.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// All children and type records are dropped so no view from the old adapter is offered to
		// the new one as convertView, and the scroll returns to the start.
		removeAllViewsInLayout();
		mChildTypes = new int[0];
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Scrolls so the child at that position starts at the left padding, clamped to the scroll
		// range.
		View child = getChildAt(position);
		if (child != null) {
			scrollToX(child.getLeft() - getPaddingLeft());
		}
	}

	/**
	 * 按适配器重新生成所有项（旧的项作为convertView复用）
	 */
	private void fillChildren() {
		// Old children are captured before removal so position i can reuse old child i.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		int[] oldTypes = mChildTypes;
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		mChildTypes = new int[count];
		for (int i = 0; i < count; i++) {
			mChildTypes[i] = mAdapter.getItemViewType(i);
			View convertView = null;
			// Reuse needs the same non-negative type at the same position, so a negative type such
			// as -1 always gets a new view.
			if (i < old.length && i < oldTypes.length && oldTypes[i] == mChildTypes[i] && mChildTypes[i] >= 0) {
				convertView = old[i];
			}
			View child = mAdapter.getView(i, convertView, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// Default params wrap the width and fill the height; onMeasure only treats sizes
				// of 0 or more as fixed, so both flags fall through to the spec paths.
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout with true avoids requesting another layout while one is already
			// under way.
			addViewInLayout(child, -1, params, true);
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int childHeightSpec;
		// Children get the available height minus padding, exact only when this view's height is
		// exact; an unspecified height stays unspecified.
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - verticalPadding),
					heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		}
		int maxChildHeight = 0;
		mContentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A fixed width is exact, otherwise the child takes its natural width; children of
			// 100, 80 and 120 give an mContentWidth of 300.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = params.height >= 0
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: childHeightSpec;
			child.measure(childWidthSpec, heightSpec);
			mContentWidth += child.getMeasuredWidth();
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// resolveSize keeps an exact width and caps the content width under AT_MOST.
		int width = resolveSize(mContentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = resolveSize(maxChildHeight + verticalPadding, heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mDataChanged) {
			// 数据在测量之后才变化时，按新数据测量后再排列
			fillChildren();
			// This measure refreshes mContentWidth and the child sizes; mDataChanged is already
			// false, so it does not fill again.
			measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}
		// Children follow one another from the left padding at their measured sizes, e.g. widths
		// 100 and 80 with padding 8 start at 8 and 108.
		int childLeft = getPaddingLeft();
		int childTop = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
		// 数据变少后滚动位置不能超过末尾
		scrollToX(getScrollX());
	}

	private int getMaxScrollX() {
		// Content plus horizontal padding minus view width, never below 0; 300 content, 16 padding
		// and 200 width give 116.
		return Math.max(0, mContentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
	}

	private void scrollToX(int x) {
		int target = Math.max(0, Math.min(x, getMaxScrollX()));
		if (target != getScrollX()) {
			scrollTo(target, 0);
		}
	}

	@Override
	public void computeScroll() {
		// Runs during drawing and keeps asking for redraws until the Scroller stops.
		if (mScroller.computeScrollOffset()) {
			scrollToX(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first, then the detector always sees it; onDown returns true, so
		// this view keeps receiving the rest of the gesture.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
