/*
 * Shows live-stream search results for a keyword. onCreateView inflates a list layout and injects
 * the annotated views. onActivityCreated stores the preferences wrapper and context in static
 * fields and shows a prompt in place of the list. The static initData posts the stored user name
 * and the keyword; on success it refills the shared list, builds a new adapter and shows the list,
 * falling back to a no-results message when the reply holds no items. initData reads only static
 * state, so it needs usp from onActivityCreated, and onDestroyView nulls the view fields so a late
 * reply returns early.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.LiveplayAdapter;
import com.soltenia.android.edinburghtravel.bean.LivePlayDatabean;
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
 * 搜索直播的内容
 */
public class SearchLiveplayFragment extends Fragment {

    /**
     * Static so the static initData can reach it; set in onActivityCreated and nulled in
     * onDestroyView.
     */
    private static Context context;
    /**
     * Filled by ViewUtils.inject in onCreateView from the view with the matching id; the same
     * holds for the other annotated fields below.
     */
    @ViewInject(R.id.shownull_layout)
    private static LinearLayout shownullLayout;
    @ViewInject(R.id.nulltextviewone)
    private static TextView oneTextView;
    @ViewInject(R.id.nulltextviewtwo)
    private static TextView twoTextView;
    @ViewInject(R.id.listview_id)
    private static ListView mListView;
    /**
     * Replaced on every successful search and nulled in onDestroyView.
     */
    private static LiveplayAdapter adapter;
    /**
     * Set in onActivityCreated and never cleared, so initData can still read the user name after
     * the view is gone.
     */
    private static UserSharedPreferences usp;
    /**
     * One list shared by every instance; each reply clears and refills this same object instead of
     * replacing it.
     */
    private static List<LivePlayDatabean.LivePlayData> list = new LinkedList<LivePlayDatabean.LivePlayData>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listview_layout, container, false);
        // Must run before onActivityCreated touches the injected fields, which stay null until it
        // does.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept in a static field so initData can read the user name without a fragment instance.
        usp = new UserSharedPreferences(getActivity());
        context = getActivity();
        // Start state before any search: list hidden, prompt layout shown with the search hint
        // text.
        mListView.setVisibility(View.GONE);
        shownullLayout.setVisibility(View.VISIBLE);
        oneTextView.setText("搜索内容");
        twoTextView.setText("输入关键字快速查找宝贝!");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 清空静态字段，不留住已销毁的界面（Activity）
        context = null;
        shownullLayout = null;
        oneTextView = null;
        twoTextView = null;
        mListView = null;
        adapter = null;
    }

    /**
     * The request carries the stored user name as "phone" and s as "keyword"; usp must already be
     * set by onActivityCreated.
     */
    public static void initData(String s) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", usp.getUserName());
        params.addBodyParameter("keyword", s);
        Helper.Post(HttpUtils.liveplayinfo, params, new OnHandleCallback() {
            @Override
            public void onSuccess(String resultJson) {
                System.out.println(resultJson+"--liveplay--");
                if (mListView == null) {// 搜索界面已关闭
                    return;
                }
                // Shows the list first; the empty check below reverts this when there are no
                // results.
                mListView.setVisibility(View.VISIBLE);
                shownullLayout.setVisibility(View.GONE);
                LivePlayDatabean bean = Helper.jsonToBean(resultJson, LivePlayDatabean.class);
                // Clear then addAll keeps the same list object that the new adapter wraps.
                list.clear();
                list.addAll(bean.data);
                // A fresh adapter per reply, built with the context stored in onActivityCreated.
                adapter = new LiveplayAdapter(context, list);
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // For example, a reply whose data array is empty gives size 0, so the prompt
                // layout returns with the no-results text.
                if (list.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    shownullLayout.setVisibility(View.VISIBLE);
                    oneTextView.setText("无搜索内容");
                    twoTextView.setText("换个关键词试试吧~");
                }
            }

            // A failed request leaves the current view as it was.
            @Override
            public void onFailure(String resultJson) {
            }
        });
    }
}
