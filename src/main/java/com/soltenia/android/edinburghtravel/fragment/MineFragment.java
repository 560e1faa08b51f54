/*
 * Builds the personal-center screen: onCreateView inflates the layout and lets xUtils fill the
 * annotated view fields, then onActivityCreated runs initView before initData. initView creates
 * the UserSharedPreferences that both network callbacks read, so it has to come first. It also
 * uses the stored login flag to show either the seller row or the seller-registration row, and it
 * sends every row's clicks to this fragment. initData and onResume post the stored phone number to
 * the same profile endpoint and fill the avatar, nickname and title. Only initData also stores the
 * returned "stat" value and passes the profile to DemoHelper.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.BuyerregistrationActivity;
import com.soltenia.android.edinburghtravel.activity.DirectorderActivity;
import com.soltenia.android.edinburghtravel.activity.MyAddressActivity;
import com.soltenia.android.edinburghtravel.activity.MyMoneyActivity;
import com.soltenia.android.edinburghtravel.activity.MycollectionActivity;
import com.soltenia.android.edinburghtravel.activity.MyliveplayActivity;
import com.soltenia.android.edinburghtravel.activity.MyneedActivity;
import com.soltenia.android.edinburghtravel.activity.MyorderFragmentActivity;
import com.soltenia.android.edinburghtravel.activity.Personalinformation;
import com.soltenia.android.edinburghtravel.activity.SettingActivity;
import com.soltenia.android.edinburghtravel.charting.help.DemoHelper;
import com.soltenia.android.edinburghtravel.utils.CircleImageView;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.MyApplication;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**个人中心界面*/
public class MineFragment extends Fragment implements View.OnClickListener{
	@ViewInject(R.id.mine_userimageview)
	private CircleImageView mCircleImageView;//头像
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;//主标题
	@ViewInject(R.id.myaddress_layout)
	private LinearLayout myaddressLayout;//我的常用地址
	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;//左边按钮
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;//右边按钮
	@ViewInject(R.id.mine_myorderlinear)
	private LinearLayout myOrderLayout;//我的发单
	@ViewInject(R.id.mycollection_layout)
	private LinearLayout mycollection;//我的收藏

	@ViewInject(R.id.myneed_layout)
	private LinearLayout myneedlayout;//我的需求

	@ViewInject(R.id.mine_username)
	private TextView username;//用户名

	@ViewInject(R.id.mine_usernameinfo)
	private TextView usernameinfo;//用户头衔
	@ViewInject(R.id.mine_myliveorderlinear)
	private LinearLayout myLiveorderLayout;//我的接单layout

	@ViewInject(R.id.myliveplay_layout)
	private LinearLayout myliveplay;//我是卖家
	/**
	 * Not injected: initView creates it, and initData and onResume read the phone number from it,
	 * so neither request can run before initView.
	 */
	private UserSharedPreferences usp;
	/**
	 * This row and myliveplay are shown one at a time; initView picks which one from the stored
	 * login flag.
	 */
	@ViewInject(R.id.myliveplay_register)
	private LinearLayout buysresiterLayout;//没成为卖家，便显示注册界面
	@ViewInject(R.id.myliveplay_money)
	private LinearLayout myMoneyLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_fragment_layout, container ,false);
		// Injection must happen before initView touches any field, or every view reference would
		// still be null.
		ViewUtils.inject(this, view);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initView sets usp, which initData dereferences at once to build its
		// request.
		initView();
		initData();
	}
	/**网络请求用户数据，并装载*/
	private void initData() {
		RequestParams params = new RequestParams();
		// The stored user name is the phone number, and the profile endpoint identifies the user
		// by it.
		params.addBodyParameter("phone", usp.getUserName());
		Helper.Post(HttpUtils.persionmsg, params, new OnHandleCallback() {
			@Override
			public void onSuccess(String json) {
				System.out.println(json+"---msg---");
				JSONObject object;
				try {
					object = new JSONObject(json);
					ImageLoader imageLoader = ImageLoader.getInstance();
					// getString throws JSONException when a key is absent, which skips every later
					// step. For example, without "production" the avatar and nickname are set, but
					// "stat" is not stored and DemoHelper is not called.
					imageLoader.displayImage(object.getString("headimg"), mCircleImageView, DisplayImageOptionsUtil.getOptions());
					username.setText(object.getString("nickname"));
					usernameinfo.setText(object.getString("production"));
					// The saved flag is what initView compares with "0" the next time the view is
					// built. The rows on the current screen are not switched by this response.
					usp.setLoginFalg(object.getString("stat"));
					// Hands the phone number, nickname and avatar URL to DemoHelper's saveEaseMap.
					DemoHelper.getInstance().saveEaseMap(usp.getUserName(), object.getString("nickname"), object.getString("headimg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// A failed request is ignored; the views keep whatever they showed before.
			@Override
			public void onFailure(String json) {
				
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", usp.getUserName());
		Helper.Post(HttpUtils.persionmsg, params, new OnHandleCallback() {
			@Override
			public void onSuccess(String json) {
				JSONObject object;
				try {
					object = new JSONObject(json);
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(object.getString("headimg"), mCircleImageView, DisplayImageOptionsUtil.getOptions());
					username.setText(object.getString("nickname"));
					usernameinfo.setText(object.getString("production"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String json) {
				
			}
		});
	}
	/**控件相关初始化*/
	private void initView() {
		usp = new UserSharedPreferences(getActivity());
		// Only the exact string "0" shows the registration row. Any other value, including null
		// (the literal's equals handles it), shows the seller row.
		if("0".equals(usp.getLoginFalg())){
			buysresiterLayout.setVisibility(View.VISIBLE);
			myliveplay.setVisibility(View.GONE);
		}else{
			myliveplay.setVisibility(View.VISIBLE);
			buysresiterLayout.setVisibility(View.GONE);
		}
		titTextView.setText("个人中心");
		// INVISIBLE hides the back button but keeps its space in the title bar, unlike GONE.
		leftButton.setVisibility(View.INVISIBLE);
		myOrderLayout.setOnClickListener(this);
		mycollection.setOnClickListener(this);
		myneedlayout.setOnClickListener(this);
		myliveplay.setOnClickListener(this);
		myaddressLayout.setOnClickListener(this);
		rightButton.setImageResource(R.drawable.setting_pic);
		rightButton.setOnClickListener(this);
		buysresiterLayout.setOnClickListener(this);
		myLiveorderLayout.setOnClickListener(this);
		mCircleImageView.setOnClickListener(this);
		myMoneyLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Every click listener set in initView lands here; each id opens one activity, and ids
		// without a case do nothing.
		switch (v.getId()) {
		case R.id.mine_userimageview://个人信息管理界面
			startActivity(new Intent(getActivity(), Personalinformation.class));
			break;
		case R.id.mine_myorderlinear://我的发单
			startActivity(new Intent(getActivity(),MyorderFragmentActivity.class));
			break;
		case R.id.mine_myliveorderlinear:
			startActivity(new Intent(getActivity(), DirectorderActivity.class));
			break;
		case R.id.myneed_layout://我的需求
			startActivity(new Intent(getActivity(),MyneedActivity.class));
			break;
		case R.id.mycollection_layout://我的收藏
			startActivity(new Intent(getActivity(),MycollectionActivity.class));
			break;
		case R.id.myaddress_layout://我的常用地址
			startActivity(new Intent(getActivity(),MyAddressActivity.class));
			break;
		case R.id.myliveplay_layout://我是卖家接单页面
			startActivity(new Intent(getActivity(),MyliveplayActivity.class));
			break;
		case R.id.myliveplay_register://我要成就卖家个人信息注册提交页面
			// The registration row checks the global MyApplication.upstat, not the stored login
			// flag. "0" shows the waiting toast instead of opening the registration form.
			if("0".equals(MyApplication.upstat)){
				Toast.makeText(getActivity(), "信息审核中，请耐心等待！", Toast.LENGTH_LONG).show();
			}else{
				startActivity(new Intent(getActivity(),BuyerregistrationActivity.class));
			}
			break;
		case R.id.myliveplay_money:
			startActivity(new Intent(getActivity(),MyMoneyActivity.class));
			break;
		case R.id.titlebar_right_imagebutton:
			startActivity(new Intent(getActivity(),SettingActivity.class));
			break;
		default:
			break;
		}
	}
}
