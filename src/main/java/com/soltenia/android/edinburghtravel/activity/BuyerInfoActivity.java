/*
 * Shows one buyer-posted goods item. On creation it injects the views, wires the click handlers,
 * finds the carousel fragment and configures the image loader. It then posts the goods id and the
 * logged-in phone to the detail endpoint. The success callback fills the carousel, text fields,
 * poster profile, collection state and comment list, and stores the poster's phone in phonenumber.
 * Later taps branch in onClick to chat, comment, collect, accept the order or close. The loading
 * dialog opened before the request is closed on success, on failure, on a JSON error and on the
 * back key.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.CommentAdapter;
import com.soltenia.android.edinburghtravel.advpager.ADInfo;
import com.soltenia.android.edinburghtravel.advpager.CycleViewPager;
import com.soltenia.android.edinburghtravel.advpager.CycleViewPager.ImageCycleViewListener;
import com.soltenia.android.edinburghtravel.advpager.ViewFactory;
import com.soltenia.android.edinburghtravel.bean.CommentdataBean;
import com.soltenia.android.edinburghtravel.charting.MyChatActivity;
import com.soltenia.android.edinburghtravel.charting.help.DemoHelper;
import com.soltenia.android.edinburghtravel.utils.CircleImageView;
import com.soltenia.android.edinburghtravel.utils.CustomDialog;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.LoadingDialog;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.ScrollviewListview;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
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

// 买手信息页面
public class BuyerInfoActivity extends Activity implements OnClickListener {
	/**
	 * Each ViewInject field stays null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.buyerinfo_shoucanlayout)
	private LinearLayout mLayout;// 收藏
	@ViewInject(R.id.buyerinfo_shoucanbtn)
	private TextView shoucanButton;// 收藏按钮
	@ViewInject(R.id.buyerinfo_shoucangimg)
	private ImageView shoucImageView;// 收藏图片
	@ViewInject(R.id.buysinfo_times)
	private TextView mTime;

	@ViewInject(R.id.play_xuqiu_layout)
	private LinearLayout pLayout;
	@ViewInject(R.id.xuqiu_uesrinfo)
	private LinearLayout uesrInfoLayout;
	@ViewInject(R.id.buysinfo_shoptitle)
	private TextView shopTitle;
	@ViewInject(R.id.buysinfo_size)
	private TextView size;
	@ViewInject(R.id.buysinfo_price)
	private TextView price;
	@ViewInject(R.id.buysinfo_address)
	private TextView address;
	@ViewInject(R.id.buysinfo_number)
	private TextView number;

	@ViewInject(R.id.buysinfo_headimage)
	private CircleImageView mCircleImageView;
	@ViewInject(R.id.buysinfo_nameinfo)
	private TextView nameinfo;
	@ViewInject(R.id.buysinfo_username)
	private TextView nameTextView;
	@ViewInject(R.id.chartbuysbtn)
	private Button chartButton;
	@ViewInject(R.id.commentbutton)
	private Button commentButton;
	@ViewInject(R.id.acceptButtons)
	private Button acceptButtons;// 接受订单
	@ViewInject(R.id.comment_counts)
	private TextView commentView;
	@ViewInject(R.id.comment_listview)
	private ScrollviewListview mScrollviewListview;

	private String phonenumber;
	/**
	 * True means the next tap on the collection row marks the item and sends the request. False
	 * means the next tap only resets the flag. It starts true whatever collection_stat the server
	 * reports.
	 */
	private boolean isfalg = true;
	private String goodsId;
	private CommentAdapter commadapter;
	private UserSharedPreferences usp;// login

	/**
	 * Looked up from the layout's fragment in initialize, which runs before the request, so the
	 * callback can use it.
	 */
	private CycleViewPager cycleViewPager;
	/**
	 * views holds the padded image list for the carousel and infos holds one entry per server
	 * image. Both are only appended to, once per load.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();

	/**
	 * Comment rows shown by the list adapter. The list is cleared and refilled from the response.
	 */
	private List<CommentdataBean.Commentdata> commlist = new LinkedList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyerinfo_layout);
		// Must run before initView, because initView sets listeners on the injected fields.
		ViewUtils.inject(this);// 初始化
		usp = new UserSharedPreferences(this);
		initView();
		initialize();
		// Configures the shared ImageLoader before the request starts, so it is ready when the
		// callback displays the carousel and head images.
		configImageLoader();
		Intent mIntent = getIntent();
		// The same "id" extra is kept for the comment, collect and order actions and is also sent
		// to the detail request.
		goodsId = mIntent.getStringExtra("id");
		initData(mIntent.getStringExtra("id"));
	}

	/**
	 * Posts the goods id and the current user's phone. The response's "data" object supplies every
	 * field shown on the page.
	 */
	private void initData(String id) {
		LoadingDialog.startDialog(this);
		RequestParams parparams = new RequestParams();
		parparams.addBodyParameter("buyer_good_id", id);
		parparams.addBodyParameter("phone", usp.getUserName());
		Helper.Post(HttpUtils.homedatainfoString, parparams,
				new OnHandleCallback() {
					@Override
					public void onSuccess(String json) {
						System.out.println(json + "---info---");
						try {
							JSONObject jsonObject = new JSONObject(json);
							// The "data" value is read as text and parsed into its own object. The
							// same text is parsed again below into the comment bean.
							JSONObject mjson = new JSONObject(
									jsonObject.getString("data"));
							// phonenumber is only assigned here. The chat tap does nothing without
							// it and the order tap forwards it, so both rely on this request having
							// succeeded first.
							phonenumber = mjson.getString("buyer_phone");
							// buyer_goods_imgs is itself read as text and parsed into an array of
							// relative paths. Each path is prefixed with HttpUtils.photourl.
							JSONArray array = new JSONArray(
									mjson.getString("buyer_goods_imgs"));
							System.out.println(array);
							// With an empty array there is nothing to pad and no carousel is set up.
							for (int i = 0; i < array.length(); i++) {
								ADInfo mAdInfo = new ADInfo();// 图片数据
								mAdInfo.setUrl(HttpUtils.photourl
										+ array.getString(i));
								System.out.println(array.getString(i)
										.toString() + "--pic--");
								infos.add(mAdInfo);
							}
							// Example: images A, B and C give views C, A, B, C, A. That is five
							// views for three infos, so the carousel can wrap past either end.
							if (infos.size() > 0) {
								// 首尾各多加一张图片，用于循环轮播
								views.add(ViewFactory.getImageView(BuyerInfoActivity.this,
										infos.get(infos.size() - 1).getUrl()));
								for (int i = 0; i < infos.size(); i++) {
									views.add(ViewFactory.getImageView(BuyerInfoActivity.this,
											infos.get(i).getUrl()));
								}
								views.add(ViewFactory.getImageView(BuyerInfoActivity.this,
										infos.get(0).getUrl()));
								cycleViewPager.setCycle(true);
								cycleViewPager.setData(views, infos, mAdCycleViewListener);
							}

							// Runs even when no images arrived.
							cycleViewPager.setIndicatorCenter();
							// Each getString throws JSONException if its key is absent. In that
							// case the fields after it stay unset, and the catch closes the
							// dialog.
							mTime.setText("发布时间："
									+ mjson.getString("buyer_goods_addtime"));
							shopTitle.setText(mjson
									.getString("buyer_goods_name"));
							size.setText("商品规格：" + mjson.getString("buyer_good_type"));
							price.setText("预计价格："
									+ mjson.getString("buyer_goods_pricetype")
									+ mjson.getString("buyer_goods_price"));
							address.setText("推荐地区："
									+ mjson.getString("buyer_goods_region"));
							number.setText("购买数量："
									+ mjson.getString("buyer_goods_count"));
							com.nostra13.universalimageloader.core.ImageLoader mImageLoader = com.nostra13.universalimageloader.core.ImageLoader
									.getInstance();
							mImageLoader.displayImage(
									mjson.getString("headimg"),
									mCircleImageView,
									DisplayImageOptionsUtil.getOptions());
							nameTextView.setText(mjson.getString("nickname"));
							nameinfo.setText(mjson.getString("production"));
							// Only the exact string "1" shows the selected star and main colour.
							// Any other value shows the unselected look.
							if ("1".equals(mjson.getString("collection_stat"))) {
								shoucanButton.setTextColor(getResources()
										.getColor(R.color.maintextcolor));
								shoucImageView
										.setImageResource(R.drawable.shoucanselect);
							} else {
								shoucanButton.setTextColor(getResources()
										.getColor(R.color.sectextcolor));
								shoucImageView
										.setImageResource(R.drawable.shoucanwhite);
							}

							// Parses the same data text into CommentdataBean to get its comments
							// list.
							CommentdataBean mCommentdataBean = Helper
									.jsonToBean(jsonObject.getString("data"),
											CommentdataBean.class);
							// Cleared before the add so the list holds only this response's
							// comments. A new adapter is then built over it.
							commlist.clear();
							commlist.addAll(mCommentdataBean.comments);
							commadapter = new CommentAdapter(
									BuyerInfoActivity.this, commlist,
									R.layout.comment_layoutitem);
							mScrollviewListview.setAdapter(commadapter);
							commadapter.notifyDataSetChanged();
							// Example: three comments read "共3条评论", and none reads "暂无评论".
							if (commlist.size() == 0) {
								commentView.setText("暂无评论");
							} else {
								commentView.setText("共" + commlist.size()
										+ "条评论");
							}

							// 保存信息
							DemoHelper.getInstance().saveEaseMap(phonenumber,
									mjson.getString("nickname"),
									mjson.getString("headimg"));

							// Closed only after every field is filled. onFailure and an unreadable
							// answer close it as well.
							LoadingDialog.finishDialog();
						} catch (JSONException e) {
							e.printStackTrace();
							LoadingDialog.finishDialog();
						}
					}

					@Override
					public void onFailure(String json) {
						LoadingDialog.finishDialog();
					}
				});

	}

	private void initView() {
		leftButton.setOnClickListener(this);
		acceptButtons.setOnClickListener(this);
		chartButton.setOnClickListener(this);
		ScreenUtils.setTransparentStatusBar(this);
		mLayout.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		mScrollviewListview.setFocusable(false);
	}

	@SuppressLint("NewApi")
	private void initialize() {
		// The carousel lives in a fragment declared in the layout, so it is fetched from the
		// fragment manager instead of through injection.
		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Chat is refused when the poster's phone equals the logged-in user's name, which is the
		// same value sent as "phone" in the detail request.
		case R.id.chartbuysbtn:
			// 与买手聊天
			if (phonenumber == null) {// 详情尚未加载
				break;
			}
			if (phonenumber.equals(usp.getUserName())) {
				Toast.makeText(this, "不能与自己聊天", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, MyChatActivity.class);
				intent.putExtra("userId", phonenumber);
				intent.putExtra("chatType", 1);
				startActivity(intent);
			}

			break;
		// Hands CommentActivity the goods id together with both the list endpoint and the post
		// endpoint.
		case R.id.commentbutton:
			// 发表评论界面
			Intent mIntent = new Intent();
			mIntent.setClass(this, CommentActivity.class);
			mIntent.putExtra("id", goodsId);
			mIntent.putExtra("url", HttpUtils.commentlist);
			mIntent.putExtra("posturl", HttpUtils.comment_post);
			startActivity(mIntent);
			break;
		// The first tap marks the item locally at once and posts the collection request. Both
		// callbacks are empty, so the result of the request does not change the UI.
		case R.id.buyerinfo_shoucanlayout:
			if (isfalg) {
				shoucanButton.setTextColor(getResources().getColor(
						R.color.maintextcolor));
				shoucImageView.setImageResource(R.drawable.shoucanselect);
				isfalg = false;
				RequestParams parparams = new RequestParams();
				parparams.addBodyParameter("phoneid", usp.getUserName());
				parparams.addBodyParameter("collection_publishid", goodsId);
				Helper.Post(HttpUtils.collection, parparams,
						new OnHandleCallback() {
							@Override
							public void onSuccess(String json) {
							}

							@Override
							public void onFailure(String json) {
							}
						});
			} else {
				isfalg = true;
			}
			break;
		case R.id.acceptButtons:
			// A login flag of "0" gets the upgrade dialog. Any other value, including null, goes
			// straight to the order page with the goods id and poster phone.
			if ("0".equals(usp.getLoginFalg())) {
				final CustomDialog mDialog = new CustomDialog(this);
				mDialog.setTextView("升级成买手后才能接单！");
				mDialog.setpositiveBtn("去升级");
				mDialog.setnegativeBtn("取消");
				mDialog.setOnCancelImageviewListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				// Upgrading opens the registration screen and also finishes this page, so going
				// back from registration does not return here.
				mDialog.setOnPositiveListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(BuyerInfoActivity.this,
								BuyerregistrationActivity.class));
						mDialog.dismiss();
						finish();
					}
				});
				mDialog.setOnNegativeListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.show();
			} else {

				Intent placeIntent = new Intent();
				placeIntent.setClass(this, PlaceorderActivity.class);
				placeIntent.putExtra("goodsid", goodsId);
				placeIntent.putExtra("phonenumber", phonenumber);
				startActivity(placeIntent);
			}

			break;
		case R.id.titlebar_finish:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Images use the loading_photo drawable while loading, for an empty URI and on failure. They
	 * are cached in memory and on disk, and the newest requests are processed first.
	 */
	private void configImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_photo)
				.showImageForEmptyUri(R.drawable.loading_photo)
				.showImageOnFail(R.drawable.loading_photo)
				.cacheInMemory(true).cacheOnDisc(true).build();

		// 创建配置ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * While cycling, the position is shifted down by one, matching the single view padded in front
	 * of the real images.
	 */
	private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			if (cycleViewPager.isCycle()) {
				position = position - 1;
			}
		}
	};

	/**
	 * On back, any loading dialog still open from the request is closed before the page finishes.
	 * Every key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LoadingDialog.finishDialog();
			finish();
		}
		return false;
	}
}
