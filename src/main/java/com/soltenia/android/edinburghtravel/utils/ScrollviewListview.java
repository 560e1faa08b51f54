/*
 * A ListView that measures itself tall enough for all its rows, so it can sit inside a ScrollView
 * or a list row without scrolling on its own.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 功能：嵌套在ScrollView或列表项中的ListView，高度展开为全部内容的高度
 */
public class ScrollviewListview extends ListView {

	public ScrollviewListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its size in 30 bits, so MAX_VALUE >> 2 is the largest size it can
		// hold. With AT_MOST, the list measures to its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
