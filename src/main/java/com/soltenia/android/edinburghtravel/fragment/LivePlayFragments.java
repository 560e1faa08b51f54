/*
 * Shows the live-play goods list under a title bar with three filter tabs and a search button, and
 * narrows the list through a drop-down popup by region, goods type or sort order. Every query goes
 * through initData(region, goodType, desc), which posts those three values plus the user name and
 * replaces the shared list the adapter displays. Unused filters are sent as empty strings, and
 * each request carries at most one filter, so picking a new one drops the others.
 * onActivityCreated loads the unfiltered list, wires pull-to-refresh and attaches the adapter. Tab
 * clicks construct a PopupWindows whose flag selects its mode, and the search button opens the
 * search activity.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.LivePlayInfoActivity;
import com.soltenia.android.edinburghtravel.activity.SearchFragmentActivity;
import com.soltenia.android.edinburghtravel.adapter.CityDataAdapter;
import com.soltenia.android.edinburghtravel.adapter.GoodsTypeAdapter;
import com.soltenia.android.edinburghtravel.adapter.LiveplayAdapter;
import com.soltenia.android.edinburghtravel.adapter.SevencontinentsAdapter;
import com.soltenia.android.edinburghtravel.bean.GoodTypeBean;
import com.soltenia.android.edinburghtravel.bean.LivePlayDatabean;
import com.soltenia.android.edinburghtravel.bean.SevencontinentsBean;
import com.soltenia.android.edinburghtravel.pulllistview.PullToRefreshLayout;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LivePlayFragments extends Fragment implements AdapterView.OnItemClickListener ,View.OnClickListener{

	@ViewInject(R.id.livetextview_one)
	private TextView liveoneTextView;
	@ViewInject(R.id.livetextview_two)
	private TextView livetwoTextView;
	@ViewInject(R.id.livetextview_three)
	private TextView livethreeTextView;
	@ViewInject(R.id.typelinearlayout)
	private LinearLayout mLayoutTitle;
	@ViewInject(R.id.titlebar_textview)
	private TextView mTextView;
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
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	private UserSharedPreferences usp;
	private LiveplayAdapter adapter;
	/**
	 * This is the single list shared with the adapter. Every initData success clears and refills
	 * it in place, so positions in onItemClick match the rows shown.
	 */
	private List<LivePlayDatabean.LivePlayData> list=new LinkedList<LivePlayDatabean.LivePlayData>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_item, container, false);
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		usp=new UserSharedPreferences(getActivity());
		initView();
		// The first load sends all three filters empty.
		initData("", "", "");
		loadingMoredata();
		adapter=new LiveplayAdapter(getActivity(), list);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void initView() {
		// The back button is hidden, and the right title button is reused as the search entry.
		leftButton.setVisibility(View.INVISIBLE);
		rightButton.setImageResource(R.drawable.iconfontsousuo3);
		mTextView.setText("商品直播");
		mListView.setOnItemClickListener(this);
		liveoneTextView.setOnClickListener(this);
		livetwoTextView.setOnClickListener(this);
		livethreeTextView.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}
	
	private void initData(String id,String good_type,String desc) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("phone", usp.getUserName());
		params.addBodyParameter("region_type", id);
		params.addBodyParameter("good_type", good_type);
		params.addBodyParameter("desc", desc);
		System.out.println(good_type+"----"+id+"--desc---"+desc);
		Helper.Post(HttpUtils.liveplayinfo, params, new OnHandleCallback() {
			@Override
			public void onSuccess(String json) {
				System.out.println(json+"--liveplay--");
				pullToRefreshLayout.refreshFinish(0);
				pullToRefreshLayout.setVisibility(View.VISIBLE);
				shownullLayout.setVisibility(View.GONE);
				LivePlayDatabean bean=Helper.jsonToBean(json, LivePlayDatabean.class);
				list.clear();
				list.addAll(bean.data);
				adapter.notifyDataSetChanged();
				// An empty result swaps in the placeholder and clears the second text view so it
				// shows no leftover text.
				if (list.size()==0) {
					pullToRefreshLayout.setVisibility(View.GONE);
					shownullLayout.setVisibility(View.VISIBLE);
					oneTextView.setText("暂无直播商品");
					twoTextView.setText("");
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
		intent.putExtra("liveid", list.get(position).live_id);
		startActivity(intent);
	}
	private void loadingMoredata() {
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
				// A refresh always reloads without filters, even if a region, type or sort was
				// chosen before.
				initData("", "", "");
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
				pullToRefreshLayout.refreshFinish(0);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// The flag passed to PopupWindows sets its mode: tab three passes "000" for sorting, tab
		// one passes "111" for regions, and tab two passes "222", which falls into the goods-type
		// branch. The popup shows itself from its constructor, so nothing further is needed here.
		switch (v.getId()) {
		case R.id.livetextview_three:
			new PopupWindows(getActivity(), rightButton, "000");
			break;
		case R.id.livetextview_one:
			new PopupWindows(getActivity(), rightButton, "111");
			break;
		case R.id.livetextview_two:
			new PopupWindows(getActivity(), rightButton, "222");
			break;
		case R.id.titlebar_right_imagebutton:
			startActivity(new Intent(getActivity(),SearchFragmentActivity.class));
			break;
		default:
			break;
		}
	}
	/**
	 * A full-screen drop-down that lets the user pick a filter and then calls the fragment's
	 * initData with it. In region mode it shows a continent column and a city column. In the other
	 * modes it shows a single list of sort options or goods types.
	 */
	public class PopupWindows extends PopupWindow implements View.OnClickListener
	{
		private ListView typeListView;
		private ListView mLeftListView;
		private ListView mRightListView;
		/**
		 * Inside this class, adapter means this continents adapter, not the fragment's list
		 * adapter.
		 */
		private SevencontinentsAdapter adapter;
		private List<SevencontinentsBean.Sevencontinents> leftlist=new LinkedList<SevencontinentsBean.Sevencontinents>();
		private List<GoodTypeBean.GoodType> goodTypes=new LinkedList<GoodTypeBean.GoodType>();
		private Button dissButton;
		private CityDataAdapter cityDataAdapter;
		/**
		 * Cities of the currently selected continent. These are the rows of the right-hand column.
		 */
		private List<SevencontinentsBean.Sevencontinents.CityData> cityDatas=new LinkedList<SevencontinentsBean.Sevencontinents.CityData>();
		private LinearLayout mLayout;
		private GoodsTypeAdapter goodsAdapter;
		// falg: "111" region filter, "000" sort order, otherwise goods type
		public PopupWindows(Context mContext, View parent,String falg)
		{
			View view = View.inflate(mContext, R.layout.shaixuanlayout_dialog, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// With a background set plus the focusable and outside-touchable flags, a touch
			// outside the window or the back key dismisses it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// The popup is anchored under the type tab bar; the parent argument is not used for
			// placement.
			showAsDropDown(mLayoutTitle);

			update();

			mLayout=(LinearLayout) view.findViewById(R.id.shaixuan_address);
			typeListView = (ListView) view.findViewById(R.id.shoptype_listview_dialog);
			mLeftListView=(ListView) view.findViewById(R.id.leftlistview_dialog);
			mRightListView=(ListView) view.findViewById(R.id.rightlistview_dialog);
			dissButton = (Button) view.findViewById(R.id.shaixuandissmissButton);
			
			// Region mode shows the two-column layout and fetches continents with their cities.
			if ("111".equals(falg)) {
				mLayout.setVisibility(View.VISIBLE);
				typeListView.setVisibility(View.GONE);
				RequestParams params=new RequestParams();
				Helper.Post(HttpUtils.continentandcity, params, new OnHandleCallback() {
					@Override
					public void onSuccess(String json) {
						System.out.println(json+"------json------");
						SevencontinentsBean bean=Helper.jsonToBean(json, SevencontinentsBean.class);
						leftlist.clear();
						leftlist.addAll(bean.data);
						adapter.notifyDataSetChanged();
						cityDatas.clear();
						// The city column defaults to the first continent's cities. The emptiness
						// check keeps get(0) from failing when no continents come back.
						if (!leftlist.isEmpty()) {
							cityDatas.addAll(leftlist.get(0).shi);
						}
						cityDataAdapter.notifyDataSetChanged();
					}
					@Override
					public void onFailure(String json) {
					}
				});
			}else if ("000".equals(falg)) {
				mLayout.setVisibility(View.GONE);
				typeListView.setVisibility(View.VISIBLE);
				List<Map<String,String>> sortRows = new ArrayList<Map<String,String>>();
				
				// Sort labels are built locally with no request. A tapped row's position + 1
				// becomes desc, so the first row sends "1" and the fourth sends "4".
				String[] arrayString=new String[]{"默认排序","发布排序","收藏最多","评论最多"};
				for (int i = 0; i < arrayString.length; i++) {
					Map<String, String> map=new HashMap<String, String>();
					map.put("content", arrayString[i]);
					sortRows.add(map);
				}
				// Each row map holds its label under "content", which SimpleAdapter binds to the
				// row's text view.
				SimpleAdapter adapter=new SimpleAdapter(getActivity(), sortRows, R.layout.rightlistview_courtname, new String[]{"content"}, new int[]{R.id.right_listview_courtnametv});
				typeListView.setAdapter(adapter);
			}else {
				// Goods-type mode fetches the type list and shows it in the single list.
				mLayout.setVisibility(View.GONE);
				typeListView.setVisibility(View.VISIBLE);
				RequestParams param=new RequestParams();
				Helper.Post(HttpUtils.shopTypeString, param, new OnHandleCallback() {
					@Override
					public void onSuccess(String json) {
						System.out.println(json+"---type---");
						GoodTypeBean bean=Helper.jsonToBean(json, GoodTypeBean.class);
						goodTypes.clear();
						goodTypes.addAll(bean.data);
						// goodsAdapter exists only after this response arrives, and the type-list
						// click handler in this mode relies on it.
						goodsAdapter=new GoodsTypeAdapter(mContext, goodTypes);
						typeListView.setAdapter(goodsAdapter);
						goodsAdapter.notifyDataSetChanged();
					}
					@Override
					public void onFailure(String json) {
					}
				});
			}
				
			// Both region columns get adapters in every mode, even when their layout is hidden.
			adapter=new SevencontinentsAdapter(mContext, leftlist);
			mLeftListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			cityDataAdapter=new CityDataAdapter(mContext, cityDatas);
			mRightListView.setAdapter(cityDataAdapter);
			cityDataAdapter.notifyDataSetChanged();
			
			mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
					cityDatas.clear();
					// The right column switches to the tapped continent's cities. The continent
					// row is marked selected and the column redrawn through
					// notifyDataSetInvalidated.
					cityDatas.addAll(leftlist.get(position).shi);
					cityDataAdapter.notifyDataSetChanged();		
					adapter.setSelectedPosition(position); 
					adapter.notifyDataSetInvalidated();
				}
			});
			mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
					cityDataAdapter.setSelectedPosition(position);
					cityDataAdapter.notifyDataSetInvalidated();
					// A city pick reloads the list with the city's id as region_type and no other
					// filter, then closes the popup.
					initData(cityDatas.get(position).id, "", "");
					dismiss();
				}
			});
			typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The same type list serves both modes, so the flag decides whether the tap is
					// a sort choice or a goods type.
					if ("000".equals(falg)) {
						initData("", "", position+1+"");
					}else {
						goodsAdapter.setSelectedPosition(position); 
						goodsAdapter.notifyDataSetInvalidated();
						// The goods-type id is sent as good_type, and the tapped row is
						// highlighted before the popup closes.
						initData("", goodTypes.get(position).id, "");
					}
					dismiss();
				}
			});
			// The dismiss button closes the popup through onClick without changing the list.
			dissButton.setOnClickListener(this);
		}
		@Override
		public void onClick(View v)
		{
			dismiss();
		}
	}
}
