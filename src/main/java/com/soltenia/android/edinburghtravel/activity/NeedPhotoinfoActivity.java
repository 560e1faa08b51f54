/*
 * Shows a large image with a horizontal strip of thumbnails that picks which image fills it.
 * onCreate reads the "falg" extra to choose one of three loaders. "123" posts "goodid" to
 * show_needpic and expects a bare JSON array of URLs. "666" posts "id" to show_livepic. Any other
 * value, including a missing extra, posts "photo" to the URL held in the "urls" extra; that
 * response is an object whose "data" holds the URLs and whose "address" gives the photo location.
 * Every loader appends to the list the adapter shows, displays the first image and closes the
 * loading dialog.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.NeedPhotoAdapter;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HorizontalListView;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.LoadingDialog;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大图显示界面
 *
 */
public class NeedPhotoinfoActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.needimageviewbig)
	private ImageView bigImageView;
	@ViewInject(R.id.needpic_horizontallistview)
	private HorizontalListView listview;
	@ViewInject(R.id.needdissinagebtn)
	private ImageButton mImageButton;
	@ViewInject(R.id.photoaddress_view)
	private TextView mTextView;
	private UserSharedPreferences usp;
	/**
	 * The adapter and all three loaders share this list. Loaders add items in place and then call
	 * notifyDataSetChanged, so the thumbnail strip picks up new images without a new adapter.
	 */
	private List<String> list = new ArrayList<String>();
	private NeedPhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.needphotoinfo_layout);
		ViewUtils.inject(this);
		usp = new UserSharedPreferences(this);
		initView();
		Intent intent = getIntent();
		String str2 = intent.getStringExtra("falg");
		// Calling equals on the literal stays null-safe when the extra is absent. In that case
		// control falls to the final branch.
		if ("123".equals(str2)) {//我的需求的图片展示
			initDatas(intent.getStringExtra("goodid"));
		}else if("666".equals(intent.getStringExtra("falg"))){//直播
			LiveplayPic(intent.getStringExtra("id"));
		}else {

			initData(intent.getStringExtra("photo"),intent.getStringExtra("urls"));
		}

		// onSuccess calls adapter.notifyDataSetChanged, so the adapter must exist by the time a
		// response callback runs.
		adapter = new NeedPhotoAdapter(NeedPhotoinfoActivity.this, list);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initDatas(String goodId){
		// The dialog opens before the request. Both exits of onSuccess close it, whether parsing
		// succeeds or fails.
		LoadingDialog.startDialog(NeedPhotoinfoActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("buyer_good_id", goodId);
		Helper.Post(HttpUtils.show_needpic, params, new OnHandleCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					// Unlike the other two loaders, this endpoint returns a top-level array, not
					// an object with a "data" key.
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						list.add(jsonArray.getString(i));
					}
					// An empty array leaves the big image unset and the strip empty; the dialog is
					// still closed.
					if (list.size() != 0) {
						ImageLoader loader = ImageLoader.getInstance();
						loader.displayImage(list.get(0), bigImageView, DisplayImageOptionsUtil.getOptions());
						adapter.notifyDataSetChanged();
					}
					// finishDialog is reached here when parsing succeeds, in the catch when it fails.
					LoadingDialog.finishDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					LoadingDialog.finishDialog();
				}
			}
			@Override
			public void onFailure(String result) {

			}
		});
	}
	/**
	 * The request URL comes from the caller through the "urls" extra, so the endpoint depends on
	 * which screen opened this one.
	 */
	private void initData(String ordernumber,String url) {
		LoadingDialog.startDialog(NeedPhotoinfoActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_number", ordernumber);
		System.out.println(ordernumber+"---"+url);
		Helper.Post(url, params,new OnHandleCallback() {
			@Override
			public void onSuccess(String result) {
				System.out.println(result + "----photo-----");
				try {
					JSONObject json = new JSONObject(result);
					// getString returns the text of the "data" value and that text is then parsed
					// again. This works whether the server sends a nested array or an array
					// encoded as a string.
					JSONArray jarray = new JSONArray(json.getString("data"));
					for (int i = 0; i < jarray.length(); i++) {
						list.add(jarray.getString(i));
					}
					// A missing "address" throws here after the list is filled, so the first image
					// is not shown; the catch closes the dialog.
					mTextView.setText("图片定位来自："+json.getString("address"));
					if (list.size() != 0) {
						ImageLoader loader = ImageLoader.getInstance();
						loader.displayImage(list.get(0), bigImageView, DisplayImageOptionsUtil.getOptions());
						adapter.notifyDataSetChanged();
					}
					LoadingDialog.finishDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					LoadingDialog.finishDialog();
				}
			}

			@Override
			public void onFailure(String result) {

			}
		});
	}

	/**
	 * Same parsing as initData, except that no "address" is read. A response without it still
	 * shows the images.
	 */
	private void LiveplayPic(String id){
		LoadingDialog.startDialog(NeedPhotoinfoActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		Helper.Post(HttpUtils.show_livepic, params,new OnHandleCallback() {
			@Override
			public void onSuccess(String result) {
				System.out.println(result + "----photo-----");
				try {
					JSONObject json = new JSONObject(result);
					JSONArray jarray = new JSONArray(json.getString("data"));
					for (int i = 0; i < jarray.length(); i++) {
						list.add(jarray.getString(i));
					}
					if (list.size() != 0) {
						ImageLoader loader = ImageLoader.getInstance();
						loader.displayImage(list.get(0), bigImageView, DisplayImageOptionsUtil.getOptions());
						adapter.notifyDataSetChanged();
					}
					LoadingDialog.finishDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					LoadingDialog.finishDialog();
				}
			}

			@Override
			public void onFailure(String result) {

			}
		});
	}

	private void initView() {
		titTextView.setText("需求");
		leftButton.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		mImageButton.setOnClickListener(this);
		ScreenUtils.setTransparentStatusBar(this);
	}

	/**
	 * The close button over the image and the title-bar back button both finish the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.needdissinagebtn:
				finish();
				break;
			case R.id.titlebar_finish:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {
		// Marks the tapped thumbnail as selected, and the refresh that follows redraws the strip
		// with the highlight moved.
		adapter.setSeclection(position);
		adapter.notifyDataSetChanged();
		ImageLoader loader = ImageLoader.getInstance();
		// The position indexes the same list the adapter shows. For example, tapping the third
		// thumbnail loads list.get(2) into the big view.
		loader.displayImage(list.get(position), bigImageView, DisplayImageOptionsUtil.getOptions());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses the loading dialog before finishing, so a dialog opened for a pending
		// request does not outlive the screen. Returning false leaves every key reported as
		// unhandled.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			LoadingDialog.finishDialog();
			finish();
		}
		return false;
	}
}
