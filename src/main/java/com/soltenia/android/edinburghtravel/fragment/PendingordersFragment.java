/*
 * Lists the stored user's orders that are waiting to be accepted, choosing the endpoint from the
 * stored login flag. initViews injects the views, installs the pull-to-refresh listener, binds the
 * adapter to maijiaList and shows the empty placeholder while the list has no rows. loadData
 * creates usp and sends the first request. waitaccept posts the phone number, refills the list in
 * place and switches between the list and the placeholder; pulling down repeats the same choice of
 * endpoint. The callbacks use the adapter from initViews and the refresh listener reads usp from
 * loadData, so both must have run before those paths fire.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.MyneedOrderinfoActivity;
import com.soltenia.android.edinburghtravel.adapter.PendingordersAdapter;
import com.soltenia.android.edinburghtravel.bean.PendingOrdermaijiabean;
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

/**待接单的Fragment*/
public class PendingordersFragment extends LazyFragments implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.orderlistview_id)
	private ListView mListView;
	@ViewInject(R.id.orders_refresh_view)
	private PullToRefreshLayout pullToRefreshLayout;
	@ViewInject(R.id.ordershownull_layout)
	private LinearLayout mLayout;
	private PendingordersAdapter adapter;
	/**
	 * The adapter holds this same list object. Responses clear and refill it rather than replacing
	 * the reference, so notifyDataSetChanged shows the new rows.
	 */
	private List<PendingOrdermaijiabean.PendingOrdermaijia> maijiaList = new LinkedList<>();
	private UserSharedPreferences usp;
	@Override
	public int getLayout() {
		return R.layout.order_listview_layout;	}
	
	@Override
	public void initViews(View view) {
		ViewUtils.inject(this, view);
		// The listener is installed before any data arrives, so a pull at any time goes through
		// waitaccept.
		moreData();
		adapter = new PendingordersAdapter(getActivity(), maijiaList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// On first build the list is empty and the placeholder shows. If the view is rebuilt on
		// the same instance, the field still holds earlier rows and the list shows right away.
		if(maijiaList.size()==0){
			mLayout.setVisibility(View.VISIBLE);
			pullToRefreshLayout.setVisibility(View.GONE);
		}else{
			pullToRefreshLayout.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.GONE);
		}
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void loadData() {
		usp = new UserSharedPreferences(getActivity());
		// "0" selects the waitaccept endpoint. Any other stored value, including null, selects
		// buyhand_wait.
		if("0".equals(usp.getLoginFalg())){//买手与游客区分，进去不同的界面
			waitaccept(HttpUtils.waitaccept);
		}else{
			waitaccept(HttpUtils.buyhand_wait);
		}
	}
	
	/**
	 * 待接单的类型的数据，买手与游客共用界面
	 */
	@SuppressWarnings("unchecked")
	private void waitaccept(String Url) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("buyer_phone", usp.getUserName());
		Helper.Post(Url, params, new OnHandleCallback() {
			
			@Override
			public void onSuccess(String json) {
				System.out.println(json+"---json---");
				// Closes the refresh indicator with code 0 on success; onFailure passes 1.
				pullToRefreshLayout.refreshFinish(0);
				PendingOrdermaijiabean jiabean = Helper.jsonToBean(json, PendingOrdermaijiabean.class);
				// Clearing before addAll makes each response replace the rows instead of appending
				// to them.
				maijiaList.clear();
				maijiaList.addAll(jiabean.data);
				adapter.notifyDataSetChanged();
				// The pull layout wraps the list, so hiding it also hides the list while the
				// placeholder is shown.
				if(maijiaList.size()==0){
					mLayout.setVisibility(View.VISIBLE);
					pullToRefreshLayout.setVisibility(View.GONE);
				}else{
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
	
	/**
	 * ListView的点击事件回调
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MyneedOrderinfoActivity.class);
		// A row without an order number shows a toast and opens nothing; otherwise the number goes
		// to the detail screen under "ordernuma".
		if(maijiaList.get(arg2).order_number==null){
			Toast.makeText(getActivity(), "暂无买手接单", Toast.LENGTH_LONG).show();
		}else{
			intent.putExtra("ordernuma", maijiaList.get(arg2).order_number);
			System.out.println(maijiaList.get(arg2).order_number+"----maijiaList.get(arg2).order_number-----");
			startActivity(intent);
		}
	}
	
	/**
	 * 加载与刷新监听回调
	 */
	private void moreData() {
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				// The indicator is closed when the response arrives (in waitaccept's callback).
				if("0".equals(usp.getLoginFalg())){
					waitaccept(HttpUtils.waitaccept);
				}else{
					waitaccept(HttpUtils.buyhand_wait);
				}
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {			
				// 加载操作
				
				pullToRefreshLayout.refreshFinish(0);
			}
		});
	}
}
