/*
 * Lists the user's own live entries: onCreate sets up the title bar, starts a POST with the stored
 * user name as "phone", then attaches an adapter over list. The callback parses the whole response
 * into MyliveplaydataBean and refills list in place before notifying the adapter; the back button
 * finishes the screen.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.MyliveplayAdapter;
import com.soltenia.android.edinburghtravel.bean.MyliveplaydataBean;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedList;
import java.util.List;

/**
 * 我的直播
 */
public class MyliveplayActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	@ViewInject(R.id.listview_titlebar)
	private LinearLayout mLayout;
	@ViewInject(R.id.listview_id)
	private ListView listView;
	private MyliveplayAdapter adapter;
	private UserSharedPreferences usp;
	/**
	 * Refilled in place by the callback, never reassigned, so the adapter built over it in
	 * onCreate sees the new rows.
	 */
	private List<MyliveplaydataBean.Myliveplaydata> list = new LinkedList<MyliveplaydataBean.Myliveplaydata>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);
		ViewUtils.inject(this);
		usp = new UserSharedPreferences(this);
		initView();
		// Runs before adapter is assigned, while its callback uses adapter, so the response must
		// not be handled before onCreate returns.
		initDatainfo();
		adapter = new MyliveplayAdapter(this, list);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initDatainfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", usp.getUserName());
		Helper.Post(HttpUtils.myLiveString, params, new OnHandleCallback() {

			@Override
			public void onSuccess(String json) {
				System.out.println(json + "----myLiveString-----");
				// Unlike the collection screen, the whole reply is mapped to the bean, not a
				// "data" field inside it.
				MyliveplaydataBean bean =Helper.jsonToBean(json, MyliveplaydataBean.class);
				list.clear();
				list.addAll(bean.data);
				adapter.notifyDataSetChanged();
			}

			// On failure the list keeps its contents and no message is shown.
			@Override
			public void onFailure(String json) {

			}
		});
	}

	private void initView() {
		mLayout.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titTextView.setText("我的直播");
		ScreenUtils.setTransparentStatusBar(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.titlebar_finish:
			finish();
			break;

		
		}

	}

}
