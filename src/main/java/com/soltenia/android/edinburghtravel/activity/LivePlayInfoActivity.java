/*
 * Shows the details of one live broadcast, meaning the host's profile and ratings, the goods on
 * offer and the comments, all filled from one POST keyed by the "liveid" intent extra and the
 * stored user name. onCreate injects the views, wires the clicks in initView, starts that request
 * and attaches the goods adapter to the shared list, which the response later fills. The response
 * also sets phone and live_id, which the contact, order, comment and favourite actions read
 * afterwards. Ordering posts the shown total together with the counts and ids read from
 * LiveplayInfoAdapter, then opens the order screen.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.CommentAdapter;
import com.soltenia.android.edinburghtravel.adapter.LiveplayInfoAdapter;
import com.soltenia.android.edinburghtravel.bean.CommentdataBean;
import com.soltenia.android.edinburghtravel.bean.LivePlayInfobean;
import com.soltenia.android.edinburghtravel.charting.MyChatActivity;
import com.soltenia.android.edinburghtravel.charting.help.DemoHelper;
import com.soltenia.android.edinburghtravel.utils.CircleImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayInfoActivity extends Activity implements
		View.OnClickListener {
	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	@ViewInject(R.id.liveplay_scrollviewlist)
	private ScrollviewListview listview;// 商品列表
	@ViewInject(R.id.shoucan_linearlayout)
	private LinearLayout mLayout;
	@ViewInject(R.id.liveplay_shoucanbtn)
	private TextView shoucanButton;
	@ViewInject(R.id.shoucang_imageview)
	private ImageView shoucImageView;
	@ViewInject(R.id.livecommentbtn)
	private Button livecommentButton;// 评论按钮
	@ViewInject(R.id.livecomment_counts)
	private TextView commentView;// 评论条数
	@ViewInject(R.id.livecomment_listview)
	private ScrollviewListview mScrollviewListview;// 评论列表

	@ViewInject(R.id.playinfo_chart)
	private Button mChart;// 联系按钮
	@ViewInject(R.id.liveplayOrder)
	private Button liveorder;// 下单按钮
	@ViewInject(R.id.liveplayinfo_miaosu)
	private TextView miaosuTView;// 描述
	@ViewInject(R.id.playinfo_userinfo)
	private TextView userinfo;// 用户简介
	@ViewInject(R.id.playinfo_username)
	private TextView userName;// 用户昵称
	@ViewInject(R.id.playinfo_address)
	private TextView addressView;// 地址
	@ViewInject(R.id.playinfo_haoping)
	private TextView haoping;// 好评
	@ViewInject(R.id.playinfo_chaping)
	private TextView chaping;// 差评
	@ViewInject(R.id.playinfo_chengjiao)
	private TextView chengjiao;// 成交
	@ViewInject(R.id.playinfo_qidang)
	private TextView qidan;// 弃单
	@ViewInject(R.id.playinfo_time)
	private TextView mTime;// 时间
	@ViewInject(R.id.playinfo_address)
	private TextView mAddress;// 地址
	/**
	 * Public and static, so code without a reference to this activity can reach these views; this
	 * class reads allPrice as a price and writes shopnums.
	 */
	@ViewInject(R.id.playinfo_allprice)
	public static TextView allPrice;// 总价
	@ViewInject(R.id.playinfo_shopnums)
	public static TextView shopnums;// 商品件数

	@ViewInject(R.id.playinfo_circleimageview)
	private CircleImageView mCircleImageView;// 头像

	/**
	 * Cleared and refilled from each successful load.
	 */
	private List<CommentdataBean.Commentdata> commlist = new LinkedList<CommentdataBean.Commentdata>();

	/**
	 * This same instance is handed to LiveplayInfoAdapter in onCreate, so the response adds to it
	 * in place; assigning a new list would leave the adapter showing the old one.
	 */
	private List<LivePlayInfobean.LivePlayInfo> list = new LinkedList<LivePlayInfobean.LivePlayInfo>();// 直播信息及直播商品信息列表

	/**
	 * The host's phone from the response; it stays null until the details load, which the order
	 * and contact handlers check before using it.
	 */
	private String phone;// 电话
	private String live_id;

	private UserSharedPreferences usp;

	private LiveplayInfoAdapter adapter;
	private CommentAdapter commadapter;

	/**
	 * True means not yet collected; the favourite tap reads it to pick the opposite look, and each
	 * load resets it from collection_stat.
	 */
	private boolean isfalg = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated before ViewUtils.inject, which looks the annotated views up
		// by id in it.
		setContentView(R.layout.liveplayinfo_layout);
		ViewUtils.inject(this);
		ScreenUtils.setTransparentStatusBar(LivePlayInfoActivity.this);

		Intent intent = this.getIntent();

		// Must run before initshowData, which reads usp, the preferences object created in
		// initView.
		initView();

		initshowData(intent.getStringExtra("liveid"));

		// The response handler calls adapter.notifyDataSetChanged, so it relies on this adapter
		// existing by the time the callback runs.
		adapter = new LiveplayInfoAdapter(LivePlayInfoActivity.this, list,
				"666");
		listview.setAdapter(adapter);
	}

	// 获取服务器上直播信息和直播商品信息详情
	private void initshowData(String liveid) {
		// Closed again in the success path, in the JSON error path and on failure.
		LoadingDialog.startDialog(LivePlayInfoActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("live_id", liveid);
		params.addBodyParameter("phone", usp.getUserName());
		Helper.Post(HttpUtils.showLiveplay, params, new OnHandleCallback() {

			@Override
			public void onSuccess(String json) {
				System.out.println(json + "----json----");

				try {
					JSONObject jb = new JSONObject(json);
					// The reply is nested: "data" holds an object whose "msg" holds the broadcast
					// fields, and each level is re-parsed from its string form.
					JSONObject jbs = new JSONObject(jb.getString("data"));
					JSONObject object = new JSONObject(jbs.getString("msg"));
					phone = object.getString("phone");
					live_id = object.getString("live_id");
					userName.setText(object.getString("nickname"));
					userinfo.setText(object.getString("production"));

					miaosuTView.setText(object.getString("content"));
					addressView.setText(object.getString("address"));

					// Counts are shown as received, e.g. good_count "12" becomes "好评：12次".
					haoping.setText("好评：" + object.getString("good_count") + "次");
					chaping.setText("差评：" + object.getString("bad_count") + "次");
					chengjiao.setText("成交：" + object.getString("deal_count")
							+ "次");
					qidan.setText("弃单：" + object.getString("giveup_count") + "次");

					ImageLoader loader = ImageLoader.getInstance();
					loader.displayImage(object.getString("headimg"),
							mCircleImageView,
							DisplayImageOptionsUtil.getOptions());

					mTime.setText("直播时间：" + object.getString("start"));

					// The same msg text is mapped to a bean whose msg field carries the goods
					// rows.
					LivePlayInfobean bean = Helper.jsonToBean(
							jbs.getString("msg"), LivePlayInfobean.class);
					list.addAll(bean.msg);
					adapter.notifyDataSetChanged();
					// For three goods this reads "共3件商品"; the text is later passed on to the order
					// screen unchanged.
					shopnums.setText("共" + list.size() + "件商品");

					String flag = object.getString("collection_stat");
					// Only "1" marks the broadcast as collected; any other value shows the
					// uncollected look.
					if ("1".equals(flag)) {
						shoucanButton
								.setTextColor(getResources().getColor(
										R.color.maintextcolor));
						shoucImageView.setImageResource(R.drawable.shoucanselect);
						isfalg = false;
					} else {
						shoucanButton
								.setTextColor(getResources().getColor(
										R.color.sectextcolor));
						shoucImageView
								.setImageResource(R.drawable.shoucanwhite);
						isfalg = true;
					}

					// The comments come from that same msg text, mapped to a second bean.
					CommentdataBean beans = Helper.jsonToBean(
							jbs.getString("msg"), CommentdataBean.class);
					commlist.clear();
					commlist.addAll(beans.comments);

					commadapter = new CommentAdapter(LivePlayInfoActivity.this,
							commlist, R.layout.comment_layoutitem);
					mScrollviewListview.setAdapter(commadapter);
					commadapter.notifyDataSetChanged();
					// An empty list shows "暂无评论"; four comments show "共4条评论".
					if (commlist.size() == 0) {
						commentView.setText("暂无评论");
					} else {
						commentView.setText("共" + commlist.size() + "条评论");
					}

					// Any missing key makes getString throw before this point, skipping the
					// remaining updates; the catch below still closes the dialog.
					LoadingDialog.finishDialog();
					// Hands the host's phone, nickname and avatar URL to DemoHelper.saveEaseMap.
					DemoHelper.getInstance().saveEaseMap(phone,
							object.getString("nickname"),
							object.getString("headimg"));
				} catch (JSONException e) {
					e.printStackTrace();
					LoadingDialog.finishDialog();
				}

			}

			@Override
			public void onFailure(String json) {
				LoadingDialog.finishDialog();
				Toast.makeText(LivePlayInfoActivity.this, "加载失败，请重试！", Toast.LENGTH_LONG).show();
			}

		});
	}

	private void initView() {
		titTextView.setText("直播详情");
		usp = new UserSharedPreferences(this);

		leftButton.setOnClickListener(LivePlayInfoActivity.this);
		rightButton.setOnClickListener(LivePlayInfoActivity.this);
		rightButton.setImageResource(R.drawable.sharepig);// 分享按钮

		mLayout.setOnClickListener(LivePlayInfoActivity.this);
		liveorder.setOnClickListener(LivePlayInfoActivity.this);// 下单

		mChart.setOnClickListener(LivePlayInfoActivity.this);// 联系
		// Keeps the comment list from taking focus.
		mScrollviewListview.setFocusable(false);

		// 分享按钮
		rightButton.setOnClickListener(LivePlayInfoActivity.this);
		// 评论直播
		livecommentButton.setOnClickListener(LivePlayInfoActivity.this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_finish:
			finish();
			break;
		case R.id.titlebar_right_imagebutton:
			showShare();
			break;

		case R.id.livecommentbtn:
			// 评论跳转
			Intent intent = new Intent();
			intent.setClass(LivePlayInfoActivity.this,
					CommentActivity.class);
			// live_id is null until the details have loaded.
			intent.putExtra("id", live_id);// 直播的id
			intent.putExtra("url", HttpUtils.livecommentlist);// 获取评论的路径
			intent.putExtra("posturl", HttpUtils.livecomment_post);// 评论提交的路径
			startActivity(intent);
			break;

		case R.id.shoucan_linearlayout:// 收藏
			// The request's reply is ignored and the look is flipped at once, so the icon follows
			// the local toggle, not the server.
			liveClion();
			if (isfalg) {
				shoucanButton
						.setTextColor(getResources().getColor(
								R.color.maintextcolor));
				shoucImageView
						.setImageResource(R.drawable.shoucanselect);
				isfalg = false;
			} else {
				shoucanButton.setTextColor(getResources().getColor(
						R.color.sectextcolor));
				shoucImageView.setImageResource(R.drawable.shoucanwhite);
				isfalg = true;
			}

			break;

		case R.id.liveplayOrder:
			if (phone == null) {// 详情尚未加载
				break;
			}
			// Ordering is refused when the host's phone equals the logged-in user name.
			if (phone.equals(usp.getUserName())) {
				Toast.makeText(LivePlayInfoActivity.this, "自己发布的产品不可以自己下单",
						Toast.LENGTH_LONG).show();
			} else {
				// Drops the first character of the shown total and parses the rest, so "¥25.5"
				// gives 25.5 and places the order, while "¥0" shows the sold-out toast; text that
				// does not parse makes Double.valueOf throw NumberFormatException.
				if (Double.valueOf(allPrice.getText().toString().substring(1)) > 0) {
					livePlayOrder();
				} else {
					Toast.makeText(LivePlayInfoActivity.this, "商品已卖完", Toast.LENGTH_LONG)
							.show();
				}

			}

			break;
		case R.id.playinfo_chart:
			if (phone == null) {// 详情尚未加载
				break;
			}
			if (phone.equals(usp.getUserName())) {
				Toast.makeText(LivePlayInfoActivity.this, "不能与自己联系",
						Toast.LENGTH_LONG).show();
			} else {
				Intent mIntent = new Intent();
				mIntent.setClass(LivePlayInfoActivity.this, MyChatActivity.class);
				mIntent.putExtra("userId", phone);
				// The chat screen receives the host's phone as the user id.
				mIntent.putExtra("chatType", 1);
				startActivity(mIntent);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Posts the user and broadcast ids to the collection endpoint; both callbacks are empty, so
	 * neither success nor failure changes the screen.
	 */
	private void liveClion() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneid", usp.getUserName());
		params.addBodyParameter("collection_liveid", live_id);
		Helper.Post(HttpUtils.collection_live, params, new OnHandleCallback() {

			@Override
			public void onSuccess(String json) {
			}

			@Override
			public void onFailure(String json) {
			}
		});
	}

	// 分享
	private void showShare() {
		// Initialises ShareSDK on every tap before building the share panel.
		ShareSDK.initSDK(LivePlayInfoActivity.this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle("旅淘淘");
		// 标题的网络链接
		oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.soltenia.android.edinburghtravel");
		// 分享文本
		oks.setText(miaosuTView.getText().toString());
		// 图片的网络地址
		oks.setImageUrl("http://www.travel-api.example/api/applogo.png");
		oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.soltenia.android.edinburghtravel");
		// The share text and comment both take the description as it reads at tap time, which is
		// empty if the details have not loaded.
		oks.setComment(miaosuTView.getText().toString());
		// 分享此内容的网站名称
		oks.setSite("旅淘淘");
		// 分享此内容的网站地址
		oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.soltenia.android.edinburghtravel");

		// 启动分享GUI
		oks.show(this);
	}

	// 直播商品下单
	private void livePlayOrder() {
		// The buyer is the logged-in user and the seller is the host phone from the loaded
		// details.
		RequestParams params = new RequestParams();
		params.addBodyParameter("buyphone", usp.getUserName());
		params.addBodyParameter("buyhandphone", phone);
		// The amount sent is the total text without its first character, the same value checked in
		// onClick.
		params.addBodyParameter("lastmoney", allPrice.getText().toString()
				.substring(1));
		params.addBodyParameter("live_id", live_id);
		// Item counts and ids are read from static methods on LiveplayInfoAdapter.
		params.addBodyParameter("count", LiveplayInfoAdapter.getCountString());
		params.addBodyParameter("id", LiveplayInfoAdapter.shopidString());
		Helper.Post(HttpUtils.liveplayorder, params, new OnHandleCallback() {

			@Override
			public void onSuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
					String flag = object.getString("data");

					// Only a "data" value of "1" counts as success; anything else shows "下单失败！".
					if ("1".equals(flag)) {
						System.out.println(json + "----xiadansuc-----");
						Toast.makeText(LivePlayInfoActivity.this, "下单成功！",
								Toast.LENGTH_LONG).show();

						Intent intent = new Intent();
						intent.setClass(LivePlayInfoActivity.this,
								OrderInfoActivity.class);
						intent.putExtra("live_id", live_id);
						intent.putExtra("buyhendphone", phone);// 店主电话
						intent.putExtra("lastmoney",
								allPrice.getText().toString().substring(1));
						intent.putExtra("shopnum", shopnums.getText().toString());
						intent.putExtra("count", LiveplayInfoAdapter.getCountString());
						intent.putExtra("id", LiveplayInfoAdapter.shopidString());
						// optString yields an empty string when the key is absent, where getString
						// would throw.
						intent.putExtra("live_order_number", object.optString("live_order_number"));
						startActivity(intent);

						// Closes this screen so going back from the order screen does not return
						// here.
						LivePlayInfoActivity.this.finish();
					} else {
						Toast.makeText(LivePlayInfoActivity.this, "下单失败！",
								Toast.LENGTH_LONG).show();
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closes any loading dialog still showing before leaving; the method returns false for
			// every key.
			LoadingDialog.finishDialog();
			finish();
		}
		return false;
	}

}
