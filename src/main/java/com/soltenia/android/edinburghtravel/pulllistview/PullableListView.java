/*
 * A ListView whose canPullDown and canPullUp come entirely from PullableUtils, so any change to
 * when a pull may start belongs there rather than here.
 */
package com.soltenia.android.edinburghtravel.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 功能：可下拉刷新、上拉加载的ListView（放在PullToRefreshLayout中）
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return PullableUtils.canPullDown(this);
	}

	@Override
	public boolean canPullUp() {
		return PullableUtils.canPullUp(this);
	}
}
