/*
 * Fills each notification row through CommonAdapter by putting the entry's time and content into
 * the two views named by id, in the row layout chosen by the caller.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.bean.SystemNotificationbean;
import com.soltenia.android.edinburghtravel.utils.CommonAdapter;
import com.soltenia.android.edinburghtravel.utils.ViewHolder;

import java.util.List;

public class SystemNotificationAdapter extends CommonAdapter<SystemNotificationbean.SystemNotificationb>{
	public SystemNotificationAdapter(Context mContext,
			List<SystemNotificationbean.SystemNotificationb> mDatas, int layoutItemId) {
		super(mContext, mDatas, layoutItemId);
	}

	@Override
	public void getViewItem(ViewHolder holder, SystemNotificationbean.SystemNotificationb t) {
		
		// Both ids must exist in the layout passed to the constructor, since values are set by id
		// for each item.
		holder.setText(R.id.system_time, t.time);
		holder.setText(R.id.system_content, t.content);
	}


	
}
