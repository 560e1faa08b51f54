/*
 * Binds each of the user's published needs to a list row and lets the row take the need off the
 * shelf or put it back, delete it, or open it for editing. getView inflates a row once and caches
 * its views in a ViewHoudle stored as the view's tag. On every bind it fills the texts and image
 * and attaches fresh click listeners for the current position. The shelf and delete buttons each
 * open a CustomDialog, and only its confirm button posts the need's buyer_good_id through
 * Helper.Post. A reply whose "data" is "1" changes the shared list and calls notifyDataSetChanged,
 * so all rows redraw from it.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.bean.ConnectListdatabean;
import com.soltenia.android.edinburghtravel.fragment.Buyerrelease_Fragment;
import com.soltenia.android.edinburghtravel.utils.CustomDialog;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyneedAdapter extends BaseAdapter{

	/**
	 * Used for inflating rows, reading resources, building dialogs and toasts, and starting the
	 * edit screen.
	 */
	private Context context;
	/**
	 * Shared with the caller and changed in place by the shelf and delete replies, so the caller's
	 * copy sees the same updates.
	 */
	private List<ConnectListdatabean.ConnectListdata> list;

	public MyneedAdapter(Context context, List<ConnectListdatabean.ConnectListdata> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Gives the same result as list.size(). The list must not be null; an empty list gives
		// zero rows.
		return (list.isEmpty())?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the need; code that wants the data reads
		// the list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position , View convertView, ViewGroup parent) {
		ViewHoudle houdle = null;
		// Only a fresh row is inflated and looked up. A recycled convertView brings its holder
		// back through the tag, so findViewById runs once per row view.
		if (convertView == null) {
			houdle = new ViewHoudle();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myneed_item, parent, false);
			
			houdle.mButton = (Button) convertView.findViewById(R.id.myneed_btn);
			houdle.mImageView = (ImageView) convertView.findViewById(R.id.need_item_image);
			houdle.shopTitle = (TextView) convertView.findViewById(R.id.need_item_title);
			houdle.price = (TextView) convertView.findViewById(R.id.need_item_price);
			houdle.size = (TextView) convertView.findViewById(R.id.need_item_size);
			houdle.mNumber = (TextView) convertView.findViewById(R.id.need_item_gonums);
			houdle.mtjAddress = (TextView) convertView.findViewById(R.id.need_item_address);
			houdle.mTime = (TextView) convertView.findViewById(R.id.need_item_times);
			houdle.type = (TextView) convertView.findViewById(R.id.need_item_type);
			houdle.photonum = (TextView) convertView.findViewById(R.id.need_item_imagenum);
			
			houdle.delButton = (Button) convertView.findViewById(R.id.myneed_del);
			houdle.bianjiButton = (Button) convertView.findViewById(R.id.myneed_bianji);
			
			// The buttons are made unfocusable so that, inside a list row, they do not take focus
			// away from the row and block the list's own row clicks.
			houdle.delButton.setFocusable(false);
			houdle.bianjiButton.setFocusable(false);
			houdle.mButton.setFocusable(false);
			convertView.setTag(houdle);
		}else{
			houdle = (ViewHoudle) convertView.getTag();
		}
		
		// Everything from here runs on every bind, recycled rows included, so each text and
		// listener is reset for the current position. Skipping one would leave the value or action
		// of whichever need the view showed before.
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The image address is HttpUtils.photourl with the need's buyer_goods_imgs appended;
		// display options come from DisplayImageOptionsUtil.
		imageLoader.displayImage(HttpUtils.photourl+list.get(position).buyer_goods_imgs, houdle.mImageView,DisplayImageOptionsUtil.getOptions());
		houdle.shopTitle.setText(list.get(position).buyer_goods_name);
		houdle.size.setText("商品规格："+list.get(position).buyer_goods_rule);
		houdle.mNumber.setText("购买数量："+list.get(position).buyer_goods_count);
		houdle.price.setText("预计价格：￥"+list.get(position).buyer_goods_price);
		houdle.mtjAddress.setText("推荐地区："+list.get(position).buyer_goods_region);
		houdle.mTime.setText("发布时间："+list.get(position).buyer_goods_addtime);
		houdle.type.setText("商品类别："+list.get(position).buyer_good_type);
		houdle.photonum.setText("共"+list.get(position).img_count+"张图片");
		// An is_show of "0" means the need is currently up, so the button offers the take-down
		// request. Any other value, null included, takes the else branch and offers the put-up
		// request.
		if ("0".equals(list.get(position).is_show)) {
			houdle.mButton.setText("下架");
			Drawable drawable = context.getResources().getDrawable(R.drawable.xiajiaw);
			// setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
			// to its minimum size first; without this the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			houdle.mButton.setCompoundDrawables(drawable, null, null, null);
			houdle.mButton.setTextColor(context.getResources().getColor(R.color.sectextcolor));
			// The holder is copied into a final local so the reply callback can restyle this row's
			// button directly.
			final ViewHoudle houdle1 = houdle;
			houdle.mButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The close image and the cancel button only dismiss the dialog (cancel also
					// shows a toast); only the confirm button sends the request.
					final CustomDialog dialog = new CustomDialog(context);
					dialog.setTextView("确定要下架？");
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
							dialog.dismiss();
							// The need is kept, so the reply updates it even if the list changed meanwhile.
							final ConnectListdatabean.ConnectListdata need = list.get(position);
							RequestParams params = new RequestParams();
							params.addBodyParameter("buyer_good_id", need.buyer_good_id);
							// The reply's "data" field decides the outcome. A body that is not
							// JSON or has no "data" throws JSONException, which is only printed,
							// so the button and list stay unchanged. onFailure is empty, so a
							// failed request also leaves the row as it was.
							Helper.Post(HttpUtils.sold_out, params, new OnHandleCallback() {
								@Override
								public void onSuccess(String result) {
									System.out.println(result+"---------");
									try {
										JSONObject json = new JSONObject(result);
										if ("1".equals(json.getString("data"))) {
											Toast.makeText(context, "下架成功", Toast.LENGTH_LONG).show();
											// On success the button flips to the opposite action
											// with matching icon and colour; is_show is updated and
											// the rows rebound, so the next tap sends the reverse
											// request.
											houdle1.mButton.setText("上架");
											Drawable drawable;
											drawable = context.getResources().getDrawable(R.drawable.shangjia);
											drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
											houdle1.mButton.setCompoundDrawables(drawable, null, null, null);
											houdle1.mButton.setTextColor(context.getResources().getColor(R.color.maintextcolor));
											need.is_show = "1";
											notifyDataSetChanged();
										}else {
											Toast.makeText(context, "下架失败", Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								@Override
								public void onFailure(String result) {
								}
							});
						}
					});
					dialog.setOnNegativeListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Toast.makeText(context, "取消", Toast.LENGTH_LONG).show();
						}
						
					});
					dialog.show();
				}
			});
		}else {
			// Mirrors the branch above: it sends the put-up request, and on success sets is_show
			// to "0", so the rebound row offers take-down again.
			houdle.mButton.setText("上架");
			Drawable drawable = context.getResources().getDrawable(R.drawable.shangjia);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			houdle.mButton.setCompoundDrawables(drawable, null, null, null);
			houdle.mButton.setTextColor(context.getResources().getColor(R.color.maintextcolor));
			final ViewHoudle houdle1 = houdle;
			houdle.mButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final CustomDialog dialog = new CustomDialog(context);
					dialog.setTextView("确定要上架？");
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
							dialog.dismiss();
							final ConnectListdatabean.ConnectListdata need = list.get(position);
							RequestParams params = new RequestParams();
							params.addBodyParameter("buyer_good_id", need.buyer_good_id);
							Helper.Post("http://www.travelshop.example/api/home/index/sold_in", params, new OnHandleCallback() {
								@Override
								public void onSuccess(String result) {
									System.out.println(result+"---------");
									try {
										JSONObject json = new JSONObject(result);
										if ("1".equals(json.getString("data"))) {
											Toast.makeText(context, "上架成功", Toast.LENGTH_LONG).show();
											houdle1.mButton.setText("下架");
											Drawable drawable;
											drawable = context.getResources().getDrawable(R.drawable.xiajiaw);
											drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
											houdle1.mButton.setCompoundDrawables(drawable, null, null, null);
											houdle1.mButton.setTextColor(context.getResources().getColor(R.color.sectextcolor));
											need.is_show = "0";
											notifyDataSetChanged();
										}else {
											Toast.makeText(context, "上架失败", Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								@Override
								public void onFailure(String result) {
								}
							});
						}
					});
					dialog.setOnNegativeListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Toast.makeText(context, "取消", Toast.LENGTH_LONG).show();
						}
						
					});
					dialog.show();
				}
			});
		}
		// The delete dialog sets no button labels here; its confirm button posts to delete_need
		// with the need's id.
		houdle.delButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDialog dialog = new CustomDialog(context);
				dialog.setTextView("删除此发布需求？");
				dialog.setOnCancelImageviewListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setOnPositiveListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The need is read from the list when confirm is tapped, so the list must
						// still hold an entry at this position at that moment.
						final ConnectListdatabean.ConnectListdata need = list.get(position);
						RequestParams params = new RequestParams();
						params.addBodyParameter("buyer_good_id", need.buyer_good_id);
						Helper.Post("http://www.travelshop.example/api/home/index/delete_need", params, new OnHandleCallback() {
							@Override
							public void onSuccess(String result) {
								// As for the shelf requests, only a "data" of "1" counts as a
								// delete.
								System.out.println(result+"----delneed----");
								try {
									if (!"1".equals(new JSONObject(result).getString("data"))) {
										Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									return;
								}
								Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
								// Removes the need the tap was for, wherever it is now.
								// notifyDataSetChanged then rebinds every row, so the remaining
								// listeners pick up their shifted positions.
								list.remove(need);
								notifyDataSetChanged();
							}
							@Override
							public void onFailure(String result) {
							}
						});
						// The dialog closes as soon as the request is sent, without waiting for
						// the reply; the toast and the row removal come later from the callback.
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
			}
		});
		// Opens the Buyerrelease_Fragment screen with the need's buyer_good_id under "id" and the
		// fixed value "falgneed" under "falg".
		houdle.bianjiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, Buyerrelease_Fragment.class);//跳转到需求编辑页面
				intent.putExtra("id", list.get(position).buyer_good_id);
				intent.putExtra("falg", "falgneed");
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/** 封装组件的类*/
	class ViewHoudle {
		/**
		 * The shelf toggle; its label, icon, colour and listener are all reset on each bind
		 * according to is_show.
		 */
		private Button mButton;
		private ImageView mImageView;
		private TextView mNumber;
		private TextView shopTitle;//标题
		private TextView type;//类型
		private TextView size;//大小
		private TextView price;//价格
		private TextView mTime;
		private TextView mtjAddress;//地区
		private TextView photonum;//图片数量
		/**
		 * Opens the need for editing.
		 */
		private Button bianjiButton;
		/**
		 * Asks for confirmation, then deletes the need on the server and from the list.
		 */
		private Button delButton;
	}
}
