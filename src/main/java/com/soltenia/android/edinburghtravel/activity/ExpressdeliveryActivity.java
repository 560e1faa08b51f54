/*
 * Shows shipment tracking for one order as a timeline list. onCreate posts the intent's
 * "order_number" to the intent's "url" and parses the JSON reply by hand. When the reply has data,
 * each entry becomes a LogisticsInfo holding a time and a description, and the list is shown
 * inside the scroll view. Otherwise the scroll view is hidden and the expre_linearlayout
 * placeholder is shown instead. A header layout always sits at the top of the list.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.kuaidi.CustomNodeListView;
import com.soltenia.android.edinburghtravel.kuaidi.LogisticsAdapter;
import com.soltenia.android.edinburghtravel.kuaidi.LogisticsInfo;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快递详情
 */
public class ExpressdeliveryActivity extends Activity implements View.OnClickListener{
	
	private CustomNodeListView listview;
	private TextView mTextView;
	private  ImageButton mImageButton;
	
	private ScrollView mScrollView;
	private LinearLayout mLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expressade_kuaidi);
		ScreenUtils.setTransparentStatusBar(this);
		Intent intent = getIntent();
		listview = (CustomNodeListView) findViewById(R.id.kuaidi_listview);
		mTextView = (TextView) findViewById(R.id.titlebar_textview);
		mTextView.setText("物流详情");
		mImageButton = (ImageButton) findViewById(R.id.titlebar_finish);
		mImageButton.setOnClickListener(this);
		mLayout = (LinearLayout) findViewById(R.id.expre_linearlayout);
		mScrollView = (ScrollView) findViewById(R.id.expre_scrollview);
		
		// Inflated without a parent, so the layout attributes on the root of the header layout are
		// not applied at inflation.
		View headView = getLayoutInflater().inflate(R.layout.logistics_head_layout, null);
		headView.setFocusable(true);
		headView.setFocusableInTouchMode(true);
		headView.requestFocus();
		// The header is added before setAdapter, which ListView requires on older platform
		// versions. With the header in place, list positions run one ahead of the indexes into
		// datas.
		listview.addHeaderView(headView);
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_number",intent.getStringExtra("order_number"));
		Helper.Post(intent.getStringExtra("url"), params, new OnHandleCallback() {
			
			@Override
			public void onSuccess(String json) {
				System.out.println(json+"-----kuaidi-----");
				try {
					JSONObject object = new JSONObject(json);
					// Every returnCode other than "500" is taken as having data. A missing
					// returnCode throws and is caught below, which shows the empty state as "500"
					// does.
					if (!"500".equals(object.getString("returnCode"))) {
						// The scroll view and the placeholder are alternatives: each branch, and
						// the catch, shows one and hides the other.
						mScrollView.setVisibility(View.VISIBLE);
						mLayout.setVisibility(View.GONE);
						// "data" is read as a string and parsed again as an array. Each entry
						// needs "time" and "context"; one missing field aborts the loop into the
						// catch, which hides the scroll view again.
						JSONArray array = new JSONArray(object.getString("data"));
						System.out.println(array+"--array--");
						List<LogisticsInfo> datas = new ArrayList<LogisticsInfo>();
						
						// Entries are kept in the order the server sends them, so the timeline
						// shows them as received; an empty array leaves only the header.
						for (int i = 0; i < array.length(); i++) {
							LogisticsInfo data = new LogisticsInfo();
							JSONObject oj =  array.getJSONObject(i);
							data.setDateTime(oj.getString("time"));
							data.setInfo(oj.getString("context"));
							datas.add(data);
						}
						
						LogisticsAdapter adapter = new LogisticsAdapter(datas, ExpressdeliveryActivity.this);
						
						listview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else {
						mScrollView.setVisibility(View.GONE);
						mLayout.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mScrollView.setVisibility(View.GONE);
					mLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailure(String json) {
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view given this listener, so every click closes the screen.
		finish();
	}
	
}
