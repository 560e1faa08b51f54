/*
 * Shows keyword search results for goods. The views, list, adapter, context and preferences are
 * static so that the static initData, called with a keyword, can reach the fragment's screen.
 * onActivityCreated fills usp and context and shows the prompt placeholder. initData posts one
 * page of results and, on success, refills the static list, binds a new HomeAdapter and shows
 * either the results or a no-results message. onDestroyView nulls the static view references, so a
 * response that arrives later returns without touching the views.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.soltenia.android.edinburghtravel.activity.BuyerInfoActivity;
import com.soltenia.android.edinburghtravel.adapter.HomeAdapter;
import com.soltenia.android.edinburghtravel.bean.HomedataBean;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedList;
import java.util.List;

/**搜索的Fragment*/
public class SearchHomeFragment extends Fragment implements AdapterView.OnItemClickListener{
	/**
	 * These fields are static because initData is static and reaches the views through them. They
	 * point at whichever instance last ran onActivityCreated, until its view is destroyed.
	 */
	@ViewInject(R.id.listview_id)
	private static ListView mListView;
	/**
	 * Not cleared in onDestroyView, so results survive while the views are gone; onItemClick
	 * indexes into it by position.
	 */
	private static List<HomedataBean.Homedata> list = new LinkedList<>();
	private static HomeAdapter adapter;
	private static Context context;
	@ViewInject(R.id.shownull_layout)
	private static LinearLayout shownullLayout;
	@ViewInject(R.id.nulltextviewone)
	private static TextView oneTextView;
	@ViewInject(R.id.nulltextviewtwo)
	private static TextView twoTextView;
	/**
	 * Also left set by onDestroyView. initData dereferences it, so initData can only be called
	 * after onActivityCreated has run at least once.
	 */
	private static UserSharedPreferences usp;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_layout, container ,false);
		ViewUtils.inject(this, view);
		return view;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		usp = new UserSharedPreferences(getActivity());
		context = getActivity();
		mListView.setOnItemClickListener(this);
		// Before any search, the list is hidden and the placeholder shows the search prompt.
		mListView.setVisibility(View.GONE);
		shownullLayout.setVisibility(View.VISIBLE);
		oneTextView.setText("搜索内容");
		twoTextView.setText("输入关键字快速查找宝贝!");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 清空静态字段，不留住已销毁的界面（Activity）
		mListView = null;
		adapter = null;
		context = null;
		shownullLayout = null;
		oneTextView = null;
		twoTextView = null;
	}
	/**
	 * 网络请求数据并装载
	 */
	@SuppressWarnings("unchecked")
	public static void initData(String keyword) {
		RequestParams params = new RequestParams();
		// Asks for page "1" with "length" 5, so a search returns at most what the server sends for
		// that first page; no further pages are requested.
		params.addBodyParameter("p", "1");
		params.addBodyParameter("length", "5");
		params.addBodyParameter("phone", usp.getUserName());
		// Type and region filters are sent empty, so only the keyword narrows the search.
		params.addBodyParameter("buyer_good_type", "");
		params.addBodyParameter("buyer_goods_region", "");
		params.addBodyParameter("keyword", keyword);
		Helper.Post(HttpUtils.homedataString, params, new OnHandleCallback() {
			
			@Override
			public void onSuccess(String json) {
				// mListView is null after onDestroyView, and the other views are nulled with it,
				// so returning here avoids touching destroyed views.
				if (mListView == null) {// 搜索界面已关闭
					return;
				}
				mListView.setVisibility(View.VISIBLE);
				shownullLayout.setVisibility(View.GONE);
				HomedataBean homedatajson = Helper.jsonToBean(json, HomedataBean.class);
					list.clear();
					list.addAll(homedatajson.data);
					// A new adapter is bound for each response, wrapping the same static list and
					// the stored context.
					adapter = new HomeAdapter(context, list);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// An empty result swaps the list back out and rewrites the placeholder text as
					// "no results".
					if(list.size()==0){
						mListView.setVisibility(View.GONE);
						shownullLayout.setVisibility(View.VISIBLE);
						oneTextView.setText("无搜索内容");
						twoTextView.setText("换个关键词试试吧~");
					}
			}
			
			@Override
			public void onFailure(String json) {
				// context is nulled in onDestroyView, so a failure after the screen closes shows
				// no toast.
				if (context != null) {// 搜索界面已关闭时不提示
					Toast.makeText(context, "搜索失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * listview点击事件监听
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), BuyerInfoActivity.class);
		// The tapped position picks the goods id from the static list, which is sent under "id".
		intent.putExtra("id", list.get(arg2).buyer_good_id);
		startActivity(intent);
	}
}
