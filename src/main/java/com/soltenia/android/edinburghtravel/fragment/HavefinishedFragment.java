/*
 * Shows the signed-in user's records from a list endpoint in a pull-to-refresh list, and opens a
 * detail screen when a row is tapped. initViews injects the views, registers the refresh listener,
 * binds the adapter to maijiaList and sets the empty-state layout from the list's current size.
 * loadData and each pull-down post the stored user name as "buyer_phone" to one of two HttpUtils
 * endpoints, chosen by the login flag. A successful response replaces maijiaList in place,
 * refreshes the adapter and shows either the list or the empty-state layout.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.BuyerInfoActivity;
import com.soltenia.android.edinburghtravel.adapter.HavefinishAdapter;
import com.soltenia.android.edinburghtravel.bean.ConnectListdatabean;
import com.soltenia.android.edinburghtravel.pulllistview.PullToRefreshLayout;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedList;
import java.util.List;

public class HavefinishedFragment extends LazyFragments implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.orderlistview_id)
	private ListView mListView;
	@ViewInject(R.id.orders_refresh_view)
	private PullToRefreshLayout pullToRefreshLayout;
	@ViewInject(R.id.ordershownull_layout)
	private LinearLayout mLayout;
	private HavefinishAdapter adapter;
	private UserSharedPreferences usp;
	/**
	 * Shared by the adapter, the request callback and onItemClick, so row positions and list
	 * indexes always refer to the same elements.
	 */
	private List<ConnectListdatabean.ConnectListdata> maijiaList = new LinkedList<ConnectListdatabean.ConnectListdata>();

	@Override
	public int getLayout() {
		return R.layout.order_listview_layout;
	}

	@Override
	public void initViews(View view) {
		ViewUtils.inject(this, view);
		usp = new UserSharedPreferences(this.getActivity());
		// Needs pullToRefreshLayout already injected, so it has to follow ViewUtils.inject.
		moreData();
		adapter = new HavefinishAdapter(getActivity(), maijiaList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// An empty list shows mLayout and hides the refresh layout; a non-empty one does the
		// reverse.
		if (maijiaList.size() == 0) {
			mLayout.setVisibility(View.VISIBLE);
			pullToRefreshLayout.setVisibility(View.GONE);
		} else {
			pullToRefreshLayout.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.GONE);
		}
		mListView.setOnItemClickListener(this);
	}

	private void moreData() {
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A flag of exactly "0" selects buyer_takegoods; any other value, null included,
				// selects buyhand_takegoods. loadData makes the same choice.
				if("0".equals(usp.getLoginFalg())){
					initData(HttpUtils.buyer_takegoods);
				}else{
					initData(HttpUtils.buyhand_takegoods);
				}
				
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more fetches nothing; it only ends the gesture with code 0.
				pullToRefreshLayout.refreshFinish(0);
			}
		});
	}

	@Override
	public void loadData() {
		if ("0".equals(usp.getLoginFalg())) {
			initData(HttpUtils.buyer_takegoods);
		} else {
			initData(HttpUtils.buyhand_takegoods);
		}
	}

	private void initData(String url) {
		RequestParams params = new RequestParams();
		// The user name is sent under the key "buyer_phone", which differs from the key the
		// seeding list sends.
		params.addBodyParameter("buyer_phone", usp.getUserName());
		Helper.Post(url,
				params, new OnHandleCallback() {

					@Override
					public void onSuccess(String json) {
						System.out.println(json + "----suc------");
						pullToRefreshLayout.refreshFinish(0);
						ConnectListdatabean bean = Helper.jsonToBean(json,
								ConnectListdatabean.class);
						// Clear-then-add replaces the rows wholesale, so refreshing twice does not
						// show each record twice.
						maijiaList.clear();
						maijiaList.addAll(bean.data);
						adapter.notifyDataSetChanged();
						if (maijiaList.size() == 0) {
							mLayout.setVisibility(View.VISIBLE);
							pullToRefreshLayout.setVisibility(View.GONE);
						} else {
							pullToRefreshLayout.setVisibility(View.VISIBLE);
							mLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(String json) {
						// Code 1 ends the refresh after a failure; the old rows stay and a toast
						// asks the user to retry.
						pullToRefreshLayout.refreshFinish(1);
						Toast.makeText(mListView.getContext(), "加载失败，请重试！", Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), BuyerInfoActivity.class);
		// The tapped position indexes straight into maijiaList, because the adapter was built on
		// that list. For example, tapping the third row sends maijiaList.get(2).buyer_good_id as
		// the "id" extra.
		intent.putExtra("id", maijiaList.get(arg2).buyer_good_id);
		startActivity(intent);

	}
}
