/*
 * Static checks that use an AbsListView's item count, visible positions and child edges to decide
 * whether the list rests exactly at its top or bottom edge; the grid and list wrappers both call
 * them.
 */
package com.soltenia.android.edinburghtravel.pulllistview;

import android.view.View;
import android.widget.AbsListView;

/**
 * 功能：列表（ListView、GridView）是否可以下拉、上拉，给 Pullable 的实现用
 */
public class PullableUtils {

	/** 没有内容，或第一项完整显示在顶部时可以下拉 */
	public static boolean canPullDown(AbsListView view) {
		if (view.getCount() == 0) {
			return true;
		}
		if (view.getFirstVisiblePosition() == 0) {
			View first = view.getChildAt(0);
			// Child 0 is the first visible child; its top must not be above the top padding, so
			// top 0 with padding 0 passes and top -5 fails, while a null child counts as at the
			// top.
			return first == null || first.getTop() >= view.getPaddingTop();
		}
		return false;
	}

	/** 没有内容，或最后一项完整显示在底部时可以上拉 */
	public static boolean canPullUp(AbsListView view) {
		if (view.getCount() == 0) {
			return true;
		}
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			View last = view.getChildAt(view.getChildCount() - 1);
			// The last visible child must end inside the bottom padding, e.g. height 800 with
			// padding 20 needs a bottom of at most 780.
			return last == null || last.getBottom() <= view.getHeight() - view.getPaddingBottom();
		}
		return false;
	}
}
