/*
 * Lazily loaded order list whose rows come from buyer_already or buyhand_already, chosen by the
 * stored login flag. The stored user name is sent as buyer_phone. The response is parsed into
 * ConnectListdatabean, and its data replaces the shared list shown by ConnectedlistAdapter. The
 * placeholder layout is swapped with the pull-to-refresh view according to whether any rows came
 * back. initViews builds the adapter and views that the response callback later uses. loadData
 * creates usp, which the refresh handler reads. A row tap hands the row's buyer_good_id to
 * BuyerInfoActivity.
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
import com.soltenia.android.edinburghtravel.adapter.ConnectedlistAdapter;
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

public class ConnectedlistFragment extends LazyFragments implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.orderlistview_id)
    private ListView mListView;
    @ViewInject(R.id.ordershownull_layout)
    private LinearLayout mLayout;
    @ViewInject(R.id.orders_refresh_view)
    private PullToRefreshLayout pullToRefreshLayout;

    private ConnectedlistAdapter adapter;
    private UserSharedPreferences usp;
    /**
     * The adapter is built on this exact list, so updates go through clear and addAll on it.
     */
    private List<ConnectListdatabean.ConnectListdata> maijiaList = new LinkedList<ConnectListdatabean.ConnectListdata>();

    @Override
    public int getLayout() {
        return R.layout.order_listview_layout;
    }

    @Override
    public void initViews(View view) {
        ViewUtils.inject(this, view);
        // Refresh handlers are attached before the adapter exists; they only act later, when the
        // user pulls.
        moreData();
        adapter = new ConnectedlistAdapter(getActivity(), maijiaList);
        mListView.setAdapter(adapter);
        // Signals the adapter right after attaching it; the list is still empty at this point on
        // first creation.
        adapter.notifyDataSetChanged();
        // With no rows yet, the empty placeholder is shown and the refresh view hidden until data
        // arrives.
        if (maijiaList.size() == 0) {
            mLayout.setVisibility(View.VISIBLE);
            pullToRefreshLayout.setVisibility(View.GONE);
        } else {
            pullToRefreshLayout.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.GONE);
        }
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void loadData() {
        usp = new UserSharedPreferences(getActivity());
        // A flag equal to "0" chooses buyer_already. Anything else, null included, chooses
        // buyhand_already.
        if ("0".equals(usp.getLoginFalg())) {
            initData(HttpUtils.buyer_already);
        } else {
            initData(HttpUtils.buyhand_already);
        }
    }

    private void initData(String Url) {
        RequestParams params = new RequestParams();
        // The request body carries only buyer_phone, filled from the user name saved in
        // UserSharedPreferences.
        params.addBodyParameter("buyer_phone", usp.getUserName());
        Helper.Post(Url, params, new OnHandleCallback() {
            @Override
            public void onSuccess(String json) {

                System.out.println(json + "---json--22-");
                // Status 0 marks a successful finish; the failure path uses 1.
                pullToRefreshLayout.refreshFinish(0);
                ConnectListdatabean bean = Helper.jsonToBean(json, ConnectListdatabean.class);
                // Replacing rather than appending keeps repeated refreshes from duplicating rows.
                // For example, 2 old rows and 2 new rows leave 2. bean.data must not be null, or
                // addAll throws NullPointerException.
                maijiaList.clear();
                maijiaList.addAll(bean.data);
                adapter.notifyDataSetChanged();
                // Chooses which of the two views shows, based on the new row count.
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
                // Closes the refresh with status 1 and keeps the previous rows on screen.
                pullToRefreshLayout.refreshFinish(1);
                Toast.makeText(mListView.getContext(), "加载失败，请重试！", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent();
		intent.setClass(getActivity(), BuyerInfoActivity.class);
		// Indexes maijiaList by position, so the adapter must list rows in the list's order.
		intent.putExtra("id", maijiaList.get(position).buyer_good_id);
		startActivity(intent);
    }

    private void moreData() {
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

                // Load-more makes no request and finishes immediately.
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

                // Re-reads the login flag on each pull, so a flag changed since loadData takes
                // effect here.
                if ("0".equals(usp.getLoginFalg())) {
                    initData(HttpUtils.buyer_already);
                } else {
                    initData(HttpUtils.buyhand_already);
                }

            }
        });
    }

}
