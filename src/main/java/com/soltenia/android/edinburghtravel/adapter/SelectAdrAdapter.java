/*
 * Lists saved addresses, showing name, phone, a joined address line, a default marker when
 * default_stat is "1", and a checkbox whose state comes from listcheck at the same position. The
 * two lists are read by the same index, so listcheck must be at least as long as list.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.bean.AddressListDatabean;
import com.soltenia.android.edinburghtravel.bean.ScrollviewListBean;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;

import java.util.List;

public class SelectAdrAdapter extends BaseAdapter {
	private Context mContext;
	private UserSharedPreferences usp;
	private List<AddressListDatabean.AddressListData> list;
	private List<ScrollviewListBean> listcheck;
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
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoudle houdle=null;
		if(convertView==null){
			houdle=new ViewHoudle();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.selectaddress_item, parent,false);
			houdle.mCheckBox=((CheckBox) convertView.findViewById(R.id.selectadr_checkbox));
			houdle.username=((TextView) convertView.findViewById(R.id.selectadr_username));
			houdle.phone=((TextView) convertView.findViewById(R.id.selectadr_userphone));
			houdle.morenView=((TextView) convertView.findViewById(R.id.selectadr_moren));
			houdle.addressView=((TextView) convertView.findViewById(R.id.selectadr_useradr));
			convertView.setTag(houdle);
		}else{
			houdle=(ViewHoudle) convertView.getTag();}
		houdle.username.setText(list.get(position).name);
		houdle.phone.setText(list.get(position).phone);
		// The checkbox set here is overwritten by the listcheck step below, so default_stat only
		// decides whether the marker is shown.
		if("1".equals(list.get(position).default_stat)){//默认地址（是否默认：0否，1是）
			houdle.mCheckBox.setChecked(true);
			houdle.morenView.setVisibility(View.VISIBLE);
		}else{
			houdle.morenView.setVisibility(View.GONE);
		}
		// Both branches set the checkbox explicitly so a recycled row never keeps the previous
		// row's state.
		if(listcheck.get(position).isChecked()){
			houdle.mCheckBox.setChecked(true);
		}else{
			houdle.mCheckBox.setChecked(false);
		}
		// Parts are joined with no separator, so province, city, area and xqaddress run together
		// as one string.
		houdle.addressView.setText(list.get(position).province+list.get(position).city+list.get(position).area+list.get(position).xqaddress);	
		return convertView;
	}
	public SelectAdrAdapter(Context context,List<AddressListDatabean.AddressListData> list,List<ScrollviewListBean> listcheck) {
		mContext = context;
		this.list=list;
		this.listcheck=listcheck;
	}
	class ViewHoudle{
		private CheckBox mCheckBox;
		private TextView username,phone,morenView,addressView;
	}
}
