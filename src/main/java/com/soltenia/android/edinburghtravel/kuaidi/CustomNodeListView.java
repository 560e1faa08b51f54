/*
 * A ScrollviewListview that only adds the two-argument constructor Android needs to inflate it
 * from XML.
 */
package com.soltenia.android.edinburghtravel.kuaidi;

import android.content.Context;
import android.util.AttributeSet;

import com.soltenia.android.edinburghtravel.utils.ScrollviewListview;

/**
 * 功能：物流详情的列表（放在ScrollView中，高度展开为全部内容）
 */
public class CustomNodeListView extends ScrollviewListview {

	public CustomNodeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
