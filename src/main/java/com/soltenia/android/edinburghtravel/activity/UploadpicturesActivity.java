/*
 * Collects up to four cropped pictures in each of three groups and posts them as the goodspic,
 * packpic and signpic fields, together with an order number and the located address. Each group
 * keeps parallel lists: file paths, framed bitmaps for display, and Base64 strings for upload. Its
 * grid adapter reads the bitmap list, and its init method rebuilds the grid whenever that list
 * changes. A tap on the trailing add cell opens a camera-or-gallery popup, the picture then goes
 * through a crop activity, and the crop result is decoded into whichever group the shared falg
 * field names. While the activity is started, the location listener fills the address text; the
 * upload button checks all three groups before building the form POST.
 */
package com.soltenia.android.edinburghtravel.activity;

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
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.baidumap.LocationService;
import com.soltenia.android.edinburghtravel.photo.Bimp;
import com.soltenia.android.edinburghtravel.photo.PhotoActivity;
import com.soltenia.android.edinburghtravel.photo.PhotoFileUtils;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.LoadingDialog;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片
 */
public class UploadpicturesActivity extends Activity implements
		OnClickListener, OnItemClickListener {

	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	@ViewInject(R.id.up_photobtn)
	private Button upButton;
	@ViewInject(R.id.addrestextview)
	private TextView addressView;
	/**
	 * Group one uses gridview1, group two gridview2 and group three gridview3; each grid sits
	 * inside the horizontal scroll view with the same number.
	 */
	private GridView gridview1, gridview2, gridview3;
	private HorizontalScrollView imgScrollView1, imgScrollView2, imgScrollView3;
	private PersonGridAdapter adapter;
	private PersonGridAdapters adapterTwo;
	private PersonGridAdapters3 adapter3;
	/**
	 * The three request codes tell onActivityResult which step returned: camera capture, gallery
	 * pick or crop.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CUT_PHOTO_REQUEST_CODE = 2;
	private static final int RESULT_LOAD_IMAGE = 1;
	/**
	 * Holds "one", "two" or "three", set by the grid that was tapped last; every later result
	 * (camera, gallery, crop) is routed by it. Only one pick-and-crop flow can therefore be in
	 * progress at a time.
	 */
	private String falg;
	/**
	 * Group one: drr holds the expected crop-output paths, bmp the 480x480 framed bitmaps shown in
	 * the grid, and bitList one Base64 string per bitmap, each ending in a comma. The index of a
	 * picture is the same in all three lists.
	 */
	public List<String> drr = new ArrayList<String>();
	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	private List<String> photoSize = new ArrayList<String>();
	public StringBuilder builder = new StringBuilder();
	private List<String> bitList = new ArrayList<String>();
	/**
	 * Group two, the same layout as group one; it is shown by gridview2 and sent as packpic.
	 */
	public List<String> drrs = new ArrayList<String>();
	public List<Bitmap> bmps = new ArrayList<Bitmap>();
	private List<String> photoSizes = new ArrayList<String>();
	public StringBuilder builders = new StringBuilder();
	private List<String> bitLists = new ArrayList<String>();
	/**
	 * Group three, the same layout again; it is shown by gridview3 and sent as signpic.
	 */
	public List<String> drrs3 = new ArrayList<String>();
	public List<Bitmap> bmps3 = new ArrayList<Bitmap>();
	private List<String> photoSizes3 = new ArrayList<String>();
	public StringBuilder builders3 = new StringBuilder();
	private List<String> bitLists3 = new ArrayList<String>();
	/**
	 * Size of one dimension resource in pixels; the grid column width is derived from it.
	 */
	private float dp;
	/**
	 * Camera output file for the pending capture. It must stay set until the TAKE_PICTURE result
	 * arrives, because the camera returns no URI of its own.
	 */
	private Uri photoUri;
	private String path = "";
	private LocationService locationService;
	public Vibrator mVibrator;

	/**
	 * The views must be injected before initView runs, since initView uses the injected title,
	 * button and address fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadpictures_layout);
		ViewUtils.inject(this);
		initView();
		locationService = new LocationService(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		SDKInitializer.initialize(getApplicationContext());
	}

	/***
	 * Start location service
	 */
	@Override
	protected void onStart() {
		super.onStart();
		locationService.registerListener(mListener);
		// A "from" extra of 0 (or no extra) selects the default client option and 1 selects
		// getOption; any other value leaves whatever option the service already holds.
		int mytpe = getIntent().getIntExtra("from", 0);
		if (mytpe == 0) {
			locationService.setLocationOption(locationService
					.getDefaultLocationClientOption());
		} else if (mytpe == 1) {
			locationService.setLocationOption(locationService.getOption());
		}

		// The listener is registered before start so that the first fix is delivered to mListener.
		locationService.start();
	}

	@Override
	protected void onStop() {
		/***
		 * Stop location service
		 */
		locationService.unregisterListener(mListener);
		// The listener is unregistered before the service stops, so no callback reaches this
		// activity while it is stopped.
		locationService.stop();
		super.onStop();
	}

	/**
	 * 初始化页面及相关数据
	 */
	private void initView() {
		titTextView.setText("上传图片");
		leftButton.setOnClickListener(this);
		upButton.setOnClickListener(this);
		gridview1 = (GridView) findViewById(R.id.Scrollgridview1);
		imgScrollView1 = (HorizontalScrollView) findViewById(R.id.img_horizontalScrollView1);
		gridview2 = (GridView) findViewById(R.id.Scrollgridview2);
		imgScrollView2 = (HorizontalScrollView) findViewById(R.id.img_horizontalScrollView2);
		gridview3 = (GridView) findViewById(R.id.Scrollgridview3);
		imgScrollView3 = (HorizontalScrollView) findViewById(R.id.img_horizontalScrollView3);
		gridview1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview3.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Builds all three grids empty. Each one then shows only the add cell until a picture
		// arrives.
		dp = getResources().getDimension(R.dimen.dp);
		gridviewInit1();
		gridviewInit2();
		gridviewInit3();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 返回
		case R.id.titlebar_finish:
			finish();
			break;

		// 上传
		case R.id.up_photobtn:
			// The order number, target URL and buyer phone all come from the launching intent; a
			// missing extra is passed on as null.
			Intent intent = getIntent();
			buyhand_uploadpic(intent.getStringExtra("order_number"),
					intent.getStringExtra("url"), intent.getStringExtra("phone"));

			break;
		default:
			break;
		}
	}

	/**
	 * 上传图片
	 *
	 * @param ordernum
	 *            (订单号)
	 * @param url
	 * @param phone
	 */
	private void buyhand_uploadpic(String ordernum, String url, final String phone) {
		System.out.println(ordernum + "---or--url-" + url);
		// The three checks run in order and only the first empty group is reported. They also
		// guarantee that every substring below has at least one character to drop, because a
		// single image already gives "jpeg," and "X,".
		if (bitList.size() == 0) {
			Toast.makeText(this, "商品图片至少一张", Toast.LENGTH_LONG).show();
		} else if (bitLists.size() == 0) {
			Toast.makeText(this, "包装图片至少一张", Toast.LENGTH_LONG).show();
		} else if (bitLists3.size() == 0) {
			Toast.makeText(this, "码单图片至少一张", Toast.LENGTH_LONG).show();
		} else {
			// one type entry per image, rebuilt on each attempt
			photoSize.clear();
			photoSizes.clear();
			photoSizes3.clear();
			// Builds the type list, which has the same count as the image list. For example, with
			// two goods pictures photoSize is ["jpeg,", "jpeg,"], which is joined to "jpeg,jpeg,"
			// and then trimmed to "jpeg,jpeg".
			for (int i = 0; i < bitList.size(); i++) {
				photoSize.add("jpeg,");
			}
			StringBuffer sbs = new StringBuffer();
			for (Iterator iterator = photoSize.iterator(); iterator.hasNext();) {
				String string = (String) iterator.next();
				sbs.append(string);
			}
			// Drops the last character, the trailing comma, so the server gets a comma-separated
			// list.
			String ss = sbs.toString().substring(0, sbs.toString().length() - 1);
			StringBuffer sb = new StringBuffer();
			// Every bitList entry already ends in a comma, so joining ["A,", "B,"] gives "A,B,"
			// and the trim below leaves "A,B".
			for (Iterator iterator = bitList.iterator(); iterator.hasNext();) {
				String s = (String) iterator.next();
				sb.append(s);
			}
			String pigs = sb.toString()
					.substring(0, sb.toString().length() - 1);
			// Repeats the same join-and-trim for group two, so packpic and packpic_type have
			// matching counts.
			for (int i = 0; i < bitLists.size(); i++) {
				photoSizes.add("jpeg,");
			}
			StringBuffer sbs2 = new StringBuffer();
			for (Iterator iterator = photoSizes.iterator(); iterator.hasNext();) {
				String string = (String) iterator.next();
				sbs2.append(string);
			}
			String ss2 = sbs2.toString().substring(0, sbs2.toString().length() - 1);
			StringBuffer sb2 = new StringBuffer();
			for (Iterator iterator = bitLists.iterator(); iterator.hasNext();) {
				String s = (String) iterator.next();
				sb2.append(s);
			}
			String pigs2 = sb2.toString().substring(0, sb2.toString().length() - 1);
			// Repeats it for group three, so signpic and signpic_type have matching counts.
			for (int i = 0; i < bitLists3.size(); i++) {
				photoSizes3.add("jpeg,");
			}
			StringBuffer sbs3 = new StringBuffer();
			for (Iterator iterator = photoSizes3.iterator(); iterator.hasNext();) {
				String string = (String) iterator.next();
				sbs3.append(string);
			}
			String ss3 = sbs3.toString().substring(0, sbs3.toString().length() - 1);
			StringBuffer sb3 = new StringBuffer();
			for (Iterator iterator = bitLists3.iterator(); iterator.hasNext();) {
				String s = (String) iterator.next();
				sb3.append(s);
			}
			String pigs3 = sb3.toString().substring(0, sb3.toString().length() - 1);
			// The loading dialog stays up until one of the two callbacks closes it, or the back
			// key does.
			LoadingDialog.startDialog(this);
			RequestParams params = new RequestParams();
			params.addBodyParameter("goodspic", pigs);
			params.addBodyParameter("goodspic_type", ss);
			params.addBodyParameter("packpic", pigs2);
			params.addBodyParameter("packpic_type", ss2);
			params.addBodyParameter("signpic", pigs3);
			params.addBodyParameter("signpic_type", ss3);
			System.out.println(ss + "----" + ss2 + "------" + ss3 + "----order-----" + ordernum);
			params.addBodyParameter("order_number", ordernum);
			// Sends whatever the address view shows at the moment of the upload, which is its
			// layout text if no location has arrived yet.
			params.addBodyParameter("local_name", addressView.getText()
					.toString());
			Helper.Post(url, params, new OnHandleCallback() {

				@Override
				public void onSuccess(String msg) {

					// The dialog is closed before parsing, so it is gone even when the JSON fails
					// to parse.
					System.out.println(msg + "------");
					LoadingDialog.finishDialog();
					try {
						JSONObject object = new JSONObject(msg);
						// Only a data value of exactly the string "1" counts as success. A missing
						// key throws JSONException, which is only printed, so in that case no
						// toast appears.
						String data = object.getString("data");
						if ("1".equals(data)) {
							Toast.makeText(UploadpicturesActivity.this,
									"上传成功！", Toast.LENGTH_LONG).show();
							// After a successful upload, sends a notification request for the
							// buyer phone. Its result is only printed, and the activity finishes
							// without waiting for it.
							RequestParams params = new RequestParams();
							params.addBodyParameter("phone", phone);
							params.addBodyParameter("content", "您有订单已买到，请注意查收");
							Helper.Post("http://push.example/api/home/push/send", params, new OnHandleCallback() {

								@Override
								public void onSuccess(String msg) {
									System.out.println(msg + "--推送--");

								}

								@Override
								public void onFailure(String msg) {

								}
							});

							finish();
						} else {
							Toast.makeText(UploadpicturesActivity.this,
									"上传失败！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String msg) {
					LoadingDialog.finishDialog();

				}
			});

		}
	}


	/**
	 * gridview初始化
	 */
	private void gridviewInit1() {
		// Replaces the adapter on every call; this rebuild is how the grid picks up changes to
		// bmp.
		adapter = new PersonGridAdapter(this);
		adapter.setSelectedPosition(0);
		final int width;
		// Column count: the pictures plus one add cell while there are fewer than four, and
		// exactly four once the group is full. For example, two pictures give 3 columns, and the
		// grid width becomes 3 times testwidth.
		if (bmp.size() < 4) {
			width = bmp.size() + 1;
		} else {
			width = bmp.size();
		}
		ViewGroup.LayoutParams params = gridview1.getLayoutParams();
		// A fixed column width with NO_STRETCH and an explicit total width lets the grid grow
		// sideways inside the HorizontalScrollView instead of wrapping.
		final int testwidth = (int) (dp * 9.4f);
		params.width = width * testwidth;
		gridview1.setLayoutParams(params);
		gridview1.setColumnWidth(testwidth);
		gridview1.setStretchMode(GridView.NO_STRETCH);
		gridview1.setNumColumns(width);
		gridview1.setAdapter(adapter);
		gridview1.setOnItemClickListener(this);
		imgScrollView1.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Scrolls to the right end once, so the newest picture or the add cell is
						// in view. The listener then removes itself, and returning false skips
						// this one draw pass.
						imgScrollView1.scrollTo(width * testwidth, 0);
						imgScrollView1.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return false;
					}
				});
	}

	/**
	 * gridview初始化
	 */
	private void gridviewInit2() {
		// Same layout as gridviewInit1, but driven by bmps and adapterTwo.
		adapterTwo = new PersonGridAdapters(this);
		adapterTwo.setSelectedPosition(0);
		final int width;
		if (bmps.size() < 4) {
			width = bmps.size() + 1;
		} else {
			width = bmps.size();
		}
		ViewGroup.LayoutParams params = gridview2.getLayoutParams();
		final int testwidth = (int) (dp * 9.4f);
		params.width = width * testwidth;
		gridview2.setLayoutParams(params);
		gridview2.setColumnWidth(testwidth);
		gridview2.setStretchMode(GridView.NO_STRETCH);
		gridview2.setNumColumns(width);
		gridview2.setAdapter(adapterTwo);
		gridview2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Tagging the group here, before the popup opens, is what routes the later camera,
				// gallery and crop results into group two.
				falg = "two";
				// The add cell is the one at index bmps.size(). While the group is full, no cell
				// has that index, so the popup cannot open.
				if (position == bmps.size()) {
					String state = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						new PopupWindowPhoto(UploadpicturesActivity.this,
								gridview2);
					} else {
						Toast.makeText(UploadpicturesActivity.this,
								"sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(UploadpicturesActivity.this,
							PhotoActivity.class);
					// Opens the picture viewer at the tapped index, and passes falg so the viewer
					// knows which group's list to use.
					intent.putExtra("ID", position);
					intent.putExtra("falg", "two");
					startActivity(intent);
				}
			}
		});
		imgScrollView2.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						imgScrollView2.scrollTo(width * testwidth, 0);
						imgScrollView2.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return false;
					}
				});
	}

	/**
	 * gridview初始化
	 */
	private void gridviewInit3() {
		// Same layout as gridviewInit1, but driven by bmps3 and adapter3.
		adapter3 = new PersonGridAdapters3(this);
		adapter3.setSelectedPosition(0);
		final int width;
		if (bmps3.size() < 4) {
			width = bmps3.size() + 1;
		} else {
			width = bmps3.size();
		}
		ViewGroup.LayoutParams params = gridview3.getLayoutParams();
		final int testwidth = (int) (dp * 9.4f);
		params.width = width * testwidth;
		gridview3.setLayoutParams(params);
		gridview3.setColumnWidth(testwidth);
		gridview3.setStretchMode(GridView.NO_STRETCH);
		gridview3.setNumColumns(width);
		gridview3.setAdapter(adapter3);
		gridview3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Routes the later results into group three.
				falg = "three";
				if (position == bmps3.size()) {
					String state = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						new PopupWindowPhoto(UploadpicturesActivity.this,
								gridview3);
					} else {
						Toast.makeText(UploadpicturesActivity.this,
								"sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(UploadpicturesActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					intent.putExtra("falg", "three");
					startActivity(intent);
				}
			}
		});
		imgScrollView3.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						imgScrollView3.scrollTo(width * testwidth, 0);
						imgScrollView3.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return false;
					}
				});
	}

	/**
	 * Starts the camera with a fresh file under tempImage that is named by the current
	 * milliseconds. If external storage is not mounted, f stays null and nothing is launched.
	 */
	public void photo() {
		try {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			String state = Environment.getExternalStorageState();
			File f = null;
			String fileStr = Environment.getExternalStorageDirectory()
					.getPath() + "/tempImage/";
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File file = new File(fileStr);
				if (!file.exists()) {
					file.mkdirs();
				}
				f = new File(fileStr + System.currentTimeMillis() + ".JPEG");
			}
			if (f != null) {
				path = f.getPath();
				photoUri = Uri.fromFile(f);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				// The request code tells onActivityResult that the camera returned; photoUri
				// already points at the file the camera writes.
				startActivityForResult(openCameraIntent, TAKE_PICTURE);// 这样就将文件的存储方式和uri指定到了Camera应用中
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// The size < 4 checks cap each group at four pictures.
			case TAKE_PICTURE:
				// Reaching the crop step also needs RESULT_OK, so a cancelled capture adds nothing
				// to any group.
				if ("one".equals(falg)) {
					if (drr.size() < 4 && resultCode == RESULT_OK) {
						startPhotoZoom(photoUri);
					}
				}
				if ("three".equals(falg)) {
					if (drrs3.size() < 4 && resultCode == RESULT_OK) {
						startPhotoZooms3(photoUri);
					}
				} else if ("two".equals(falg)) {
					if (drrs.size() < 4 && resultCode == RESULT_OK) {
						startPhotoZooms(photoUri);
					}
				}

				break;
			case RESULT_LOAD_IMAGE:
				if ("one".equals(falg)) {
					// The gallery returns the chosen image's URI in data, so a null intent or null
					// URI means no picture was chosen.
					if (drr.size() < 4 && resultCode == RESULT_OK && null != data) {
						Uri selectedImage = data.getData();
						if (selectedImage != null) {
							startPhotoZoom(selectedImage);
						}

					}
				}
				if ("three".equals(falg)) {
					if (drrs3.size() < 4 && resultCode == RESULT_OK && null != data) {
						Uri selectedImage = data.getData();
						if (selectedImage != null) {
							startPhotoZooms3(selectedImage);
						}
					}
				}
				if ("two".equals(falg)) {
					if (drrs.size() < 4 && resultCode == RESULT_OK && null != data) {
						Uri selectedImage = data.getData();
						if (selectedImage != null) {
							startPhotoZooms(selectedImage);
						}
					}
				}
				break;
			case CUT_PHOTO_REQUEST_CODE:
				// photoSize is rebuilt in full by the upload, so clearing it here has no effect on
				// what is sent.
				photoSize.clear();
				if (resultCode == RESULT_OK && null != data) {
					if ("one".equals(falg)) {
						// Reads back the last path in drr, the one startPhotoZoom added just
						// before launching the crop. Without that entry, get(size - 1) on an empty
						// list would throw.
						Bitmap bm = Bimp.getLoacalBitmap(drr.get(drr
								.size() - 1));
						PhotoActivity.bitmap.add(bm);
						// Frames the picture into a 480x480 bitmap for the grid; this framed copy,
						// not the original, is what gets Base64-encoded for upload.
						Bitmap newBitmap = Bimp.createFramedPhoto(480, 480, bm,
								0);
						bmp.add(newBitmap);
						// The appended comma is what the upload's join-and-trim relies on to
						// separate the images.
						bitList.add(bitmaptoString(newBitmap) + ",");
						gridviewInit1();
					}
					if ("three".equals(falg)) {
						Bitmap bm = Bimp.getLoacalBitmap(drrs3
								.get(drrs3.size() - 1));
						PhotoActivity.bitmaps3.add(bm);
						Bitmap newBitmap = Bimp.createFramedPhoto(480, 480, bm,
								0);
						bmps3.add(newBitmap);
						bitLists3.add(bitmaptoString(newBitmap) + ",");
						gridviewInit3();
					}
					if ("two".equals(falg)) {
						Bitmap bm = Bimp.getLoacalBitmap(drrs
								.get(drrs.size() - 1));
						PhotoActivity.bitmaps.add(bm);
						Bitmap newBitmap = Bimp.createFramedPhoto(480, 480, bm,
								0);
						bmps.add(newBitmap);
						bitLists.add(bitmaptoString(newBitmap) + ",");
						gridviewInit2();
					}
				} else if ("one".equals(falg) && drr.size() > bmp.size()) {// 放弃裁剪：去掉预先加入的路径，否则占用四张图片的名额
					drr.remove(drr.size() - 1);
				} else if ("two".equals(falg) && drrs.size() > bmps.size()) {
					drrs.remove(drrs.size() - 1);
				} else if ("three".equals(falg) && drrs3.size() > bmps3.size()) {
					drrs3.remove(drrs3.size() - 1);
				}
				break;
		}
	}

	/**
	 * Encodes the bitmap losslessly as PNG at quality 100, then as Base64 text, so the image can
	 * travel as a plain form field.
	 */
	public String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * 裁剪图片
	 *
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		try {
			// The timestamp names both the path stored in drr and the crop output URI.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String date = sDateFormat.format(new Date());
			// Creates the photo folder if it is missing, before any path under it is recorded.
			if (!PhotoFileUtils.isFileExist("")) {
				PhotoFileUtils.createSDDir("");
			}
			drr.add(PhotoFileUtils.SDPATH + date + ".JPEG");
			Uri imageUri = Uri.parse("file:///sdcard/formats/" + date
					+ ".JPEG");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 680);
			intent.putExtra("outputY", 680);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 裁剪图片
	 *
	 * @param uri
	 */
	private void startPhotoZooms(Uri uri) {
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String date = sDateFormat.format(new Date());
			if (!PhotoFileUtils.isFileExist("")) {
				PhotoFileUtils.createSDDir("");
			}
			drrs.add(PhotoFileUtils.SDPATH + date + ".JPEG");
			Uri imageUri = Uri.parse("file:///sdcard/formats/" + date
					+ ".JPEG");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 680);
			intent.putExtra("outputY", 680);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 裁剪图片
	 *
	 * @param uri
	 */
	private void startPhotoZooms3(Uri uri) {
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String date = sDateFormat.format(new Date());
			if (!PhotoFileUtils.isFileExist("")) {
				PhotoFileUtils.createSDDir("");
			}
			drrs3.add(PhotoFileUtils.SDPATH + date + ".JPEG");
			Uri imageUri = Uri.parse("file:///sdcard/formats/" + date
					+ ".JPEG");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 680);
			intent.putExtra("outputY", 680);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Grid adapter for group one. It shows one cell per bitmap in bmp, plus a trailing add-picture
	 * cell while there are fewer than four.
	 */
	public class PersonGridAdapter extends BaseAdapter {
		/**
		 * Stores the value given to setSelectedPosition; the adapter's own drawing does not read
		 * it.
		 */
		private int selectedPosition = -1;
		private LayoutInflater listContainer;

		public class ViewHolder {
			public ImageView image;
			public Button bt;
		}

		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public PersonGridAdapter(Context ctx) {
			listContainer = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			// Must agree with the column count in gridviewInit1, or the cells would not fill the
			// grid row exactly.
			if (bmp.size() < 4) {
				return bmp.size() + 1;
			} else {
				return bmp.size();
			}
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycles views through a ViewHolder stored as the view tag, so each findViewById
			// runs only once per inflated cell.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(
						R.layout.item_published_grida, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				viewHolder.bt = (Button) convertView
						.findViewById(R.id.item_grida_bt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The cell at index bmp.size() is the add cell. It shows the add icon and has no
			// delete button.
			if (position == bmp.size()) {
				viewHolder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				viewHolder.bt.setVisibility(View.GONE);
				if (position == 4) {
					viewHolder.image.setVisibility(View.GONE);
				}
			} else {
				viewHolder.image.setImageBitmap(bmp.get(position));
				viewHolder.bt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletion removes the same index from the viewer's static list, bmp, drr
						// and bitList, keeping them aligned. The bitmap is recycled before it
						// leaves bmp, and the grid is then rebuilt so the column count shrinks.
						PhotoActivity.bitmap.remove(position);
						bmp.get(position).recycle();
						bmp.remove(position);
						drr.remove(position);
						// The guard skips bitList when it is shorter than bmp at this index.
						if (position < bitList.size()) {
							bitList.remove(position);
						}
						gridviewInit1();

					}
				});
			}

			return convertView;
		}

	}

	/**
	 * Full-screen popup anchored at the bottom of the parent's window. It offers camera, gallery
	 * and cancel, and each button dismisses the popup after acting.
	 */
	public class PopupWindowPhoto extends PopupWindow {
		public PopupWindowPhoto(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.photo_dialog, null);
			Animation translateAnimation = AnimationUtils.loadAnimation(
					mContext, R.anim.fade_ins);
			view.startAnimation(translateAnimation);
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.photo_dialog_layout);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable together with focusable and outside-touchable lets a touch
			// outside or the back key dismiss the popup.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			this.update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Its result returns to the activity under TAKE_PICTURE, and the group is the
					// one the grid tap stored in falg.
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Opens the media-store image picker; its result returns under
					// RESULT_LOAD_IMAGE.
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, RESULT_LOAD_IMAGE);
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

	/**
	 * Grid adapter for group two. It matches PersonGridAdapter but reads bmps, and its delete
	 * button updates drrs, bitLists and the viewer's bitmaps list.
	 */
	public class PersonGridAdapters extends BaseAdapter {

		private int selectedPosition = -1;
		private LayoutInflater listContainer;

		public class ViewHolder {
			public ImageView image;
			public Button bt;
		}

		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public PersonGridAdapters(Context ctx) {
			listContainer = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			if (bmps.size() < 4) {
				return bmps.size() + 1;
			} else {
				return bmps.size();
			}
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(
						R.layout.item_published_grida, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				viewHolder.bt = (Button) convertView
						.findViewById(R.id.item_grida_bt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (position == bmps.size()) {
				viewHolder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				viewHolder.bt.setVisibility(View.GONE);
				if (position == 4) {
					viewHolder.image.setVisibility(View.GONE);
				}
			} else {
				viewHolder.image.setImageBitmap(bmps.get(position));
				viewHolder.bt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PhotoActivity.bitmaps.remove(position);
						bmps.get(position).recycle();
						bmps.remove(position);
						drrs.remove(position);
						if (position < bitLists.size()) {
							bitLists.remove(position);
						}
						gridviewInit2();

					}
				});
			}

			return convertView;
		}

	}

	/**
	 * Grid adapter for group three. It matches PersonGridAdapter but reads bmps3, and its delete
	 * button updates drrs3, bitLists3 and the viewer's bitmaps3 list.
	 */
	public class PersonGridAdapters3 extends BaseAdapter {

		private int selectedPosition = -1;
		private LayoutInflater listContainer;

		public class ViewHolder {
			public ImageView image;
			public Button bt;
		}

		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public PersonGridAdapters3(Context ctx) {
			listContainer = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			if (bmps3.size() < 4) {
				return bmps3.size() + 1;
			} else {
				return bmps3.size();
			}
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(
						R.layout.item_published_grida, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				viewHolder.bt = (Button) convertView
						.findViewById(R.id.item_grida_bt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (position == bmps3.size()) {
				viewHolder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				viewHolder.bt.setVisibility(View.GONE);
				if (position == 4) {
					viewHolder.image.setVisibility(View.GONE);
				}
			} else {
				viewHolder.image.setImageBitmap(bmps3.get(position));
				viewHolder.bt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PhotoActivity.bitmaps3.remove(position);
						bmps3.get(position).recycle();
						bmps3.remove(position);
						drrs3.remove(position);
						if (position < bitLists3.size()) {
							bitLists3.remove(position);
						}
						gridviewInit3();

					}
				});
			}

			return convertView;
		}

	}

	@Override
	public void onDestroy() {
		// Deletes the crop output directories. It then releases the goodspic bitmaps and empties
		// the static PhotoActivity lists of all three groups, which would otherwise keep them
		// alive and show them on the next visit.
		PhotoFileUtils.deleteDir(PhotoFileUtils.SDPATH);
		PhotoFileUtils.deleteDir(PhotoFileUtils.SDPATH1);
		for (int i = 0; i < bmp.size(); i++) {
			bmp.get(i).recycle();
		}
		for (int i = 0; i < PhotoActivity.bitmap.size(); i++) {
			PhotoActivity.bitmap.get(i).recycle();
		}
		PhotoActivity.bitmap.clear();
		PhotoActivity.bitmaps.clear();
		PhotoActivity.bitmaps3.clear();
		bmp.clear();
		drr.clear();
		super.onDestroy();
	}

	/**
	 * Click handler for gridview1, registered in gridviewInit1. It sets falg to "one"; the add
	 * cell opens the picker popup when storage is mounted, and any other cell opens the viewer at
	 * that index.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		falg = "one";
		if (position == bmp.size()) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				new PopupWindowPhoto(this, gridview1);
			} else {
				Toast.makeText(this, "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Intent intent = new Intent(this, PhotoActivity.class);
			// Unlike the other two grids, this intent carries only the index and no falg extra.
			intent.putExtra("ID", position);
			startActivity(intent);
		}
	}

	/**
	 * 显示定位得到的地址
	 */
	public void logMsg(String msg) {
		// Called from the location callback. The null check covers a callback that arrives before
		// the injected view is set.
		try {
			if (addressView != null)
				addressView.setText(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the address of each fix that is not a server error. The address text later goes out as
	 * local_name on upload.
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				if (location.getLocType() != BDLocation.TypeServerError) {
					StringBuffer sb = new StringBuffer(256);
					sb.append(location.getAddrStr());
					logMsg(sb.toString());
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, closes any loading dialog before finishing, so the dialog does not outlive the
		// activity. Returning false for every key leaves all other keys to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 退出时
			LoadingDialog.finishDialog();
			UploadpicturesActivity.this.finish();
		}

		return false;
	}
}
