/*
 * Fetches the current user's completed orders and shows them in a pull-to-refresh list, or an
 * empty-state layout when there are none. getLayout, initViews and loadData are the LazyFragments
 * overrides. initViews injects the views, creates usp, wires refresh and builds the adapter.
 * loadData issues the request and reads usp, so it only works after initViews. The stored login
 * flag picks the endpoint: "0" selects the live_buycomplete path, and any other value, including
 * null, selects the live_buyhandcomplete path. Each success clears and refills the one list the
 * adapter was built on.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.LiveHavefinisAdapter;
import com.soltenia.android.edinburghtravel.bean.DirectorderdataBean;
import com.soltenia.android.edinburghtravel.pulllistview.PullToRefreshLayout;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedList;
import java.util.List;

public class LiveHavefinisFragment extends LazyFragments {

	@ViewInject(R.id.ordershownull_layout)
	private LinearLayout mLayout;
	@ViewInject(R.id.orderlistview_id)
	private ListView mListView;
	@ViewInject(R.id.orders_refresh_view)
	private PullToRefreshLayout pullToRefreshLayout;
	private UserSharedPreferences usp;
	private LiveHavefinisAdapter adapter;
	/**
	 * This is the single list shared with the adapter. It is refilled in place so the adapter
	 * stays in sync.
	 */
	private List<DirectorderdataBean.Directorderdata> list=new LinkedList<DirectorderdataBean.Directorderdata>();
	
	
	@Override
	public int getLayout() {
		return R.layout.order_listview_layout;
	}

	@Override
	public void initViews(View view) {
		ViewUtils.inject(this, view);
		usp=new UserSharedPreferences(getActivity());
		moreData();
		adapter=new LiveHavefinisAdapter(getActivity(), list);
		mListView.setAdapter(adapter);
		// The list is filled only by initData's callback, so unless a response has already
		// arrived, this shows the empty layout.
		if (list.size()==0) {
			mLayout.setVisibility(View.VISIBLE);
			pullToRefreshLayout.setVisibility(View.GONE);
		}else {
			pullToRefreshLayout.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void loadData() {
		// Calling equals on the literal avoids a null check; a null flag falls through to the
		// second endpoint.
		if ("0".equals(usp.getLoginFalg())) {
			initData("https://www.travelshop.example/api/home/index/live_buycomplete");
		}else {
			initData("https://www.travelshop.example/api/home/index/live_buyhandcomplete");
		}
	}
	private void initData(String url) {
		RequestParams params=new RequestParams();
		// The buyphone field carries the stored user name.
		params.addBodyParameter("buyphone", usp.getUserName());
		Helper.Post(url, params, new OnHandleCallback() {
			@Override
			public void onSuccess(String json) {
				System.out.println(json+"---订单完成---");
				pullToRefreshLayout.refreshFinish(0);
				DirectorderdataBean bean=Helper.jsonToBean(json, DirectorderdataBean.class);
				list.clear();
				list.addAll(bean.data);
				adapter.notifyDataSetChanged();
				// This repeats the visibility switch from initViews so that the first display and
				// every reload agree.
				if (list.size()==0) {
					mLayout.setVisibility(View.VISIBLE);
					pullToRefreshLayout.setVisibility(View.GONE);
				}else {
					pullToRefreshLayout.setVisibility(View.VISIBLE);
					mLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(String json) {
				pullToRefreshLayout.refreshFinish(1);
				Toast.makeText(mListView.getContext(), "加载失败，请重试！", Toast.LENGTH_LONG).show();
			}
		});
	}
	private void moreData() {
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
				if ("0".equals(usp.getLoginFalg())) {
					initData("https://www.travelshop.example/api/home/index/live_buycomplete");
				}else {
					initData("https://www.travelshop.example/api/home/index/live_buyhandcomplete");
				}
				// The indicator is closed when the response arrives (in initData's callback).
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
				// There is no paging, so pulling up only closes the indicator.
				pullToRefreshLayout.refreshFinish(0);
			}
		});
	}
}
