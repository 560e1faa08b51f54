/*
 * Lists order records for the signed-in user in a pull-to-refresh list, and swaps in a separate
 * empty-state layout when there are none. initViews injects the views, wires the refresh listener
 * and binds the adapter to the shared list. loadData and every pull-down post the stored user name
 * as "buyphone" to one of two endpoints, chosen by the login flag. On success the callback
 * replaces the list's contents and toggles the two layouts.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.DirectSeedingAdapter;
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

public class DirectSeedingFragment extends LazyFragments {
	@ViewInject(R.id.orderlistview_id)
	private ListView mListView;
	@ViewInject(R.id.orders_refresh_view)
	private PullToRefreshLayout pullToRefreshLayout;
	@ViewInject(R.id.ordershownull_layout)
	private  LinearLayout mLayout;
	private DirectSeedingAdapter adapter;
	private UserSharedPreferences usp;
	/**
	 * The adapter holds this same list instance, so the callbacks change it in place with clear
	 * and addAll rather than assigning a new list.
	 */
	private List<DirectorderdataBean.Directorderdata> list = new LinkedList<DirectorderdataBean.Directorderdata>();
	@Override
	public int getLayout() {
		return R.layout.order_listview_layout;
	}

	@Override
	public void initViews(View view) {
		// Injection must come first: the annotated view fields stay null until it runs, and
		// moreData below already uses pullToRefreshLayout.
		ViewUtils.inject(this, view);
		usp = new UserSharedPreferences(getActivity());
		moreData();
		adapter = new DirectSeedingAdapter(getActivity(), list,"seeding");
		mListView.setAdapter(adapter);
		// Whatever the list holds at this point decides which layout shows; an empty list hides
		// the refresh layout and shows mLayout instead.
		if(list.size()==0){
			mLayout.setVisibility(View.VISIBLE);
			pullToRefreshLayout.setVisibility(View.GONE);
		}else{
			pullToRefreshLayout.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void loadData() {
		// A flag of exactly "0" picks the first endpoint; any other value, null included, picks
		// the second. onRefresh repeats the same choice.
		if("0".equals(usp.getLoginFalg())){
			initData("http://www.travel-api.example/api/home/index/live_buyaleradysend");
		}else{
			initData("http://www.travel-api.example/api/home/index/live_buyhandaleradysend");
		}
	}

	private void initData(String url) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("buyphone", usp.getUserName());
		Helper.Post(url,
				params, new OnHandleCallback() {

					@Override
					public void onSuccess(String json) {
						System.out.println(json+"---已发货---");
						// The refresh gesture is ended with 0 after a response arrives and with 1
						// in onFailure.
						pullToRefreshLayout.refreshFinish(0);
						DirectorderdataBean bean = Helper.jsonToBean(json,
								DirectorderdataBean.class);
						// Clearing before adding makes each refresh a full replacement, so
						// repeated pulls never duplicate rows.
						list.clear();
						list.addAll(bean.data);
						adapter.notifyDataSetChanged();
						if(list.size()==0){
							mLayout.setVisibility(View.VISIBLE);
							pullToRefreshLayout.setVisibility(View.GONE);
						}else{
							pullToRefreshLayout.setVisibility(View.VISIBLE);
							mLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(String json) {
						// On failure the list and both layouts are left as they were, so earlier
						// results stay on screen.
						pullToRefreshLayout.refreshFinish(1);
						Toast.makeText(mListView.getContext(), "加载失败，请重试！", Toast.LENGTH_LONG).show();
					}
				});
	}

	private void moreData() {
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				if("0".equals(usp.getLoginFalg())){
					initData("http://www.travel-api.example/api/home/index/live_buyaleradysend");
				}else{
					initData("http://www.travel-api.example/api/home/index/live_buyhandaleradysend");
				}
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// There is no paging here: a load-more gesture is ended at once and no request is
				// sent.
				pullToRefreshLayout.refreshFinish(0);
			}
		});
	}
}
