/*
 * Shows a paged grid of demand entries fetched from the server and lets the user narrow them with
 * three popup filters: region, goods type and sort order. The chosen filters live in the activity
 * fields leftString, rightString and desc, and every later refresh or load-more passes them back
 * to initData, so a filter stays in force while paging. Each popup choice, and each
 * pull-to-refresh, resends page 1 with the "999" flag, which clears the shared list before the new
 * rows are added. Load-more raises pager and appends with "666". Tapping a grid cell opens
 * BuyerInfoActivity with that entry's buyer_good_id.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.CityDataAdapter;
import com.soltenia.android.edinburghtravel.adapter.GoodsTypeAdapter;
import com.soltenia.android.edinburghtravel.adapter.HomeGridViewAdapter;
import com.soltenia.android.edinburghtravel.adapter.SevencontinentsAdapter;
import com.soltenia.android.edinburghtravel.bean.GoodTypeBean;
import com.soltenia.android.edinburghtravel.bean.HomedataBean;
import com.soltenia.android.edinburghtravel.bean.SevencontinentsBean;
import com.soltenia.android.edinburghtravel.pulllistview.PullToRefreshLayout;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 进入大厅
 */
public class IntothehallAvtivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.into_refresh_view)
	private PullToRefreshLayout pullToRefreshLayout;
	@ViewInject(R.id.intotextview_one)
	private TextView oneTextView;
	@ViewInject(R.id.intotextview_two)
	private TextView twoTextView;
	@ViewInject(R.id.intotextview_three)
	private TextView threeTextView;
	@ViewInject(R.id.typelinearlayout)
	private LinearLayout mLayoutTitle;
	@ViewInject(R.id.into_gridview)
	private GridView mGridView;
	@ViewInject(R.id.intoshownull_layout)
	private LinearLayout mLayout;
	
	/**
	 * Shared by the grid adapter and every request callback. It is only cleared and refilled in
	 * place, so the adapter built in onCreate keeps reading the same list object.
	 */
	private List<HomedataBean.Homedata> list =new LinkedList<HomedataBean.Homedata>();
	
	private HomeGridViewAdapter adapter;
	private UserSharedPreferences usp;
	/**
	 * Only desc gets an initial value; leftString and rightString stay null until a popup choice
	 * sets them, so the first request passes null for both filters.
	 */
	private String leftString,rightString,desc = "";
	private int pager = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intothehall_layout);
		ViewUtils.inject(this);
		initView();
		
		// The first load uses "999", so its page replaces whatever list holds. The adapter is
		// assigned only after this call returns, and onSuccess uses it through
		// notifyDataSetChanged.
		initData(leftString,rightString,"","999");
		
		Moredata();
		
		adapter = new HomeGridViewAdapter(this, list);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
		
	}

	private void initView(){
		usp = new UserSharedPreferences(this);
		ScreenUtils.setTransparentStatusBar(this);
		titTextView.setText("需求大厅");
		
		rightButton.setImageResource(R.drawable.iconfontshaixuan);
		// The filter icon is set but hidden; the popups are opened from the three tab texts
		// instead.
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);
		oneTextView.setOnClickListener(this);
		twoTextView.setOnClickListener(this);
		threeTextView.setOnClickListener(this);
	}
	
	/**
	 * Sends one page request for the demand list. reful "999" replaces the list with page 1, and
	 * "666" appends the page held in pager. Any other value requests page 1 without clearing.
	 * Every request for page 1 sets pager back to 1, so the next load-more asks for page 2.
	 */
	private void initData(String leftString,String rightString,String desc,final String reful){
		
		// Each request carries the user's phone from preferences, both filters, the sort value, a
		// page number and a fixed page length of 20.
		RequestParams params =new RequestParams();
		params.addBodyParameter("phone", usp.getUserName());
		params.addBodyParameter("buyer_good_type", leftString);
		params.addBodyParameter("buyer_goods_region", rightString);
		params.addBodyParameter("desc", desc);
		System.out.println(desc+"---desc---"+reful);
		// Example: after a refresh pager is 1, one load-more raises it to 2, and this branch sends
		// p=2.
		if("666".equals(reful)){
			params.addBodyParameter("p", String.valueOf(pager));
			System.out.println(leftString+"-----"+pager+"--pager--"+rightString);
			params.addBodyParameter("length", "20");
		}else {
			pager = 1;
			params.addBodyParameter("p", "1");
			params.addBodyParameter("length", "20");
		}
		
		
		Helper.Post(HttpUtils.homedataString, params, new OnHandleCallback(){

			@Override
			public void onSuccess(String json) {
				System.out.println(json+"---home---");
				HomedataBean bean = Helper.jsonToBean(json, HomedataBean.class);
				
				// Only "999" clears the list, so with "666" the rows of page 2 are added after
				// those of page 1.
				if("999".equals(reful)){
					list.clear();
				}
				list.addAll(bean.data);
				// An empty result after clearing swaps the grid for the empty-state layout. In
				// that branch the adapter is not notified, which is harmless only because the grid
				// is hidden.
				if (list.size() == 0) {
					pullToRefreshLayout.setVisibility(View.GONE);
					mLayout.setVisibility(View.VISIBLE);
				} else {
					pullToRefreshLayout.setVisibility(View.VISIBLE);
					mLayout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String json) {

			}	
		});
	}
	
	private void Moredata(){
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// The layout is told the refresh is finished before the request is even sent, so
				// the indicator does not wait for the data.
				pullToRefreshLayout.refreshFinish(0);
				pager = 1;
				initData(leftString,rightString,desc,"999");
				
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);
				pager +=1;
				initData(leftString,rightString,desc,"666");
			}
		});
	
		
	}
	
	
	@Override
	public void onClick(View v) {
		// Each tab builds a new popup, and the flag picks its content: "111" for region, "222" for
		// goods type, "333" for sort order.
		switch (v.getId()) {
		case R.id.intotextview_three:
			new PopupWindows(this,rightButton,"333");
			break;
		case R.id.intotextview_one:
			new PopupWindows(this,rightButton,"111");
			break;
		case R.id.intotextview_two:
			new PopupWindows(this,rightButton,"222");
			break;
		case R.id.titlebar_finish:
			finish();
			break;
		}
		
	}
	/**
	 * Full-screen popup shown below the tab bar. One inflated layout holds both a two-level
	 * continent/city pane and a single list, and the flag shows one of them. As an inner class it
	 * writes the activity's filter fields and calls initData directly.
	 */
	public class PopupWindows extends PopupWindow implements View.OnClickListener{

		/**
		 * Shadows the activity's empty-state layout; here it is the container of the region pane.
		 */
		private LinearLayout mLayout;
		private Button dissButton;
		private ListView mLeftListView,mRightListView,typeListView;
		private List<SevencontinentsBean.Sevencontinents> leftlist =new LinkedList<SevencontinentsBean.Sevencontinents>();
		private List<SevencontinentsBean.Sevencontinents.CityData> cityDatas = new LinkedList<SevencontinentsBean.Sevencontinents.CityData>();
		private List<GoodTypeBean.GoodType> goodTypes =  new LinkedList<GoodTypeBean.GoodType>();
		/**
		 * Shadows the activity's grid adapter; inside the popup this name means the continent list
		 * adapter.
		 */
		private SevencontinentsAdapter adapter;
		private CityDataAdapter cityDataAdapter;
		private GoodsTypeAdapter goodsAdapter;

		public PopupWindows(final Context mContext, View parent,final String falg) {
			
			View view = View.inflate(mContext, R.layout.shaixuanlayout_dialog,
					null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
		
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

			// With a background drawable set and outside touches enabled, a touch outside the
			// popup dismisses it.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.showAsDropDown(mLayoutTitle);
			this.update();
			
			dissButton = (Button) view.findViewById(R.id.shaixuandissmissButton);
			mLayout = (LinearLayout) view.findViewById(R.id.shaixuan_address);
			typeListView = (ListView) view.findViewById(R.id.shoptype_listview_dialog);
			mLeftListView = (ListView) view.findViewById(R.id.leftlistview_dialog);
			mRightListView = (ListView) view.findViewById(R.id.rightlistview_dialog);
			
			// Region mode fetches continents with their cities. The right pane starts with the
			// cities of the first continent.
			if("111".equals(falg)){
				mLayout.setVisibility(View.VISIBLE);
				typeListView.setVisibility(View.GONE);
				RequestParams params =new RequestParams();
				Helper.Post(HttpUtils.continentandcity, params, new OnHandleCallback() {
					
					@Override
					public void onSuccess(String json) {
						System.out.println(json+"------json------");
						SevencontinentsBean bean = Helper.jsonToBean(json, SevencontinentsBean.class);
						leftlist.clear();
						leftlist.addAll(bean.data);
						// This callback reads the adapter fields that are assigned later in the
						// constructor.
						adapter.notifyDataSetChanged();
						
						cityDatas.clear();
						cityDatas.addAll(leftlist.get(0).shi);
						cityDataAdapter.notifyDataSetChanged();
					}
					
					@Override
					public void onFailure(String json) {
						
					}
				});
			}else if("333".equals(falg)){
				mLayout.setVisibility(View.GONE);
				typeListView.setVisibility(View.VISIBLE);
				// The sort rows are local and never stored. Picking row i later sends desc i+1;
				// for example, the third row sends "3".
				List<Map<String, String>> sortRows =new ArrayList<Map<String,String>>();
				String []arrayString = {"默认排序","发布排序","收藏最多","评论最多"};
				for (int i = 0; i < arrayString.length; i++) {
					Map<String, String> map=new HashMap<String,String>();
					map.put("content", arrayString[i]);
					sortRows.add(map);
				}
				// Local adapter that shadows the continent adapter field for this branch only.
				SimpleAdapter adapter = new SimpleAdapter(IntothehallAvtivity.this, sortRows, R.layout.rightlistview_courtname, new String []{"content"}, new int []{R.id.right_listview_courtnametv});
				typeListView.setAdapter(adapter);
			}else {
				mLayout.setVisibility(View.GONE);
				typeListView.setVisibility(View.VISIBLE);
				
				RequestParams param = new RequestParams();
				// goodsAdapter is created only inside this callback, so it stays null until the
				// type list arrives.
				Helper.Post(HttpUtils.shopTypeString, param, new OnHandleCallback() {
					
					@Override
					public void onSuccess(String json) {
						GoodTypeBean bean = Helper.jsonToBean(json, GoodTypeBean.class);
						goodTypes.clear();
						goodTypes.addAll(bean.data);
						goodsAdapter = new GoodsTypeAdapter(mContext, goodTypes);
						typeListView.setAdapter(goodsAdapter);
						goodsAdapter.notifyDataSetChanged();
					}
					
					@Override
					public void onFailure(String json) {
						
					}
				});
			}
				
				
			
			// The region adapters are built for every flag, even when the region pane is hidden.
			adapter = new SevencontinentsAdapter(mContext, leftlist);
			mLeftListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			cityDataAdapter = new CityDataAdapter(mContext, cityDatas);
			mRightListView.setAdapter(cityDataAdapter);
			cityDataAdapter.notifyDataSetChanged();
			
			mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Choosing a continent swaps the right pane to that continent's cities and
					// highlights the chosen row.
					cityDatas.clear();
					cityDatas.addAll(leftlist.get(arg2).shi);
					cityDataAdapter.notifyDataSetChanged();
					
					adapter.setSelectedPosition(arg2);
					adapter.notifyDataSetInvalidated();
				}
			});

			mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					cityDataAdapter.setSelectedPosition(arg2);
					cityDataAdapter.notifyDataSetInvalidated();
					
					// Choosing a city sets the region filter, clears the goods-type filter,
					// reloads page 1 and closes the popup.
					rightString = cityDatas.get(arg2).id;
					leftString = "";
					initData(leftString,cityDatas.get(arg2).id,desc,"999");
					dismiss();
				}
			});
			
			typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
				
					// The same list serves sort order and goods type, so the flag decides how the
					// clicked position is read. For sort order only desc changes, and both other
					// filters are kept.
					if("333".equals(falg)){
						desc = String.valueOf(arg2+1);
						
						initData(leftString, rightString, desc,"999");
					}else {
						
						goodsAdapter.setSelectedPosition(arg2);
						goodsAdapter.notifyDataSetInvalidated();
						
						// The new type name is passed straight to initData, so the request already
						// uses it even though leftString is assigned only on the next line.
						initData(goodTypes.get(arg2).goodtype_name, rightString,desc,"999");
						leftString = goodTypes.get(arg2).goodtype_name;
					}
					
					
					// Every choice in the single list closes the popup after starting the reload.
					dismiss();
				}
			});
			
			
			dissButton.setOnClickListener(this);
		}

		/**
		 * Handles only the popup's dismiss button.
		 */
		@Override
		public void onClick(View v) {
			dismiss();
		}

	}
	
	/**
	 * The clicked position indexes list directly, which holds because the grid adapter shows that
	 * same list in the same order.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent =new Intent();
		intent.setClass(this, BuyerInfoActivity.class);
		intent.putExtra("id", list.get(arg2).buyer_good_id);
		startActivity(intent);
		
	}
}
