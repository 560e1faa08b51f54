/*
 * Activity screen where a buyer publishes a new goods request, or edits an existing one, and posts
 * it to the server as form fields. The photos are sent as Base64 text. Up to four photos come from
 * the camera or gallery and pass through a system crop activity before being added. Four parallel
 * lists hold the photos, indexed together: drr, bmp, bitList and PhotoActivity.bitmap. In edit
 * mode the existing record is fetched, its images are downloaded on a background thread, and a
 * Handler message rebuilds the photo grid on the main thread. Popup windows for goods type,
 * currency and region write into fields that SendbuysInfo reads and validates at submit time.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.SelectAddressActivity;
import com.soltenia.android.edinburghtravel.adapter.CityDataAdapter;
import com.soltenia.android.edinburghtravel.adapter.GoodsTypeAdapter;
import com.soltenia.android.edinburghtravel.adapter.PriceTypeAdapter;
import com.soltenia.android.edinburghtravel.adapter.SevencontinentsAdapter;
import com.soltenia.android.edinburghtravel.bean.AddressListDatabean;
import com.soltenia.android.edinburghtravel.bean.GoodTypeBean;
import com.soltenia.android.edinburghtravel.bean.PriceTypeData;
import com.soltenia.android.edinburghtravel.bean.SevencontinentsBean;
import com.soltenia.android.edinburghtravel.photo.Bimp;
import com.soltenia.android.edinburghtravel.photo.PhotoActivity;
import com.soltenia.android.edinburghtravel.photo.PhotoFileUtils;
import com.soltenia.android.edinburghtravel.utils.CustomDialog;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.LoadingDialog;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 买家发布界面
 */
public class Buyerrelease_Fragment extends Activity implements OnClickListener, OnItemClickListener {
	/* 初始化view */
	@ViewInject(R.id.SendbuysInfo_btn)
	private Button sendButton;// 发送
	@ViewInject(R.id.select_linearlayout)
	private LinearLayout mAddressLayout;// 地区
	@ViewInject(R.id.buyershoptypetv)
	private TextView typeTextView;// 商品类别
	@ViewInject(R.id.buyerr_pricetype)
	private TextView typePriceTextView;// 汇率
	@ViewInject(R.id.buyerr_shopname)
	private EditText shopname;// 商品名称
	@ViewInject(R.id.buyerr_size)
	private EditText size;// 规格
	@ViewInject(R.id.buyerr_price)
	private EditText pricEditText;// 价钱
	@ViewInject(R.id.buyerr_numbers)
	private EditText numberEditText;// 数量
	@ViewInject(R.id.citytextview)
	private TextView cityTextView;// 地区城市
	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftImageButton;// 左上侧按钮
	@ViewInject(R.id.selectadr_layout1)
	private LinearLayout layout;// 地址布局
	@ViewInject(R.id.buysaddresstop)
	private TextView addressTextView;// 地区文本
	@ViewInject(R.id.titlebar_textview)
	private TextView mTextView;
	@ViewInject(R.id.noScrollgridview)
	private GridView gridview;
	@ViewInject(R.id.buyerrelea_linearlayout)
	private LinearLayout mLayout;
	/**
	 * Replaced by a fresh instance on every gridviewInit call; the delete buttons and the submit
	 * success callback both rely on it reflecting the current bmp list.
	 */
	private GridAdapter adapter; // 图片适配器
	/**
	 * Read once in initView; (int)(dp * 9.4f) is the pixel width of each photo cell in
	 * gridviewInit.
	 */
	private float dp;
	/**
	 * Set by the region popup or by the edit-mode load; SendbuysInfo refuses to submit while it is
	 * empty.
	 */
	private String cityid;// 城市id
	@ViewInject(R.id.selectimg_horizontalScrollView)
	private HorizontalScrollView selectimg_horizontalScrollView;
	@ViewInject(R.id.shouhuo_adr_layout1)
	private LinearLayout shouhuoLayout;// 收货地址布局
	@ViewInject(R.id.addadr_orderinfo_btn1)
	private Button goAdrButton;// 新建地址按钮
	@ViewInject(R.id.orderinfoa_name1)
	private TextView nameTextView;
	@ViewInject(R.id.orderinfoa_phone1)
	private TextView phoneTextView;
	@ViewInject(R.id.orderinfoa_address1)
	private TextView addressView;
	private List<AddressListDatabean.AddressListData> adrList = new LinkedList<AddressListDatabean.AddressListData>();
	/**
	 * Stays null until initDataAdr finds at least one address or an address is picked; a null
	 * value blocks submission.
	 */
	private String adrId;// 收货地址id
	/**
	 * Request codes 0 to 3 must stay distinct because onActivityResult dispatches on them alone.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int ADDRESS_RESOUT = 3;
	/**
	 * One entry per photo slot. startPhotoZoom also appends a pending entry before the crop
	 * returns, so drr.size() is what enforces the four-photo limit.
	 */
	public List<String> drr = new ArrayList<String>(); // 获取SD卡图片路径
	/**
	 * Thumbnails shown in the grid; index i here matches index i in bitList, drr and
	 * PhotoActivity.bitmap, and every add or remove must touch all four.
	 */
	public List<Bitmap> bmp = new ArrayList<Bitmap>();// 获取bitmap
	/**
	 * Rebuilt from bitList.size() on each submit, so its earlier contents never reach the request.
	 */
	private List<String> photoSize = new ArrayList<String>();// 存储图片后缀的集合
	public StringBuilder builder = new StringBuilder();
	/**
	 * Each entry is a Base64 PNG followed by a comma; SendbuysInfo concatenates them and strips
	 * the final comma.
	 */
	private List<String> bitList = new ArrayList<String>();// bitmap转换字符串集合
	private static final int RESULT_LOAD_IMAGE = 1;// 从相册选择图片常量
	private Uri photoUri;
	private static final int CUT_PHOTO_REQUEST_CODE = 2;
	private UserSharedPreferences usp;
	/**
	 * Both default to "1" for a new post. With huilv at "1", the 8000 limit in SendbuysInfo
	 * applies to the price exactly as typed.
	 */
	private String pricetypenum="1";
	private String huilv="1";
	/**
	 * Endpoint for a new post; initView switches it to the edit endpoint when edit mode is
	 * requested.
	 */
	private String url=HttpUtils.buyerpublishpost;
	/**
	 * Holds the "falg" extra; the value "falgneed" selects edit mode both in initView and in
	 * SendbuysInfo, which then adds buyer_good_id.
	 */
	private String falg;
	private String buyer_good_id;
	// 网络图片加载完成后刷新图片列表
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 273 is posted by the edit-mode image thread once all downloads finish. The handler
			// was created with the activity on the main thread, so gridviewInit touches views from
			// that thread.
			if (msg.what == 273) {
				gridviewInit();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyerrelease_layout);
		// Injection must run before initView, which dereferences the injected views.
		ViewUtils.inject(this);
		ScreenUtils.setTransparentStatusBar(this);
		// usp must exist before initDataAdr, which reads the user name from it as the request key.
		usp = new UserSharedPreferences(Buyerrelease_Fragment.this);
		initView();
		initDataAdr();
	}

	private void initView() {
		mTextView.setText("买家发布");
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉点击的背景
		dp = getResources().getDimension(R.dimen.dp);
		Intent intent=getIntent();
		falg=intent.getStringExtra("falg");
		// Edit mode: fill the form from the server record instead of starting empty.
		if("falgneed".equals(intent.getStringExtra("falg"))){
			mTextView.setText("商品编辑");
			RequestParams params=new RequestParams();
			params.addBodyParameter("buyer_good_id", intent.getStringExtra("id"));
			Helper.Post("http://www.shop-api.example/api/home/index/edit_need", params, new OnHandleCallback() {
				
				@Override
				public void onSuccess(String json) {
					try {
						JSONObject object=new JSONObject(json);
						// The "data" member is read as a string and parsed a second time as its
						// own JSON object.
						final JSONObject obj=new JSONObject(object.getString("data"));
						shopname.setText(obj.getString("buyer_goods_name"));
						size.setText(obj.getString("buyer_goods_rule"));
						typeTextView.setText(obj.getString("buyer_good_type"));
						numberEditText.setText(obj.getString("buyer_goods_count"));
						pricEditText.setText(obj.getString("buyer_goods_price"));
						typePriceTextView.setText(obj.getString("buyer_goods_pricetype"));
						addressTextView.setText(obj.getString("region1"));
						cityTextView.setText(obj.getString("region2"));
						buyer_good_id=obj.getString("buyer_good_id");
						// The stored region id stands in for a region popup selection, so an
						// edited record passes the region check without reopening the popup.
						cityid=obj.getString("buyer_goods_region");
						// 编辑时也取出该币种的汇率，8000人民币的检查才按原币种计算
						RequestParams rate=new RequestParams();
						rate.addBodyParameter("id", obj.getString("buyer_goods_pricetypenum"));
						Helper.Post("http://www.shop-api.example/api/home/index/huilv_one", rate, new OnHandleCallback() {
							@Override
							public void onSuccess(String json) {
								try {
									huilv=new JSONObject(json).getString("data");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String json) {
							}
						});
						// The currency id is kept for submission, then the images are downloaded
						// on a new thread because GetLocalOrNetBitmap does blocking network reads.
						pricetypenum=obj.getString("buyer_goods_pricetypenum");						new Thread(new Runnable() {							
							@Override
							public void run() {
								try {
									// buyer_goods_imgs is a JSON array of image URLs, itself
									// stored as a string.
									JSONArray array=new JSONArray(obj.getString("buyer_goods_imgs"));
									for (int i = 0; i < array.length(); i++) {
										// Each URL is decoded three separate times, so bmp,
										// bitList and PhotoActivity.bitmap get distinct Bitmap
										// objects. Recycling one list's entry, as onDestroy and
										// the delete button do, then leaves the others intact.
										Bitmap shown = GetLocalOrNetBitmap(array.getString(i));
										Bitmap sent = GetLocalOrNetBitmap(array.getString(i));
										Bitmap preview = GetLocalOrNetBitmap(array.getString(i));
										synchronized (Buyerrelease_Fragment.this) {// 与onDestroy互斥；界面已销毁（列表已回收清空）就不再加入
											if (isDestroyed()) {
												return;
											}
											bmp.add(shown);
											bitList.add(bitmaptoString(sent)+",");
											PhotoActivity.bitmap.add(preview);
											// A path built from the loop index keeps drr the same
											// length as bmp, so the four-photo limit and
											// index-based removal still line up.
											drr.add(PhotoFileUtils.SDPATH+i+".JPEG");
										}
									}
									// Sent only after the whole loop, so the grid is rebuilt once
									// with every downloaded image; a JSONException skips it.
									handler.sendEmptyMessage(273);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(String json) {
					
				}
			});
			// The endpoint switches as soon as edit mode is detected, before the record has even
			// arrived.
			url="http://www.shop-api.example/api/home/index/edit_need_post";
		}else{
			// A new post has no photos yet, so the grid is built at once and shows only the add
			// cell.
			gridviewInit();
		}
		
		addressTextView.setFocusable(false);
		mAddressLayout.setOnClickListener(this);
		typeTextView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		typePriceTextView.setOnClickListener(this);
		leftImageButton.setOnClickListener(this);
		layout.setOnClickListener(this);
		goAdrButton.setOnClickListener(this);
	}

	private void initDataAdr() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("buyer_regphone", usp.getUserName());
		Helper.Post(HttpUtils.showAddressList, params, new OnHandleCallback() {

			@Override
			public void onSuccess(String json) {
				// Fetches the user's saved delivery addresses, keyed by the phone number stored as
				// the user name.
				AddressListDatabean bean = Helper.jsonToBean(json, AddressListDatabean.class);
				adrList.clear();
				adrList.addAll(bean.data);
				// No saved address: show the "new address" layout and hide the selected-address
				// layout, leaving adrId null so submission is blocked.
				if (adrList.size() == 0) {
					shouhuoLayout.setVisibility(View.VISIBLE);
					layout.setVisibility(View.GONE);
				} else {
					shouhuoLayout.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					// With one or more addresses, the first is preselected; the address screen can
					// replace it through ADDRESS_RESOUT.
					adrId = adrList.get(0).id;
					nameTextView.setText("收货人：" + adrList.get(0).name);
					phoneTextView.setText(adrList.get(0).phone);
					addressView.setText("收货地址：" + adrList.get(0).province + adrList.get(0).city + adrList.get(0).area
							+ adrList.get(0).xqaddress);
				}
			}

			@Override
			public void onFailure(String json) {
			}
		});
	}

	// 获取网络bitmap----原理跟获取网络流一样
	public Bitmap GetLocalOrNetBitmap(String url) {
		// Downloads the URL fully into memory through two 512-byte buffered streams and copy, then
		// decodes the bytes. It blocks, so it must run off the main thread.
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new URL(url).openStream(), 512);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 512);
			copy(in, out);
			out.flush();
			final byte[] data = dataStream.toByteArray();
			// BitmapFactory returns null when the bytes are not a decodable image; that null is
			// returned as is, not replaced by the fallback.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException: the bundled logo drawable is returned in place of the
		// image.
		return BitmapFactory.decodeResource(getResources(), R.drawable.lvtaotaologo);
	}
	/**
	 * Encodes as JPEG at quality 90 before Base64. It returns an empty string for a null bitmap or
	 * when any exception occurs.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		  
        String result = "";  
        ByteArrayOutputStream bos = null;  
        try {  
            if (null != bitmap) {  
                bos = new ByteArrayOutputStream();  
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);//将bitmap放入字节数组流中  
                  
                bos.flush();//将bos流缓存在内存中的数据全部输出，清空缓存  
                bos.close();  
              
                byte[] bitmapByte = bos.toByteArray();  
                result = Base64.encodeToString(bitmapByte, Base64.DEFAULT);  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return result;  
	}
	/**
	 * Copies until end of stream in chunks of up to 1024 bytes, writing only the bytes each read
	 * returned.
	 */
	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[1024];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	// 发消息给网络
	private void SendbuysInfo() {
		// Checks run in a fixed order and only the first failing one shows a toast. Goods type and
		// currency are not checked because their labels always hold some text.
		if (TextUtils.isEmpty(shopname.getText().toString())) {
			Toast.makeText(this, "商品名称不能为空", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(size.getText().toString())) {
			Toast.makeText(this, "商品规格不能为空", Toast.LENGTH_LONG).show();
		} else if (bitList.size() == 0) {
			Toast.makeText(this, "图片不能为空", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(pricEditText.getText().toString())) {
			Toast.makeText(this, "价钱不能为空", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(numberEditText.getText().toString())) {
			Toast.makeText(this, "数量不能为空", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(cityid)) {
			Toast.makeText(this, "地区不能为空", Toast.LENGTH_LONG).show();
		} else if (adrId==null) {
			Toast.makeText(this, "收货地址不能为空", Toast.LENGTH_LONG).show();
		}else {
			// The typed price times huilv must not exceed 8000. For example, a price of 9000 with
			// huilv "1" gives 9000 and is rejected, while 7000 gives 7000 and is sent.
			double pri=Double.valueOf(huilv);
			if((Double.valueOf(pricEditText.getText().toString())*pri)>8000){
				Toast.makeText(this, "价钱最高不能超过8000人民币", Toast.LENGTH_LONG).show();
			}else{
				// Builds one "jpeg," per photo. For two photos the joined string is "jpeg,jpeg,"
				// and becomes "jpeg,jpeg" after the last character is cut.
				photoSize.clear();
				for (int i = 0; i < bitList.size(); i++) {
					photoSize.add("jpeg,");
				}
				StringBuffer sbs = new StringBuffer();
				for (String s : photoSize) {
					sbs.append(s);
				}
				String ss = sbs.toString().substring(0, sbs.toString().length() - 1);
				StringBuffer sb = new StringBuffer();
				for (String s : bitList) {
					sb.append(s);
				}
				// Same trimming for the images: the Base64 strings, joined with commas, without
				// the final comma. This is safe because bitList is known to be non-empty here.
				String pigs = sb.toString().substring(0, sb.toString().length() - 1);
				RequestParams params = new RequestParams();
				// Only edits carry the record id, which tells the edit endpoint which record to
				// update.
				if("falgneed".equals(falg)){
					params.addBodyParameter("buyer_good_id", buyer_good_id);
				}
				// The loading dialog opens before the request; both callbacks close it, and so
				// does the back key in onKeyDown.
				LoadingDialog.startDialog(this);
				params.addBodyParameter("buyer_phone", usp.getUserName());
				params.addBodyParameter("buyer_goods_name", shopname.getText().toString());
				params.addBodyParameter("buyer_goods_rule", size.getText().toString());
				params.addBodyParameter("buyer_good_type", typeTextView.getText().toString());
				params.addBodyParameter("buyer_goods_imgs", pigs);
				params.addBodyParameter("buyer_goods_price", pricEditText.getText().toString());
				params.addBodyParameter("ptype", ss);
				params.addBodyParameter("buyer_goods_count", numberEditText.getText().toString());
				params.addBodyParameter("buyer_goods_region", cityid);
				params.addBodyParameter("buyer_goods_pricetype", pricetypenum);
				params.addBodyParameter("address_id", adrId);
				Helper.Post(url, params, new OnHandleCallback() {
					@Override
					public void onSuccess(String json) {
						// On success the form and photo lists are cleared and the adapter
						// refreshed before the activity finishes.
						LoadingDialog.finishDialog();
						shopname.setText("");
						size.setText("");
						numberEditText.setText("");
						pricEditText.setText("");
						bitList.clear();
						photoSize.clear();
						bmp.clear();
						drr.clear();
						adapter.notifyDataSetChanged();
						Toast.makeText(Buyerrelease_Fragment.this, "发布成功", Toast.LENGTH_LONG).show();
						finish();
					}

					@Override
					public void onFailure(String json) {
						LoadingDialog.finishDialog();
						// On failure every field and photo is kept, so the user can retry without
						// re-entering anything.
						Toast.makeText(Buyerrelease_Fragment.this, "发布失败，请重试！", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buyershoptypetv:
			// Hide the keyboard first so it does not cover the bottom-anchored popup.
			yincangjianp();
			new ShopTypePopupWindows(this, typeTextView);
			break;
		case R.id.buyerr_pricetype:// 选择汇率
			yincangjianp();
			new PricePopupWindows(Buyerrelease_Fragment.this, typePriceTextView);
			break;
		case R.id.select_linearlayout: // popwindow售卖地区
			yincangjianp();
			new PopupWindows(Buyerrelease_Fragment.this, mAddressLayout);
			break;
		case R.id.addadr_orderinfo_btn1:
			Intent intent1 = new Intent();
			intent1.setClass(Buyerrelease_Fragment.this, SelectAddressActivity.class);
			// The "fabu" extra marks the caller for the address screen; its choice comes back
			// through ADDRESS_RESOUT as a "bundle2" bundle.
			intent1.putExtra("selectadr", "fabu");
			startActivityForResult(intent1, ADDRESS_RESOUT);
			break;
		case R.id.selectadr_layout1: {
			// 跳到选择地址
			Intent intent3 = new Intent();
			intent3.setClass(Buyerrelease_Fragment.this, SelectAddressActivity.class);
			intent3.putExtra("selectadr", "fabu");
			startActivityForResult(intent3, ADDRESS_RESOUT);
			break;
		}
		case R.id.SendbuysInfo_btn:// 发送按钮
			// Publishing goes through a confirm dialog; only the positive button calls
			// SendbuysInfo, while cancel and close just dismiss it.
			final CustomDialog dialog = new CustomDialog(this);
			dialog.setTextView("确定要发布该商品？");
			dialog.setpositiveBtn("确定");
			dialog.setnegativeBtn("取消");
			dialog.setOnCancelImageviewListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setOnPositiveListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Buyerrelease_Fragment.this.SendbuysInfo();
					dialog.dismiss();
				}
			});
			dialog.setOnNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.titlebar_finish:
			finish();
			break;
		default:
			break;
		}
	}

	private void yincangjianp() {

		InputMethodManager imm = (InputMethodManager) size.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the window token of the view that currently has focus.
		imm.hideSoftInputFromWindow(Buyerrelease_Fragment.this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void gridviewInit() {

		adapter = new GridAdapter(this);
		adapter.setSelectedPosition(0);
		int size = 0;
		// Cell count: one extra add cell while fewer than four photos are held. For example, 2
		// photos give 3 cells and 4 photos give 4.
		if (bmp.size() < 4) {
			size = bmp.size() + 1;
		} else {
			size = bmp.size();
		}
		ViewGroup.LayoutParams params = gridview.getLayoutParams();
		// The grid width is the cell width times the cell count, so it sits unstretched inside the
		// horizontal scroll view.
		final int width = (int) (dp * 9.4f) * size;
		params.width = width;
		gridview.setLayoutParams(params);
		gridview.setColumnWidth((int) (dp * 9.4f));
		gridview.setStretchMode(GridView.NO_STRETCH);
		gridview.setNumColumns(size);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		ViewTreeObserver vto = selectimg_horizontalScrollView.getViewTreeObserver();
		// Before the next draw the scroll view jumps to its right end, so the newest photo or the
		// add cell is visible.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				selectimg_horizontalScrollView.scrollTo(width, 0);
				ViewTreeObserver vto = selectimg_horizontalScrollView.getViewTreeObserver();
				vto.removeOnPreDrawListener(this);
				// The listener removes itself so the jump happens once per rebuild; returning
				// false cancels that one drawing pass.
				return false;
			}
		});
	}

	public void photo() {
		try {
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String sdcardState = Environment.getExternalStorageState();
			String sdcardPathDir = Environment.getExternalStorageDirectory().getPath() + "/tempImage/";
			File file = null;
			// The camera is launched only when external storage is mounted; otherwise file stays
			// null and nothing happens.
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				File fileDir = new File(sdcardPathDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				file = new File(sdcardPathDir + System.currentTimeMillis() + ".JPEG");
			}
			if (file != null) {
				// photoUri is kept in a field because the camera writes to it and TAKE_PICTURE
				// passes it on to the crop step.
				path = file.getPath();
				photoUri = Uri.fromFile(file);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String path = "";

	// 拍照和相册调用系统控件的处理结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Camera results are ignored once four photo slots are taken or the capture was
			// cancelled.
			if (drr.size() < 4 && resultCode == RESULT_OK) {// 拍摄照片后的回调
				startPhotoZoom(photoUri);
			}
			break;
		case RESULT_LOAD_IMAGE:// 从相册跳转裁剪
			if (drr.size() < 4 && resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					startPhotoZoom(uri);
				}
			}
			break;
		case CUT_PHOTO_REQUEST_CODE:// 裁剪后回传
			// photoSize is cleared here too; SendbuysInfo rebuilds it anyway.
			photoSize.clear();
			if (resultCode == RESULT_OK && data != null) {
				// The last drr entry is the path startPhotoZoom appended just before launching
				// this crop.
				Bitmap bitmap = Bimp.getLoacalBitmap(drr.get(drr.size() - 1));
				PhotoActivity.bitmap.add(bitmap);
				// The unframed bitmap goes to the preview list and a 480 by 480 framed copy goes
				// to the grid.
				bitmap = Bimp.createFramedPhoto(480, 480, bitmap, 0);
				bmp.add(bitmap);
				// Adding to bmp and bitList here, after drr and PhotoActivity.bitmap, restores
				// equal lengths across all four lists.
				bitList.add(bitmaptoString(bitmap) + ",");
				gridviewInit();
			} else if (drr.size() > bmp.size()) {// 放弃裁剪：去掉startPhotoZoom预先加入的路径，否则占用四张图片的名额
				drr.remove(drr.size() - 1);
			}
			break;
		case ADDRESS_RESOUT:// 选择地址回传
			// Backing out of the address screen can return no intent; the current address then
			// stays as it was.
			Bundle b = data == null ? null : data.getBundleExtra("bundle2");
			if (b != null) {
				nameTextView.setText("收货人：" + b.getString("name"));
				phoneTextView.setText(b.getString("phone"));
				addressView.setText("收货地址：" + b.getString("address"));
				adrId = b.getString("adrid");
			}
			break;
		default:
			break;
		}
	}

	public String bitmaptoString(Bitmap bitmap) {
		// 将Bitmap转换成字符串
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect; the bytes become Base64 with
		// the default flags.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void startPhotoZoom(Uri uri) {
		try {
			// The timestamp to the second names the pending file, so two crops in the same second
			// share a name.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String date = sDateFormat.format(new java.util.Date());
			if (!PhotoFileUtils.isFileExist("")) {
				PhotoFileUtils.createSDDir("");
			}
			// The path is appended before the crop launches, so the CUT_PHOTO_REQUEST_CODE branch
			// can find it, or remove it if the crop is abandoned.
			drr.add(PhotoFileUtils.SDPATH + date + ".JPEG");
			// Crop output location handed to the crop activity through EXTRA_OUTPUT.
			Uri imageUri = Uri.parse("file:///sdcard/formats/" + date + ".JPEG");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 480);
			intent.putExtra("outputY", 480);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false);
			// With return-data false the crop result is written to imageUri instead of coming back
			// inside the result intent.
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void onDestroy() {// 与编辑时加载网络图片的线程互斥
		// Removes both photo directories used by PhotoFileUtils, so no crop files outlive the
		// screen.
		PhotoFileUtils.deleteDir(PhotoFileUtils.SDPATH);
		PhotoFileUtils.deleteDir(PhotoFileUtils.SDPATH1);
		// Grid bitmaps and preview bitmaps are recycled separately, then every list is cleared so
		// no recycled bitmap stays reachable through them.
		for (int i = 0; i < bmp.size(); i++) {
			bmp.get(i).recycle();
		}
		for (int i = 0; i < PhotoActivity.bitmap.size(); i++) {
			PhotoActivity.bitmap.get(i).recycle();
		}
		PhotoActivity.bitmap.clear();
		bmp.clear();
		drr.clear();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Position bmp.size() is the add cell, which opens the camera or gallery chooser; any
		// lower position is an existing photo.
		if (arg2 == bmp.size()) {
			String sdcardState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				new PopupWindowPhoto(Buyerrelease_Fragment.this, gridview);
				yincangjianp();
			} else {
				Toast.makeText(Buyerrelease_Fragment.this, "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Opens the preview screen with the tapped index, which matches the photo's position
			// in PhotoActivity.bitmap.
			Intent intent = new Intent(Buyerrelease_Fragment.this, PhotoActivity.class);
			intent.putExtra("ID", arg2);
			startActivity(intent);
		}
	}

	/** GridView Adapter **/
	public class GridAdapter extends BaseAdapter {

		private boolean shape;
		private int selectedPosition = -1;
		private LayoutInflater listContainer;

		public class ViewHolder {
			public ImageView image;
			public Button bt;
		}

		public GridAdapter(Context context) {
			listContainer = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public int getCount() {
			// One more than the photo count while fewer than four photos are held, leaving room
			// for the add cell.
			return (bmp.size() < 4) ? bmp.size() + 1 : bmp.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_published_grida, null);
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.bt = (Button) convertView.findViewById(R.id.item_grida_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cell just past the last photo shows the add icon and has no delete button.
			if (position == bmp.size()) {
				holder.image
						.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				holder.bt.setVisibility(View.GONE);
				if (position == 4) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(bmp.get(position));
				holder.bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Delete removes the same index from all four parallel lists, recycling
						// the grid bitmap first, then rebuilds the grid so positions renumber.
						PhotoActivity.bitmap.remove(position);
						bmp.get(position).recycle();
						bmp.remove(position);
						bitList.remove(position);
						drr.remove(position);
						gridviewInit();
					}
				});
			}

			return convertView;
		}
	}

	public class PopupWindowPhoto extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindowPhoto(Context mContext, View parent) {
			final View view = View.inflate(mContext, R.layout.photo_dialog, null);
			final Animation am = AnimationUtils.loadAnimation(mContext, R.anim.fade_ins);
			view.startAnimation(am);
			// The popup takes the size of the whole form layout and is shown at the top-left
			// corner with no gravity.
			setWidth(mLayout.getWidth());
			setHeight(mLayout.getHeight());
			setBackgroundDrawable(new BitmapDrawable());
			// Not focusable, unlike the three list popups, while taps outside still dismiss it.
			setFocusable(false);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
			update();
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The gallery result returns under RESULT_LOAD_IMAGE and then goes through the
					// same crop step as a camera shot.
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, RESULT_LOAD_IMAGE);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//获得键盘下所按的键事件
		if (keyCode == event.KEYCODE_BACK) {
			LoadingDialog.finishDialog();
			finish();
		}
		// Every key, including back, reports the event as not handled.
		return false;
	}
	public class PopupWindows extends PopupWindow
	{
		/**
		 * Continents fill the left list; the right list holds only the cities of the continent
		 * selected last.
		 */
		private List<SevencontinentsBean.Sevencontinents> leftlist = new LinkedList<SevencontinentsBean.Sevencontinents>();
		private List<SevencontinentsBean.Sevencontinents.CityData> cityDatas = new LinkedList<SevencontinentsBean.Sevencontinents.CityData>();
		private ListView mLeftlistView;
		private ListView mRightListView;
		private Button mButton;
		private SevencontinentsAdapter adapter;
		private CityDataAdapter cityDataAdapter;

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent)
		{
			View view = View.inflate(mContext, R.layout.selectcity_dialog, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			setWidth(mLayout.getWidth());
			setHeight(mLayout.getHeight());
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			mLeftlistView = (ListView) view.findViewById(R.id.leftlistview);
			mRightListView = (ListView) view.findViewById(R.id.rightlistview);
			mButton = (Button) view.findViewById(R.id.dissmissbutton);
			RequestParams params = new RequestParams();

			Helper.Post(HttpUtils.continentandcity, params, new OnHandleCallback()
			{
				@Override
				public void onSuccess(String json){

					System.out.println(json + "------json------");
					SevencontinentsBean bean = Helper.jsonToBean(json, SevencontinentsBean.class);
					leftlist.clear();
					leftlist.addAll(bean.data);
					adapter.notifyDataSetChanged();
					cityDatas.clear();
					// After loading, the first continent's cities are shown before any left-side
					// selection is made.
					cityDatas.addAll(leftlist.get(0).shi);
					cityDataAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(String json){

				}
			});
			adapter = new SevencontinentsAdapter(mContext, leftlist);
			mLeftlistView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			cityDataAdapter = new CityDataAdapter(mContext, cityDatas);
			mRightListView.setAdapter(cityDataAdapter);
			cityDataAdapter.notifyDataSetChanged();
			mLeftlistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){

					cityDatas.clear();
					// Picking a continent swaps the city list, updates the region label and
					// highlights the row; cityid stays unchanged until a city is chosen.
					cityDatas.addAll(leftlist.get(arg2).shi);
					cityDataAdapter.notifyDataSetChanged();
					addressTextView.setText(leftlist.get(arg2).region_name);
					adapter.setSelectedPosition(arg2);
		            adapter.notifyDataSetInvalidated();
				}
			});
			mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){

					cityDataAdapter.setSelectedPosition(arg2);
					cityDataAdapter.notifyDataSetInvalidated();
					cityTextView.setText(cityDatas.get(arg2).region_name);
					PopupWindows.this.dismiss();
					// The city id set here is what SendbuysInfo sends as buyer_goods_region.
					cityid=cityDatas.get(arg2).id;
				}
			});
			mButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v){

					dismiss();
				}
			});
		}
	}

	public class PricePopupWindows extends PopupWindow
	{

		private PriceTypeAdapter ad;
		private List<PriceTypeData.PriceType> pricelist = new LinkedList<PriceTypeData.PriceType>();

		private ListView listsLView;
		private Button mButton;

		@SuppressWarnings("deprecation")
		public PricePopupWindows(Context mContext, View parent)
		{
			View view = View.inflate(mContext, R.layout.huilvlistview_layout, null);

			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			setWidth(mLayout.getWidth());
			setHeight(mLayout.getHeight());

			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			listsLView = (ListView) view.findViewById(R.id.huilvlistview_ids);
			mButton = (Button) view.findViewById(R.id.dissmiss_huilvlayout);

			RequestParams params = new RequestParams();
			Helper.Post("http://www.shop-api.example/api/home/index/huilv", params, new OnHandleCallback()
			{
				@Override
				public void onSuccess(String json){

					PriceTypeData pricedata = Helper.jsonToBean(json, PriceTypeData.class);
					pricelist.clear();
					pricelist.addAll(pricedata.data);
					ad = new PriceTypeAdapter(Buyerrelease_Fragment.this, pricelist, R.layout.courtlistview_item);
					listsLView.setAdapter(ad);
					ad.notifyDataSetChanged();
				}

				@Override
				public void onFailure(String json){

				}
			});

			listsLView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){


					// The chosen currency's id is sent as buyer_goods_pricetype; its name only
					// labels the field.
					pricetypenum = pricelist.get(arg2).id;
					typePriceTextView.setText(pricelist.get(arg2).name);
					dismiss();
					RequestParams params = new RequestParams();
					params.addBodyParameter("id", pricelist.get(arg2).id);
					// The rate is fetched after the popup closes; until the response arrives huilv
					// keeps its previous value for the 8000 check.
					Helper.Post("http://www.shop-api.example/api/home/index/huilv_one", params, new OnHandleCallback()
					{
						@Override
						public void onSuccess(String json){
							try
							{
								JSONObject object=new JSONObject(json);
								huilv=object.getString("data");
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(String json){
						}
					});

				}
			});
			mButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v){
					dismiss();

				}
			});
		}
	}

	public class ShopTypePopupWindows extends PopupWindow
	{

		private GoodsTypeAdapter goodsAdapter;
		private List<GoodTypeBean.GoodType> goodTypes = new LinkedList<GoodTypeBean.GoodType>();

		private ListView listsLView;
		private Button mButton;

		@SuppressWarnings("deprecation")
		public ShopTypePopupWindows(final Context mContext, View parent)
		{
			View view = View.inflate(mContext, R.layout.huilvlistview_layout, null);

			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			setWidth(mLayout.getWidth());
			setHeight(mLayout.getHeight());

			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			listsLView = (ListView) view.findViewById(R.id.huilvlistview_ids);
			mButton = (Button) view.findViewById(R.id.dissmiss_huilvlayout);
			RequestParams param = new RequestParams();
			Helper.Post(HttpUtils.shopTypeString, param, new OnHandleCallback()
			{
				@Override
				public void onSuccess(String json){
					System.out.println(json + "---type---");
					GoodTypeBean goodstypedata = Helper.jsonToBean(json, GoodTypeBean.class);
					goodTypes.clear();
					goodTypes.addAll(goodstypedata.data);
					goodsAdapter = new GoodsTypeAdapter(mContext, goodTypes);
					listsLView.setAdapter(goodsAdapter);
					goodsAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(String json){

				}
			});

			listsLView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){

					// Only the type's display name is kept, and that label text is what is sent as
					// buyer_good_type.
					typeTextView.setText(goodTypes.get(arg2).goodtype_name);
					dismiss();

				}
			});
			mButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v){
					dismiss();

				}
			});
		}
	}
}
