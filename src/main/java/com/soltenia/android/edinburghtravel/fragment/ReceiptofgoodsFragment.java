/*
 * Lists the stored user's orders awaiting confirmation of receipt, choosing buyer_sure or
 * buyhand_sure from the stored login flag. initViews injects the views, installs the
 * pull-to-refresh listener, binds the adapter to maijiaList and shows the empty placeholder while
 * there are no rows. loadData creates usp and sends the first request through initData. A pull
 * down calls initData again with the same choice of endpoint. A response refills the shared list
 * and switches between the list and the placeholder. Tapping a row opens BuyerInfoActivity with
 * that row's goods id.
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
import com.soltenia.android.edinburghtravel.adapter.ReceiptofgoodsAdapter;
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

/**卖家我的接单，待确定收货的界面*/
public class ReceiptofgoodsFragment extends LazyFragments implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.orderlistview_id)
	private ListView mListView;
	@ViewInject(R.id.orders_refresh_view)
	private PullToRefreshLayout pullToRefreshLayout;
	@ViewInject(R.id.ordershownull_layout)
	private LinearLayout mLayout;
	private ReceiptofgoodsAdapter adapter;
	/**
	 * Shared with the adapter by reference: responses clear and refill this object so the adapter
	 * sees the change after notifyDataSetChanged.
	 */
	private List<ConnectListdatabean.ConnectListdata> maijiaList = new LinkedList<>();
	private UserSharedPreferences usp;
	@Override
	public int getLayout() {
		return R.layout.order_listview_layout;	
	}
	
	@Override
	public void initViews(View view) {
		ViewUtils.inject(this, view);
		// Registers the listener before any data, so refresh requests go through initData from the
		// start.
		moreData();
		adapter = new ReceiptofgoodsAdapter(getActivity(), maijiaList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The list is empty on first build, so the placeholder is shown until a response with rows
		// arrives.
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
		// Only "0" selects buyer_sure. Any other stored value, including null, selects
		// buyhand_sure.
		if("0".equals(usp.getLoginFalg())){
			initData(HttpUtils.buyer_sure);
		}else{
			initData(HttpUtils.buyhand_sure);
		}
	}
	@SuppressWarnings("unchecked")
	private void initData(String url) {
		RequestParams params = new RequestParams();
		// The stored user name (the phone number) is sent as "buyer_phone" for both endpoints.
		params.addBodyParameter("buyer_phone", usp.getUserName());
		System.out.println(usp.getUserName()+"---phone---");
		Helper.Post(url, params, new OnHandleCallback() {
			
			@Override
			public void onSuccess(String json) {
				System.out.println(json+"---json---");
				// Closes the indicator with code 0 before the rows are replaced; onFailure passes
				// 1 and shows a retry toast.
				pullToRefreshLayout.refreshFinish(0);
				ConnectListdatabean maijiabean = Helper.jsonToBean(json, ConnectListdatabean.class);
				// Clear then addAll, so each response replaces the rows rather than appending.
				maijiaList.clear();
				maijiaList.addAll(maijiabean.data);
				adapter.notifyDataSetChanged();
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
		intent.setClass(getActivity(), BuyerInfoActivity.class);
		// The row at the tapped position supplies buyer_good_id, sent under the key "id".
		intent.putExtra("id",maijiaList.get(arg2).buyer_good_id);
		startActivity(intent);
	}


	
	/**
	 * 加载与刷新监听回调
	 */
	private void moreData() {
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				{
					// Uses usp, set in loadData, so a pull before loadData has run would have no
					// preferences to read.
					if("0".equals(usp.getLoginFalg())){
						initData(HttpUtils.buyer_sure);
					}else{
						initData(HttpUtils.buyhand_sure);
					}
					// The indicator is closed when the response arrives (in initData's callback).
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
