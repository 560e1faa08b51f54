/*
 * Lists the user's saved delivery addresses, one row per entry, and wires each row's buttons to
 * delete, edit and set-default actions. getView reuses rows through a view holder and shows the
 * default marker when default_stat is "1". It also rebinds every listener with the current
 * position. Deletion removes the entry from the list only after the server reply reports success.
 * Setting a default leaves the list alone and calls MyAddressActivity.refufresh, and editing hands
 * the entry's fields to AddAddressActivity.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.AddAddressActivity;
import com.soltenia.android.edinburghtravel.activity.MyAddressActivity;
import com.soltenia.android.edinburghtravel.bean.AddressListDatabean;
import com.soltenia.android.edinburghtravel.utils.CustomDialog;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class MyAddressAdapter extends BaseAdapter{
    /**
     * Held by reference; the delete handler removes from it directly, so the caller's list shrinks
     * as well.
     */
    private List<AddressListDatabean.AddressListData> list;
    private Context context;
    private UserSharedPreferences usp;
    public MyAddressAdapter(Context context,List<AddressListDatabean.AddressListData> list){
	usp=new UserSharedPreferences(context);
	this.context=context;
	this.list=list;
    }
    
    @Override
    public int getCount() {
	return list.isEmpty()?0:list.size();
    }

    @Override
    public Object getItem(int position) {
	return position;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	ViewHoudle houdle;
	if (null==convertView) {
	    houdle=new ViewHoudle();
	    convertView=LayoutInflater.from(context).inflate(R.layout.address_item, parent, false);
	    houdle.delButton=(Button) convertView.findViewById(R.id.deladdress);
	    houdle.writButton=(Button) convertView.findViewById(R.id.writeaddress);
	    houdle.name=(TextView) convertView.findViewById(R.id.addressitem_name);
	    houdle.phone=(TextView) convertView.findViewById(R.id.addressitem_phone);
	    houdle.address=(TextView) convertView.findViewById(R.id.addressitem_address);
	    houdle.mImageView=(ImageView) convertView.findViewById(R.id.addressitem_moren);
	    houdle.repassButton=(Button) convertView.findViewById(R.id.addressmorenrepass);
	    houdle.passButton=(Button) convertView.findViewById(R.id.addressmorenpass);
	    // Focusable buttons inside a row stop a ListView from getting the row's own clicks, so the
	    // delete and edit buttons are made non-focusable.
	    houdle.delButton.setFocusable(false);
	    houdle.writButton.setFocusable(false);
	    convertView.setTag(houdle);
	}else {
	    houdle=(ViewHoudle) convertView.getTag();
	}
	houdle.name.setText(list.get(position).name);
	houdle.phone.setText(list.get(position).phone);
	
	// The four address parts are joined with no separator, so "A", "B", "C" and "12 X St" show as
	// "ABC12 X St".
	houdle.address.setText(list.get(position).province+list.get(position).city+list.get(position).area+list.get(position).xqaddress);
	//判定默认地址
	if ("1".equals(list.get(position).default_stat)) {
	    // Both branches set all three views, so a recycled row never keeps another row's state: a
	    // default row shows the pass button and the marker, and any other row shows the repass
	    // button that makes it the default.
	    houdle.passButton.setVisibility(View.VISIBLE);
	    houdle.repassButton.setVisibility(View.GONE);
	    houdle.mImageView.setVisibility(View.VISIBLE);
	}else {
	    houdle.passButton.setVisibility(View.GONE);
	    houdle.repassButton.setVisibility(View.VISIBLE);
	    houdle.mImageView.setVisibility(View.GONE);
	}
	//删除收货地址
	houdle.delButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Deletion needs confirmation first; the cancel icon and the negative button only close
		// the dialog.
		final CustomDialog dialog=new CustomDialog(context);
		dialog.setTextView("删除此收货地址？");
		dialog.setOnCancelImageviewListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			dialog.dismiss();
		    }
		});
		dialog.setOnPositiveListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			RequestParams r=new RequestParams();
			// The address is kept, so the reply removes it even if the list changed meanwhile.
			final AddressListDatabean.AddressListData address = list.get(position);
			r.addBodyParameter("id", address.id);
			Helper.Post("http://www.travelshop.example/api/home/index/delete_address", r, new OnHandleCallback() {
			    @Override
			    public void onSuccess(String json) {
				Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
				// Removing by object and then calling notifyDataSetChanged redraws the list
				// without that row; if the entry is already gone, remove finds nothing and the
				// list stays as it is.
				list.remove(address);
				notifyDataSetChanged();
			    }
			    @Override
			    public void onFailure(String json) {
				Toast.makeText(context, "删除失败，请重试！", Toast.LENGTH_LONG).show();
			    }
			});
			// The dialog closes right after Helper.Post is called, without waiting for the
			// callback, so the result toast appears after it is gone.
			dialog.dismiss();
		    }
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			dialog.dismiss();
		    }
		});
		dialog.show();
	    }
	});
	//修改收货地址
	houdle.writButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Province, city and area are joined with 、 for the edit screen, while the street part is
		// sent on its own as jiedao.
		String address=list.get(position).province+"、"+list.get(position).city+"、"+list.get(position).area;
		Intent intent=new Intent();
	    	intent.setClass(context, AddAddressActivity.class);
	    	intent.putExtra("name", list.get(position).name);
	    	intent.putExtra("phone", list.get(position).phone);
	    	intent.putExtra("address", address);
	    	intent.putExtra("jiedao", list.get(position).xqaddress);
	    	intent.putExtra("falg", "666");//重新提交，原先已有收货地址
	    	intent.putExtra("id", list.get(position).id);//原先已有收货地址id
	    	context.startActivity(intent);
	    	
	    }
	});
	//更换默认地址
	houdle.repassButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// The row id and the stored user name, sent as buyer_regphone, go to the default endpoint;
		// nothing here changes the list, and on success MyAddressActivity.refufresh is called.
		RequestParams params=new RequestParams();
		params.addBodyParameter("id", list.get(position).id);
		params.addBodyParameter("buyer_regphone", usp.getUserName());
		Helper.Post(HttpUtils.default_stat, params, new OnHandleCallback() {
		    @Override
		    public void onSuccess(String json) {
			MyAddressActivity.refufresh();
			System.out.println(json+"----defout----");
		    }
		    @Override
		    public void onFailure(String json) {
			Toast.makeText(context, "设置失败，请重试！", Toast.LENGTH_LONG).show();
		    }
		});
	    }
	});
	return convertView;
    }
    /**
     * One instance per inflated row, kept in that row's tag.
     */
    class ViewHoudle{
	private Button delButton,writButton,repassButton,passButton;
	private TextView name,phone,address;
	private ImageView mImageView;
    }
}
