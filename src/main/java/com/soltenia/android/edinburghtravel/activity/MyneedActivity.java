/*
 * Lists the buyer needs the user has posted. initData shows a loading dialog, posts the stored
 * user name as "buyer_phone", maps the reply into ConnectListdatabean and refills list in place,
 * swapping in placeholder texts when it is empty, then closes the dialog; onFailure closes it and
 * shows a toast. onRestart repeats the load each time the screen comes back into view. A row click
 * opens NeedPhotoinfoActivity for that row's buyer_good_id, and the back key closes the dialog
 * before finishing.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.MyneedAdapter;
import com.soltenia.android.edinburghtravel.bean.ConnectListdatabean;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.LoadingDialog;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedList;
import java.util.List;

/**
 * 我的需求
 */

public class MyneedActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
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
	private MyneedAdapter adapter;
	private UserSharedPreferences usp;
	private List<ConnectListdatabean.ConnectListdata> list = new LinkedList<ConnectListdatabean.ConnectListdata>();
	@ViewInject(R.id.shownull_layout)
	private LinearLayout shownullLayout;
	@ViewInject(R.id.nulltextviewone)
	private TextView oneTextView;
	@ViewInject(R.id.nulltextviewtwo)
	private TextView twoTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);
		ViewUtils.inject(this);
		usp = new UserSharedPreferences(this);
		

		initView();
		// The request is sent before adapter exists while onSuccess calls it, so the reply must
		// not be handled before onCreate returns.
		initData();
		adapter = new MyneedAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		// Shown before the request and closed in onSuccess, in onFailure or by the back key.
		LoadingDialog.startDialog(MyneedActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("buyer_phone", usp.getUserName());
		Helper.Post(HttpUtils.My_need, params, new OnHandleCallback() {

			@Override
			public void onSuccess(String json) {
				System.out.println(json+"-----myneed------");
				ConnectListdatabean bean = Helper.jsonToBean(json,ConnectListdatabean.class);
				list.clear();
				list.addAll(bean.data);
				adapter.notifyDataSetChanged();
				// An empty result hides the list and fills the two placeholder texts of the
				// shownull layout.
				if (list.size() == 0) {
					listView.setVisibility(View.GONE);
					shownullLayout.setVisibility(View.VISIBLE);
					oneTextView.setText("暂无需求");
					twoTextView.setText("您当前未发表需求哦");

				}
				LoadingDialog.finishDialog();
			}

			@Override
			public void onFailure(String json) {
				LoadingDialog.finishDialog();
				Toast.makeText(MyneedActivity.this, "加载失败，请重试！", Toast.LENGTH_LONG).show();
			}
		});

	}

	// 从编辑页面回来时重新加载，显示保存后的需求
	@Override
	protected void onRestart() {
		super.onRestart();
		// Each reload shows the loading dialog again and replaces list with the fresh reply.
		initData();
	}

	private void initView() {
		mLayout.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titTextView.setText("我的需求");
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

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(this, NeedPhotoinfoActivity.class);
		// Extra keys are passed as spelled, "falg" with "123" and "goodid", and the receiving
		// screen must read the same names.
		intent.putExtra("falg", "123");
		intent.putExtra("goodid", list.get(arg2).buyer_good_id);
		startActivity(intent);


	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is acted on: the dialog is closed first so it does not outlive the screen, and
		// super.onKeyDown is never called, so finish() here is what closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LoadingDialog.finishDialog();
			finish();
		}
		// false is returned for every key, back included.
		return false;
	}

}
