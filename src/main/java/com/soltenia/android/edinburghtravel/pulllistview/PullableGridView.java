package com.soltenia.android.edinburghtravel.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 功能：可下拉刷新、上拉加载的GridView（放在PullToRefreshLayout中）
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		// 第一项完整显示在顶部时可以下拉
		if (getFirstVisiblePosition() == 0) {
			View first = getChildAt(0);
			return first == null || first.getTop() >= getPaddingTop();
		}
		return false;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		// 最后一项完整显示在底部时可以上拉
		if (getLastVisiblePosition() == getCount() - 1) {
			View last = getChildAt(getChildCount() - 1);
			return last == null || last.getBottom() <= getHeight() - getPaddingBottom();
		}
		return false;
	}
}
