/*
 * Shows a list of live orders for the user kept in UserSharedPreferences, switching between an
 * empty-state layout and the list view. initViews injects the views, creates the preferences
 * helper and binds the adapter to the list field. loadData then picks one of two URLs by the
 * stored login flag and hands it to initData. initData posts the user name and, on success,
 * refills the same list object the adapter holds before redrawing.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.LivependingordersAdapter;
import com.soltenia.android.edinburghtravel.bean.DirectorderdataBean;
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
 * 直播    待确认
 */
public class LivependingordersFragment extends LazyFragments {
    /**
     * Shown in place of the list view whenever list has no rows.
     */
    @ViewInject(R.id.shownull_layout)
    private LinearLayout mLayout;
    @ViewInject(R.id.listview_id)
    private ListView mListView;

    /**
     * Shared with the adapter by reference; it is refilled in place and never reassigned, so the
     * adapter always reads the current rows.
     */
    private List<DirectorderdataBean.Directorderdata> list = new LinkedList<>();

    private LivependingordersAdapter adapter;
    private UserSharedPreferences usp;

    @Override
    public int getLayout() {
        return R.layout.listview_layout;
    }

    @Override
    public void initViews(View contentView) {
        ViewUtils.inject(this, contentView);
        // usp must exist before loadData runs, because loadData and initData both read it.
        usp = new UserSharedPreferences(getActivity());
        adapter = new LivependingordersAdapter(getActivity(), list);
        mListView.setAdapter(adapter);
        // A new instance starts with an empty list, so the empty layout shows until the first
        // response fills it.
        if (list.size() == 0) {
            mLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadData() {
        // A flag of "0" selects the URL from HttpUtils; any other value, including null, selects
        // the fixed URL below.
        if ("0".equals(usp.getLoginFalg())) {
            initData(HttpUtils.live_buyerwait);
        } else {
            initData("http://www.travelapp.example/api/home/index/live_buyhandwait");
        }
    }

    private void initData(String url) {
        RequestParams params = new RequestParams();
        // The server receives the stored user name under the buyphone key.
        params.addBodyParameter("buyphone", usp.getUserName());
        Helper.Post(url, params, new OnHandleCallback() {

            @Override
            public void onSuccess(String result) {
                System.out.println(result + "---zhibo1---");
                DirectorderdataBean bean = Helper.jsonToBean(result, DirectorderdataBean.class);
                // Clearing before adding replaces rows rather than appending them: with 3 rows
                // shown and 2 returned, the list ends with 2.
                list.clear();
                list.addAll(bean.data);
                adapter.notifyDataSetChanged();

                // The same empty check as in initViews, run again now that the row count is known.
                if (list.size() == 0) {
                    mLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String result) {
                // On failure the current rows and visibility stay as they were; only a toast is
                // shown.
                Toast.makeText(mListView.getContext(), "加载失败，请重试！", Toast.LENGTH_LONG).show();
            }
        });
    }

}
