/*
 * Wraps a Pullable content view so that a drag down at its top reveals a header that calls
 * onRefresh, and a drag up at its end reveals a footer that calls onLoadMore. dispatchTouchEvent
 * turns finger movement into pullDownY or pullUpY through movePull. layoutPull places header,
 * content and footer by that offset, and backRunnable animates it back after release. States run
 * INIT, RELEASE_TO_* while dragging, REFRESHING or LOADING on release, DONE after refreshFinish,
 * then INIT once closed.
 */
package com.soltenia.android.edinburghtravel.pulllistview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;

/**
 * 功能：下拉刷新、上拉加载的布局，包裹一个实现了Pullable的ListView/GridView；
 * 头部（下拉刷新）与底部（上拉加载）的提示在代码中创建。
 */
public class PullToRefreshLayout extends RelativeLayout {

	// 状态
	private static final int INIT = 0;// 初始
	private static final int RELEASE_TO_REFRESH = 1;// 释放刷新
	private static final int REFRESHING = 2;// 正在刷新
	private static final int RELEASE_TO_LOAD = 3;// 释放加载
	private static final int LOADING = 4;// 正在加载
	private static final int DONE = 5;// 操作完毕
	// 刷新结果
	private static final int SUCCEED = 0;

	/**
	 * Finger movement is halved: a 30px drag moves the content 15px.
	 */
	private static final float RADIO = 2f;// 手指滑动距离与布局移动距离的比例（阻力）
	private static final long FINISH_DELAY = 500;// 显示刷新结果的时间
	private static final long FRAME = 16;// 回弹动画每一帧的间隔

	/**
	 * 刷新与加载的回调
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener mListener;
	private int state = INIT;

	private TextView headView;// 下拉的头部
	private TextView footView;// 上拉的底部
	private View pullableView;// 可拉动的内容

	private float pullDownY;// 下拉的距离（>=0）
	private float pullUpY;// 上拉的距离（<=0）
	private float lastY;
	private float downY;
	private boolean isTouching;
	private boolean childCancelled;// 本次手势已开始拉动，子控件已收到取消事件
	private boolean ignoreNextMove;// 多点触控切换手指时忽略一次位移
	private final int touchSlop;
	private final int minStep;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Animation frame: the header is held at its height while refreshing and the footer at minus
	 * its height while loading; otherwise both return to zero. It reposts every FRAME ms until
	 * both targets are reached, stops while a finger is down, and on reaching the target in DONE
	 * resets the texts.
	 */
	private final Runnable backRunnable = new Runnable() {

		@Override
		public void run() {
			if (isTouching) {
				return;
			}
			float targetDown = state == REFRESHING ? headView.getMeasuredHeight() : 0;
			float targetUp = state == LOADING ? -footView.getMeasuredHeight() : 0;
			pullDownY = approach(pullDownY, targetDown);
			pullUpY = approach(pullUpY, targetUp);
			layoutPull();
			if (pullDownY == targetDown && pullUpY == targetUp) {
				if (state == DONE) {
					changeState(INIT);
				}
				return;
			}
			handler.postDelayed(this, FRAME);
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// At least 1px; the smallest animation step and the snap distance used by approach.
		minStep = Math.max(1, (int) (2 * density));
		int indicatorHeight = (int) (60 * density);
		headView = createIndicator(context);
		footView = createIndicator(context);
		// Added before any children from XML, so the indicators are the first two children.
		addView(headView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorHeight));
		addView(footView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorHeight));
		changeState(INIT);
	}

	private TextView createIndicator(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(14);
		textView.setTextColor(getResources().getColor(R.color.sectextcolor));
		return textView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The pullable content is the first child that is neither indicator, that is, the
			// first view declared in XML.
			if (child != headView && child != footView) {
				pullableView = child;
				break;
			}
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 结束正在进行的刷新或加载（0 成功，1 失败）
	 */
	public void refreshFinish(int refreshResult) {
		// Only a running refresh or load can be finished; otherwise the call is ignored. Any
		// result other than 0 shows the failure text.
		if (state == REFRESHING) {
			headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		} else if (state == LOADING) {
			footView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
		} else {
			return;
		}
		changeState(DONE);
		// The result text stays for FINISH_DELAY ms before the offset animates away; changeState
		// leaves the texts alone for DONE.
		handler.removeCallbacks(backRunnable);
		handler.postDelayed(backRunnable, FINISH_DELAY);
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			headView.setText("下拉刷新");
			footView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			headView.setText("释放立即刷新");
			break;
		case REFRESHING:
			headView.setText("正在刷新…");
			break;
		case RELEASE_TO_LOAD:
			footView.setText("释放立即加载");
			break;
		case LOADING:
			footView.setText("正在加载…");
			break;
		default:
			break;
		}
	}

	private boolean canPullDown() {
		// Content that does not implement Pullable, or is not visible, never lets the layout pull.
		return pullableView instanceof Pullable && pullableView.getVisibility() == VISIBLE
				&& ((Pullable) pullableView).canPullDown();
	}

	private boolean canPullUp() {
		return pullableView instanceof Pullable && pullableView.getVisibility() == VISIBLE
				&& ((Pullable) pullableView).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			lastY = downY;
			isTouching = true;
			childCancelled = false;
			ignoreNextMove = false;
			handler.removeCallbacks(backRunnable);
			// A new touch during the snap-back of an idle or finished pull closes it at once;
			// during a refresh or load the offset is kept so the indicator can still be dragged.
			if (state == INIT || state == DONE) {
				// 上一次的回弹还没结束时直接收起
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				layoutPull();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// getY reads the first pointer, which may now be a different finger, so the next move
			// only resets lastY instead of causing a jump.
			ignoreNextMove = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			if (ignoreNextMove) {
				ignoreNextMove = false;
				lastY = y;
				break;
			}
			// Before a pull starts, moves within touchSlop of the down point go to the children
			// untouched, so taps are not read as a pull.
			if (pullDownY == 0 && pullUpY == 0 && !childCancelled && Math.abs(y - downY) < touchSlop) {
				lastY = y;
				break;
			}
			float dy = (y - lastY) / RADIO;
			lastY = y;
			if (movePull(dy) || childCancelled) {
				if (!childCancelled) {
					// 开始拉动：取消子控件的点击与滚动，父控件（如ViewPager）不再拦截
					childCancelled = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					// One ACTION_CANCEL makes the children drop pressed states and their own
					// scrolling; after this the gesture stays with the layout.
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			// 回弹：刷新或加载中停在提示的位置，否则收起；已结束（DONE）的先显示结果再收起
			handler.removeCallbacks(backRunnable);
			if (state == DONE) {
				handler.postDelayed(backRunnable, FINISH_DELAY);
			} else {
				handler.post(backRunnable);
			}
			if (childCancelled) {
				return true;
			}
			break;
		default:
			break;
		}
		// Forwards the event and returns true regardless of the children, so this layout receives
		// the whole gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * 按手指的位移移动头部或底部，返回是否处于拉动中
	 */
	private boolean movePull(float dy) {
		// An open header takes priority; a new down-pull needs the footer closed, a downward move,
		// no running load and content at its top. The offset is clamped to [0, layout height].
		if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && state != LOADING && canPullDown())) {
			pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
			if (state == INIT || state == RELEASE_TO_REFRESH) {
				// Only INIT and RELEASE_TO_REFRESH flip on the threshold, so dragging during a
				// refresh keeps REFRESHING; with a 180px header, 180 or more arms a refresh.
				changeState(pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
			}
			layoutPull();
			return true;
		}
		if (pullUpY < 0 || (pullDownY == 0 && dy < 0 && state != REFRESHING && canPullUp())) {
			pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
			if (state == INIT || state == RELEASE_TO_LOAD) {
				changeState(-pullUpY >= footView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
			}
			layoutPull();
			return true;
		}
		return false;
	}

	private float approach(float current, float target) {
		float diff = target - current;
		if (Math.abs(diff) <= minStep) {
			return target;
		}
		// Moves 30% of the remaining distance, at least minStep: with minStep 4, 100 toward 0 goes
		// 70, 49, 34.3 and so on, then snaps to 0 once within 4.
		float step = Math.max(Math.abs(diff) * 0.3f, minStep);
		return diff > 0 ? current + step : current - step;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// RelativeLayout's own child placement is skipped; layoutPull positions every child.
		layoutPull();
	}

	/**
	 * 头部在内容上方，底部在内容下方，内容按拉动的距离上下偏移
	 */
	private void layoutPull() {
		int left = getPaddingLeft();
		// At rest the header ends at the top padding edge, above the content.
		int top = getPaddingTop() + Math.round(pullDownY + pullUpY);
		headView.layout(left, top - headView.getMeasuredHeight(), left + headView.getMeasuredWidth(), top);
		int bottom = top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == headView || child == footView || child.getVisibility() == GONE) {
				continue;
			}
			// Every content child gets the same top, so they overlap; the footer goes under the
			// tallest one.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			bottom = Math.max(bottom, top + child.getMeasuredHeight());
		}
		footView.layout(left, bottom, left + footView.getMeasuredWidth(), bottom + footView.getMeasuredHeight());
		invalidate();
	}
}
