/*
 * Builds the home screen. It sets up the title-bar buttons, an image carousel filled from a roll
 * endpoint, and a grid of home items loaded in pages of 20 with pull-to-refresh and pull-up
 * paging. Start-up runs in a fixed chain: configure the image loader, check connectivity, show the
 * loading dialog and fetch the carousel. Then, whatever the carousel outcome, initData loads page
 * 1 and closes the dialog, and checkversion runs after a successful carousel parse. The shared
 * list backs the grid adapter and is replaced on refresh and appended on load-more, with pager
 * tracking the last page requested. Taps open a detail screen for a grid item, open the hall or
 * search screens, or show a share panel.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.BuyerInfoActivity;
import com.soltenia.android.edinburghtravel.activity.IntothehallAvtivity;
import com.soltenia.android.edinburghtravel.activity.SearchFragmentActivity;
import com.soltenia.android.edinburghtravel.adapter.HomeGridViewAdapter;
import com.soltenia.android.edinburghtravel.advpager.ADInfo;
import com.soltenia.android.edinburghtravel.advpager.CycleViewPager;
import com.soltenia.android.edinburghtravel.advpager.ViewFactory;
import com.soltenia.android.edinburghtravel.bean.HomedataBean;
import com.soltenia.android.edinburghtravel.pulllistview.PullToRefreshLayout;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.LoadingDialog;
import com.soltenia.android.edinburghtravel.utils.MyApplication;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.soltenia.android.edinburghtravel.version.VersionUpdate;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.home_gridview)
	private GridView mGridView;
	@ViewInject(R.id.Intothehallbtn)
	private Button mButton;
	@ViewInject(R.id.home_refresh_view)
	private PullToRefreshLayout pullToRefreshLayout;
	@ViewInject(R.id.listviewtop_idlayout)
	private LinearLayout mTopLayout;
	private HomeGridViewAdapter adapter;

	/**
	 * Carousel image views, including the two wraparound copies added in initialize, so it holds
	 * two more entries than infos.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * One ADInfo per carousel entry from the server, in server order.
	 */
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private CycleViewPager cycleViewPager;
	/**
	 * Backs the grid adapter; the request callbacks change it in place so the adapter keeps seeing
	 * the same instance.
	 */
	private List<HomedataBean.Homedata> list = new LinkedList<HomedataBean.Homedata>();
	private UserSharedPreferences usp;
	/**
	 * Last page number requested for the grid. Refresh resets it to 1, and load-more moves it up
	 * before a request and back down if that request fails.
	 */
	private int pager = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.home_layout, container,
				false);
		// Injection happens here, so every annotated view field is set before onActivityCreated
		// uses it.
		ViewUtils.inject(this, contentView);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		usp = new UserSharedPreferences(this.getActivity());
		initView();					  //初始化顶部标题栏的按钮
		configImageLoader();        //加载项目所需的imageloader
		initialize();              //轮播图的网络请求及首页数据
		initMoredata();           //刷新和加载的的数据
		// initialize has already started requests whose callbacks call
		// adapter.notifyDataSetChanged, so they rely on this adapter being set before they run.
		adapter = new HomeGridViewAdapter(this.getActivity(),list);
		mGridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mGridView.setOnItemClickListener(this);
		mButton.setOnClickListener(this);
	}

	/** 判断网络是否已连接 */
	public  boolean isNetworkConnected() {  
		ConnectivityManager mConnectivityManager = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
		// Returns false both when there is no active network and when the active one reports
		// itself unavailable.
		return (mNetworkInfo != null && mNetworkInfo.isAvailable());  
	}  
	
	
	private void initMoredata() {
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh always goes back to page 1, because initData always requests "p"=1 and
				// replaces the list.
				pager=1;
				initData();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Worked sequence: after a refresh pager is 1, so the first pull-up requests p=2.
				// If it fails, pager drops back to 1 and the next pull-up asks for p=2 again.
				pager+=1;
				RequestParams params = new RequestParams();
				params.addBodyParameter("p", String.valueOf(pager));
				params.addBodyParameter("length", "20");
				params.addBodyParameter("phone", usp.getUserName());
				Helper.Post(HttpUtils.homedataString, params, new OnHandleCallback() {

					@Override
					public void onSuccess(String json) {
						pullToRefreshLayout.refreshFinish(0);
						HomedataBean bean = Helper.jsonToBean(json, HomedataBean.class);
						// Load-more appends rather than replaces, so items from earlier pages stay
						// in the grid.
						list.addAll(bean.data);
						mGridView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// About 300 ms after the append, the grid's content is moved to a
								// vertical scroll offset of 80 pixels.
								mGridView.scrollTo(0, 80);
							}
						}, 300);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String json) {
						pager-=1;// 这一页没有加载到，下次上拉还加载这一页
						pullToRefreshLayout.refreshFinish(1);
						Toast.makeText(mGridView.getContext(), "加载失败，请重试！", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("p", "1");
		params.addBodyParameter("length", "20");
		params.addBodyParameter("phone", usp.getUserName());
		params.addBodyParameter("buyer_good_type", "");
		params.addBodyParameter("buyer_goods_region", "");
		Helper.Post(HttpUtils.homedataString, params, new OnHandleCallback() {

			@Override
			public void onSuccess(String json) {
				System.out.println(json+"---home---");
				// The loading dialog opened in initialize is closed here on both success and
				// failure, because every start-up path ends in initData.
				LoadingDialog.finishDialog();
				pullToRefreshLayout.refreshFinish(0);
				HomedataBean bean = Helper.jsonToBean(json, HomedataBean.class);
				// Clearing first means a refresh shows only page 1, however many pages were loaded
				// before.
				list.clear();
				list.addAll(bean.data);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String json) {
				LoadingDialog.finishDialog();
				pullToRefreshLayout.refreshFinish(1);
				Toast.makeText(mGridView.getContext(), "加载失败，请重试！", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void initView() {
		leftButton.setImageResource(R.drawable.iconfontsousuo3);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightButton.setImageResource(R.drawable.sharepig);
		mGridView.setFocusable(false);//取消gridview的焦点状态
	}

	@SuppressLint("InflateParams")
	private View getheadView() {
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.listviewtop_layout, null);
		Button button = (Button) view.findViewById(R.id.Intothehallbtn);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),IntothehallAvtivity.class));
				
			}
		});
		return view;
	}

	@SuppressLint("NewApi")
	private void initialize() {
		// The carousel is looked up in the activity's framework FragmentManager, and the NewApi
		// suppression silences the lint API-level check for that call.
		cycleViewPager = (CycleViewPager) getActivity().getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		// When offline only an alert is shown: no dialog is started, no request is sent, and the
		// grid stays empty until the user pulls to refresh.
		if(!this.isNetworkConnected()){
			AlertDialog.Builder ab = new AlertDialog.Builder(this.getActivity());
			ab.setMessage("网络连接断开，请检查网络");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
				}
			}).show();
		}else{
		LoadingDialog.startDialog(getActivity());
		RequestParams params = new RequestParams();
		Helper.Post(HttpUtils.rollString, params, new OnHandleCallback() {

			@Override
			public void onSuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
					JSONArray array = new JSONArray(object.getString("data"));
					System.out.println(array + "-----array----");
					// Each array element must carry "picurl" and "id" strings; a missing key
					// throws JSONException, which falls through to the catch that still loads the
					// grid.
					for (int i = 0; i < array.length(); i++) {
						ADInfo info = new ADInfo();
						JSONObject oj = array.getJSONObject(i);
						info.setUrl(oj.getString("picurl"));
						info.setId(oj.getString("id"));
						infos.add(info);
					}
					if (infos.size() == 0) {// 没有轮播图时不设置轮播，首页数据照常加载
						initData();
						checkversion();
						return;
					}
					// 将最后一个ImageView添加进来
					views.add(ViewFactory.getImageView(getActivity(),
							infos.get(infos.size() - 1).getUrl()));
					// For entries A, B, C the views become C, A, B, C, A. The extra copy at each
					// end lets the cycling pager wrap around.
					for (int i = 0; i < infos.size(); i++) {
						views.add(ViewFactory.getImageView(getActivity(),
								infos.get(i).getUrl()));
					}
					// 将第一个ImageView添加进来
					views.add(ViewFactory.getImageView(getActivity(), infos
							.get(0).getUrl()));
					// 设置循环，在调用setData方法前调用
					cycleViewPager.setCycle(true);
					cycleViewPager.setData(views, infos, mAdCycleViewListener);
					// 设置轮播
					cycleViewPager.setWheel(true);
					// 设置轮播时间
					cycleViewPager.setTime(2000);
					// 设置圆点指示图标组居中显示
					cycleViewPager.setIndicatorCenter();
					initData();
					// checkversion runs only after a successful carousel parse, whether or not it
					// had any entries; it is skipped on a JSON error or a request failure.
					checkversion();
				} catch (JSONException e) {
					e.printStackTrace();
					initData();// 轮播图出错时首页数据照常加载（并关闭加载框）
				}
			}

			@Override
			public void onFailure(String json) {
				// A failed carousel request still loads the grid, and through initData it closes
				// the loading dialog.
				initData();// 轮播图请求失败时首页数据照常加载（并关闭加载框）
			}
		});
		}
		
	}
	private void checkversion(){
		RequestParams params = new RequestParams();
		Helper.Post("http://www.travel-api.example/api/home/index/get_version",
				params, new OnHandleCallback() {
					
					@Override
					public void onSuccess(String json) {
						System.out.println(json+"----version-----");
						try {
							JSONObject jsonObject=new JSONObject(json);
							String version=jsonObject.optString("version");
							// Both versions are scaled by 10000 before comparing. For example, a
							// server "1.3" becomes 13000 and a local "1.2" becomes 12000, so the
							// update path runs; equal or lower versions do nothing.
							double version_new = Double.parseDouble(version)*10000;
							double version_old = Double.parseDouble(MyApplication.versionName)*10000;
							
							if(version_new>version_old){
								VersionUpdate.mContext = null;
								// VersionUpdate reads its context and message flag from static
								// fields, so they are set before its service is started.
								VersionUpdate.mContext = getActivity();
								VersionUpdate.isShowMsg=false;
								getActivity().startService(new Intent(getActivity(), VersionUpdate.class));
								MyApplication.downloaded = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFailure(String json) {
					}
				});               
	}
	private void configImageLoader() {
		// 初始化ImageLoader
		@SuppressWarnings("deprecation")
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Sets up the process-wide ImageLoader singleton. It uses memory and disk caching, MD5
		// cache file names, a lowered thread priority, and LIFO order, so the most recently
		// requested images load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity().getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// This runs in onActivityCreated before initialize builds the carousel image views.
		ImageLoader.getInstance().init(config);
	}

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		// When cycling is on, index 0 of views is the extra copy of the last image, so a click
		// position is one ahead of its ADInfo index and is shifted back.
		public void onImageClick(ADInfo info, int position, View imageView) {
			if (cycleViewPager.isCycle()) {
				position = position - 1;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), BuyerInfoActivity.class);
		// The grid position indexes straight into list, because the adapter was built on that
		// list; for example, the fifth cell sends list.get(4).buyer_good_id as the "id" extra.
		intent.putExtra("id", list.get(arg2).buyer_good_id);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// A single handler serves three views: mButton, the left title button (search) and the
		// right title button (share).
		switch (v.getId()) {
		case R.id.Intothehallbtn:
			startActivity(new Intent(getActivity(),IntothehallAvtivity.class));
			break;
		case R.id.titlebar_finish:
			startActivity(new Intent(getActivity(),SearchFragmentActivity.class));
			break;
		case R.id.titlebar_right_imagebutton:
			showShare();
			break;
		}

	}

	private void showShare() {
		// The share SDK is initialised on every call, right before the one-key share panel is
		// built and shown.
		ShareSDK.initSDK(this.getActivity());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("旅淘淘");
		// titleUrl跳转链接
		oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.soltenia.android.edinburghtravel");
		// text是分享文本
		oks.setText("海淘代购，优选使用《旅淘淘》APP服务平台");
		// imageUrl网络图片
		oks.setImageUrl("http://www.travel-api.example/api/applogo.png");
		// The same store page is used as the title link, the shared URL and the site link.
		oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.soltenia.android.edinburghtravel");
		// comment是我对这条分享的评论
		oks.setComment("海淘代购，优选使用《旅淘淘》APP服务平台");
		oks.setSite("旅淘淘");
		oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.soltenia.android.edinburghtravel");
		// 启动分享GUI
		oks.show(getActivity());
	}

	/**
	 * On the back key this closes the loading dialog. It returns false in every case, so any
	 * caller that forwards key events treats the key as not consumed.
	 */
	public  boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {    
				LoadingDialog.finishDialog();  
        }  
		return false;  
    } 
}
