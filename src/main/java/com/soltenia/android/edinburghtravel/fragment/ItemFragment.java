/*
 * Loads one region's live-play list from the server and shows it in a pull-to-refresh list,
 * switching to an empty-state panel when no rows come back. onCreateView inflates and injects the
 * views and reads the region id from the "arg" argument. onActivityCreated then starts the first
 * request, wires the refresh listener and attaches the adapter. Each response refills the single
 * shared list in place, so the adapter built over it shows new rows after notifyDataSetChanged.
 * Tapping a row opens the detail activity with that row's live_id.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.LivePlayInfoActivity;
import com.soltenia.android.edinburghtravel.adapter.LiveplayAdapter;
import com.soltenia.android.edinburghtravel.bean.LivePlayDatabean;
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

/**
 * Shows the live-play list for one region, taken from the "arg" argument. Pull-to-refresh loads
 * it again; load-more only closes the indicator.
 */
public class ItemFragment extends Fragment implements AdapterView.OnItemClickListener{

	@ViewInject(R.id.liveplay_refresh_view)
	private PullToRefreshLayout pullToRefreshLayout;
	@ViewInject(R.id.liveplay_listview)
	private ListView mListView;
	@ViewInject(R.id.shownull_layout)
	private LinearLayout shownullLayout;
	@ViewInject(R.id.nulltextviewone)
	private TextView oneTextView;
	@ViewInject(R.id.nulltextviewtwo)
	private TextView twoTextView;
	private UserSharedPreferences usp;
	private LiveplayAdapter adapter;
	/**
	 * This is the same list object handed to the adapter. It is only cleared and refilled, never
	 * reassigned, so the adapter keeps showing the latest response.
	 */
	private List<LivePlayDatabean.LivePlayData> list=new LinkedList<LivePlayDatabean.LivePlayData>();
	/**
	 * Region id from the "arg" argument, sent as region_type on the first load and on every pull
	 * refresh.
	 */
	String titleid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_item, container, false);
		ViewUtils.inject(this, view);
		Bundle bundle=getArguments();
		// Requires the fragment to be created with an arguments Bundle holding the region id under
		// "arg".
		titleid=bundle.getString("arg");
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before initData, which reads the user name from it for the request.
		usp=new UserSharedPreferences(getActivity());
		initData(titleid);
		loadingMoredata();
		adapter=new LiveplayAdapter(getActivity(), list);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(this);
	}
	private void loadingMoredata() {
		// Pulling down refetches the same region. Pulling up has no paging behind it, so it just
		// closes the indicator.
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
				initData(titleid);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
				pullToRefreshLayout.refreshFinish(0);
			}
		});
	}
	private void initData(String id) {
		RequestParams params=new RequestParams();
		// The phone field carries the stored user name.
		params.addBodyParameter("phone", usp.getUserName());
		params.addBodyParameter("region_type", id);
		System.out.println(id+"-----id------");
		Helper.Post(HttpUtils.liveplayinfo, params, new OnHandleCallback() {
			@Override
			public void onSuccess(String json) {
				System.out.println(json+"--liveplay--");
				// Closes the pull indicator; onFailure passes 1 here instead of 0.
				pullToRefreshLayout.refreshFinish(0);
				// The list is made visible first and hidden again below only if the response is
				// empty.
				pullToRefreshLayout.setVisibility(View.VISIBLE);
				shownullLayout.setVisibility(View.GONE);
				LivePlayDatabean bean=Helper.jsonToBean(json, LivePlayDatabean.class);
				list.clear();
				list.addAll(bean.data);
				adapter.notifyDataSetChanged();
				// An empty result hides the list and fills the placeholder panel's two text views
				// instead.
				if (list.size()==0) {
					pullToRefreshLayout.setVisibility(View.GONE);
					shownullLayout.setVisibility(View.VISIBLE);
					oneTextView.setText("暂无数据");
					twoTextView.setText("点击发布按钮，发表点商品吧！");
				}
			}
			@Override
			public void onFailure(String json) {
				pullToRefreshLayout.refreshFinish(1);
				Toast.makeText(mListView.getContext(), "加载失败，请重试！", Toast.LENGTH_LONG).show();
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		intent.setClass(getActivity(), LivePlayInfoActivity.class);
		// The position indexes straight into list, which matches the rows on screen because the
		// adapter renders this same list.
		intent.putExtra("liveid", list.get(position).live_id);
		startActivity(intent);
	}
}
