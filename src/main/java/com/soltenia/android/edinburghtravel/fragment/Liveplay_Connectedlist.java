/*
 * Lists live orders for the stored user in a pull-to-refresh container and switches to an
 * empty-state layout when there are none. initViews must run first: it injects the views, creates
 * usp, registers the refresh listener and binds the LiveOrderAlreadybuyAdapter to the list field.
 * loadData and a pull-down both choose one of two URLs from the stored login flag and pass it to
 * initData. initData posts the user name and, on success, refills the list in place before
 * redrawing and toggling visibility.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.LiveOrderAlreadybuyAdapter;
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

/**
 * 直播     已连接
 */
public class Liveplay_Connectedlist extends LazyFragments {
    @ViewInject(R.id.ordershownull_layout)
    private LinearLayout mLayout;
    @ViewInject(R.id.orderlistview_id)
    private ListView mListView;
    /**
     * The container for the list; on an empty result it is hidden along with the list.
     */
    @ViewInject(R.id.orders_refresh_view)
    private PullToRefreshLayout pullToRefreshLayout;

    private UserSharedPreferences usp;

    /**
     * The adapter holds this same object, so rows change only through clear and addAll followed by
     * notifyDataSetChanged.
     */
    private List<DirectorderdataBean.Directorderdata> list = new LinkedList<>();
    private LiveOrderAlreadybuyAdapter adapter;

   

    @Override
    public int getLayout() {
        return R.layout.order_listview_layout;
    }

    @Override
    public void initViews(View contentView) {
        ViewUtils.inject(this, contentView);
        usp = new UserSharedPreferences(getActivity());
        // usp is set on the line above because the refresh callback reads it; the adapter is
        // created before any gesture can fire.
        moreData();
        adapter = new LiveOrderAlreadybuyAdapter(getActivity(), list);
        mListView.setAdapter(adapter);
        // On a new instance the list is empty, so the empty layout shows until the first response
        // arrives.
        if (list.size() == 0) {
            mLayout.setVisibility(View.VISIBLE);
            pullToRefreshLayout.setVisibility(View.GONE);
        } else {
            pullToRefreshLayout.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadData() {
        // A flag of "0" picks the first URL; any other value, including null, picks the second.
        if ("0".equals(usp.getLoginFalg())) {
            initData("http://www.travelapp.example/api/home/index/live_buyeraleradyaccept");
        } else {
            initData("http://www.travelapp.example/api/home/index/live_buyhandaleradyaccept");
        }
    }

    private void initData(final String url) {
        RequestParams params = new RequestParams();
        // The stored user name is sent under the buyphone key.
        params.addBodyParameter("buyphone", usp.getUserName());
        Helper.Post(url, params, new OnHandleCallback() {

            @Override
            public void onSuccess(String result) {
                System.out.println(result + "---zhibo1---");
                // Stops the refresh gesture with code 0 as soon as a response arrives, before the
                // rows are parsed.
                pullToRefreshLayout.refreshFinish(0);
                DirectorderdataBean bean = Helper.jsonToBean(result, DirectorderdataBean.class);
                // Clearing first keeps reloads from piling up: 4 rows shown and 3 returned leaves
                // 3.
                list.clear();
                list.addAll(bean.data);
                adapter.notifyDataSetChanged();

                // Rechecked after every load, so the visible view matches the latest row count.
                if (list.size() == 0) {
                    mLayout.setVisibility(View.VISIBLE);
                    pullToRefreshLayout.setVisibility(View.GONE);
                } else {
                    pullToRefreshLayout.setVisibility(View.VISIBLE);
                    mLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String result) {
                // Failure ends the gesture with code 1; the existing rows stay on screen.
                pullToRefreshLayout.refreshFinish(1);
                Toast.makeText(mListView.getContext(), "加载失败，请重试！", Toast.LENGTH_LONG).show();
            }
        });
    }
    
    //===========下拉刷新
    private void moreData() {
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The same URL choice as in loadData, so a pull-down refreshes the same data.
                if ("0".equals(usp.getLoginFalg())) {
                    initData("http://www.travelapp.example/api/home/index/live_buyeraleradyaccept");
                } else {
                    initData("http://www.travelapp.example/api/home/index/live_buyhandaleradyaccept");
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Pulling up ends immediately with code 0, so this list has no paging.
                pullToRefreshLayout.refreshFinish(0);
            }
        });
    }

}
