/*
 * Binds request orders to rows showing the goods image, name, spec, count, estimated price,
 * region, time and a finished marker. The stored login flag, and whether the order's buyer_phone
 * equals the stored user name, decide the role label and whether the rating button shows. Pressing
 * the button on an unrated order opens a CustomDialog. Its submit posts the order number, text,
 * stat value and buyer_phone to the rating endpoint, and closes the dialog only when that post
 * succeeds.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.bean.ConnectListdatabean;
import com.soltenia.android.edinburghtravel.utils.CustomDialog;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HavefinishAdapter extends BaseAdapter {

	/**
	 * Must be non-null; the adapter reads the list but never changes it.
	 */
	private List<ConnectListdatabean.ConnectListdata> maijiaList;
	private Context context;
	private UserSharedPreferences usp;
	
	public HavefinishAdapter(Context context,List<ConnectListdatabean.ConnectListdata> maijiaList) {
		super();
		this.context = context;
		this.maijiaList = maijiaList;
		usp=new UserSharedPreferences(context);
	}

	@Override
	public int getCount() {
		// Gives the same result as size(); a null list throws here.
		return maijiaList.isEmpty()?0:maijiaList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoudle houdle;
		// Views are looked up once per inflated row; recycled rows reuse the holder stored in the
		// tag.
		if(convertView==null){
			houdle=new ViewHoudle();
			convertView=LayoutInflater.from(context).inflate(R.layout.receiptofgoods_item, parent, false);
			houdle.userFalg=(TextView)convertView.findViewById(R.id.receitem_userfalg);
			houdle.userName=(TextView)convertView.findViewById(R.id.receitem_username);
			houdle.mTimes=(TextView)convertView.findViewById(R.id.receitem_time);
			houdle.shopTitle=(TextView)convertView.findViewById(R.id.receitem_shoptitle);
			houdle.size=(TextView)convertView.findViewById(R.id.receitem_size);
			houdle.price=(TextView)convertView.findViewById(R.id.receitem_price);
			houdle.Address=(TextView)convertView.findViewById(R.id.receitem_address);
			houdle.number=(TextView)convertView.findViewById(R.id.receitem_nums);
			houdle.shopImageView=(ImageView)convertView.findViewById(R.id.receitem_imageview);
			houdle.mLayout=(LinearLayout)convertView.findViewById(R.id.daishouhuo_maishou);
			houdle.havefinishView = (TextView)convertView.findViewById(R.id.havefinish_tv);
			houdle.mButton=(Button)convertView.findViewById(R.id.pinjia_button);
			// A focusable button inside a ListView row takes touch focus and stops clicks on the
			// row itself; this keeps row clicks working.
			houdle.mButton.setFocusable(false);
			convertView.setTag(houdle);
		}else{
			houdle=(ViewHoudle)convertView.getTag();
		}
		// Reset on every bind because recycled rows may carry another order's state.
		houdle.mLayout.setVisibility(View.VISIBLE);
		// undo_stat "2" shows the finished marker; INVISIBLE rather than GONE keeps the row layout
		// from shifting.
		if("2".equals(maijiaList.get(position).undo_stat)){
			houdle.havefinishView.setVisibility(View.VISIBLE);
		}else{
			houdle.havefinishView.setVisibility(View.INVISIBLE);
		}
		// Login flag "0" always gets the rating button. Otherwise it shows only when buyer_phone
		// matches the stored user name, and buyer_phone must be non-null or equals throws.
		if("0".equals(usp.getLoginFalg())){
			houdle.userFalg.setText("买手：");
			houdle.mButton.setVisibility(View.VISIBLE);
			// is_ping "1" means already rated; any other value, null included, shows the pending
			// text.
			if("1".equals(maijiaList.get(position).is_ping)){
				houdle.mButton.setText("已评价");
			}else{
				houdle.mButton.setText("待评价");
			}
		}else{
			if(maijiaList.get(position).buyer_phone.equals(usp.getUserName())){
				houdle.userFalg.setText("买手：");
				houdle.mButton.setVisibility(View.VISIBLE);
				if("1".equals(maijiaList.get(position).is_ping)){
					houdle.mButton.setText("已评价");
				}else{
					houdle.mButton.setText("待评价");
				}
			}else{
				houdle.userFalg.setText("买家：");
				houdle.mButton.setVisibility(View.GONE);
			}
		}
		houdle.userName.setText(maijiaList.get(position).nickname);
		houdle.mTimes.setText(maijiaList.get(position).buyer_goods_addtime);
		ImageLoader loader=ImageLoader.getInstance();
		// The stored image path is appended to photourl. The global ImageLoader must be configured
		// before the first bind.
		loader.displayImage(HttpUtils.photourl+maijiaList.get(position).buyer_goods_imgs, houdle.shopImageView,DisplayImageOptionsUtil.getOptions());
		houdle.shopTitle.setText(maijiaList.get(position).buyer_goods_name);
		houdle.size.setText("商品规格："+maijiaList.get(position).buyer_goods_rule);
		houdle.number.setText("购买数量："+maijiaList.get(position).buyer_goods_count);
		houdle.price.setText("预计价格：￥"+maijiaList.get(position).buyer_goods_price);
		houdle.Address.setText("推荐地区："+maijiaList.get(position).buyer_goods_region);
		houdle.mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked at click time against the current bean, so a rated order only gets a
				// toast.
				if("1".equals(maijiaList.get(position).is_ping)){
					Toast.makeText(context,"已评价",Toast.LENGTH_LONG).show();
				}else{
					final CustomDialog dialog=new CustomDialog(context);
					dialog.haveFinishView();
					dialog.setpositiveBtn("提交");
					dialog.setOnCancelImageviewListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setOnPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							/**
							 * 请求接口
							 */
							RequestParams params=new RequestParams();
							params.addBodyParameter("order_number", maijiaList.get(position).order_number);
							params.addBodyParameter("content", dialog.PinjiagetText());
							params.addBodyParameter("stat", dialog.statString());
							params.addBodyParameter("phone", maijiaList.get(position).buyer_phone);
							// On failure the dialog stays open so the entry can be resent. Success
							// dismisses it but leaves is_ping unchanged locally, so the button
							// text changes only when the list data is reloaded.
							Helper.Post("http://www.shop.example/api/home/index/need_ping", params, new OnHandleCallback() {
								@Override
								public void onSuccess(String json) {
									System.out.println(json+"--评价内容--"+dialog.PinjiagetText()+"----"+dialog.statString());
									dialog.dismiss();
								}
								
								@Override
								public void onFailure(String json) {
								}
								
							});
						}
					});
					dialog.setOnNegativeListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							/**
							 * 取消
							 */
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Cached child views of one row.
	 */
	class ViewHoudle{
		private TextView userFalg;
		private TextView userName;
		private TextView mTimes;
		private TextView shopTitle;
		private TextView size;
		private TextView price;
		private TextView Address;
		private TextView number;
		private ImageView shopImageView;
		private LinearLayout mLayout;
		private TextView havefinishView;
		private Button mButton;
	}

}
