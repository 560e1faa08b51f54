/*
 * Shows one row per item with its image, name, rule, price and stock, plus minus and plus buttons
 * that pick a quantity for that item. Each click updates the running total and item count and
 * writes them into static text views of either LivePlayInfoActivity or OrderInfoActivity, chosen
 * by from. Chosen quantities live in the static countList, which getCount pads to one entry per
 * item, and getCountString and shopidString read it together with the static list. Tapping the
 * image opens NeedPhotoinfoActivity with the item's id.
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
import com.soltenia.android.edinburghtravel.activity.LivePlayInfoActivity;
import com.soltenia.android.edinburghtravel.activity.NeedPhotoinfoActivity;
import com.soltenia.android.edinburghtravel.activity.OrderInfoActivity;
import com.soltenia.android.edinburghtravel.bean.LivePlayInfobean;
import com.soltenia.android.edinburghtravel.utils.DisplayImageOptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/*
 *直播架专属
 */
public class LiveplayInfoAdapter extends BaseAdapter{
	private  Context context;
	/**
	 * Static, so the static helpers getCountString and shopidString can read the list of the most
	 * recently built adapter.
	 */
	private static List<LivePlayInfobean.LivePlayInfo> list;
	/**
	 * Holds each item's chosen quantity as a string, indexed like list; shared by every instance
	 * of the adapter.
	 */
	private static List<String> countList=new ArrayList<String>();
	private String from;
	public LiveplayInfoAdapter(Context context,List<LivePlayInfobean.LivePlayInfo> list,String from) {
		this.context=context;
		this.list=list;
		this.from=from;
		// Clearing drops quantities left by an earlier adapter; getCount then refills it with "0"
		// entries before any row is drawn.
		countList.clear();
	}
	/**
	 * Grows or shrinks by price times huilv on each click, and starts at zero whatever countList
	 * holds.
	 */
	private double allPrice=0.00;  //总金额
	private int count=0; //总数量
	

	@Override
	public int getCount() {
		// Pads countList with "0" up to one entry per item; set(position) and getCountString use
		// just the first list.size() entries.
		while (countList.size() < list.size()) {
			countList.add("0");
		}
		return list.isEmpty()?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoudle houdle;
		if (convertView==null) {
			houdle=new ViewHoudle();
			convertView=LayoutInflater.from(context).inflate(R.layout.liveplayinfo_listview_item, parent,false);
			houdle.mImageView=(ImageView) convertView.findViewById(R.id.liveinfoitem_imageview);
			houdle.titlename=(TextView) convertView.findViewById(R.id.liveinfoitem_titlename);
			houdle.size=(TextView) convertView.findViewById(R.id.liveinfoitem_size);
			houdle.price=(TextView) convertView.findViewById(R.id.liveinfoitem_price);
			houdle.buysNums=(TextView) convertView.findViewById(R.id.liveinfoitem_buyernum);
			houdle.number=(TextView) convertView.findViewById(R.id.liveinfoitem_number);
			houdle.jianButton=(Button) convertView.findViewById(R.id.liveinfoitem_jian);
			houdle.addButton=(Button) convertView.findViewById(R.id.liveinfoitem_add);
			houdle.picountView=(TextView) convertView.findViewById(R.id.liveplaypic_count);
			houdle.jiaobiaoView=(ImageView) convertView.findViewById(R.id.infojiaobiao_imageview);
			convertView.setTag(houdle);
		}else {
			houdle=(ViewHoudle) convertView.getTag();
		}
		ImageLoader mImageLoader = ImageLoader.getInstance();
		mImageLoader.displayImage(list.get(position).img, houdle.mImageView,
				DisplayImageOptionsUtil.getOptions());
		houdle.titlename.setText(list.get(position).name);
		houdle.size.setText("商品规格："+list.get(position).rule);
		houdle.buysNums.setText("可购数量："+list.get(position).count);
		houdle.price.setText("心里价位："+list.get(position).price_type+list.get(position).price);
		houdle.picountView.setText("共"+list.get(position).img_count+"张图片");
		// The quantity chosen for this item, so a recycled row does not keep another item's number.
		houdle.number.setText(countList.get(position));
		// A stock count of "0" shows the corner badge image; any other value hides it, which
		// matters on recycled rows.
		if ("0".equals(list.get(position).count)) {
			houdle.jiaobiaoView.setVisibility(View.VISIBLE);
			
		}else {
			houdle.jiaobiaoView.setVisibility(View.GONE);
		}
		// Anonymous listeners can only capture effectively final locals, and they are replaced on
		// every bind so they act on this row's position.
		final ViewHoudle finalHoudle = houdle;
		houdle.jianButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the quantity from the row's text rather than from countList; both hold the
				// same value once the row is bound.
				String nums=	finalHoudle.number.getText().toString();
				int  number=Integer.valueOf(nums);
				// At zero the click only rewrites "0" and leaves the totals and countList
				// untouched.
				if (number<1) {
					
					finalHoudle.number.setText("0");
				}else {
					count--;
					finalHoudle.number.setText(String.valueOf((Integer.valueOf(nums)-1)));
					// price is parsed as an integer and huilv as a double; price "100" with huilv
					// "0.5" removes 50.0 from the total.
					double  allmoney=Integer.valueOf(1)*Integer.valueOf(list.get(position).price)*Double.valueOf(list.get(position).huilv);
					allPrice=allPrice-allmoney;
					
					System.out.println(getDecimal(allPrice)+"-----总价----");
					// "666" means the adapter was opened from the live-play screen; any other
					// value updates the order screen's views.
					if ("666".equals(from)) {
						LivePlayInfoActivity.allPrice.setText("￥"+getDecimal(allPrice));
						LivePlayInfoActivity.shopnums.setText("共"+count+"件商品");
					}else {
						OrderInfoActivity.allPrices.setText("￥"+getDecimal(allPrice));
						OrderInfoActivity.orderNums.setText("共"+count+"件，总金额");
					}
					// Stores the new quantity so getCountString and later binds of this row see
					// it.
					countList.set(position,finalHoudle.number.getText().toString());
					
					System.out.println("======="+getCountString());
				}
			}
		});
		houdle.addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strings=	finalHoudle.number.getText().toString();
				int  numbers=Integer.valueOf(strings);
				
				// Stock is the string count parsed as an integer; at or above it the text is
				// pinned to the stock value and a toast is shown without changing totals.
				if (numbers>=Integer.valueOf(list.get(position).count)) {
					finalHoudle.number.setText(list.get(position).count);
					Toast.makeText(context, "数量已达上限", Toast.LENGTH_LONG).show();
				}else {
					count++; // 总数加1
					finalHoudle.number.setText(String.valueOf((Integer.valueOf(strings)+1)));
					double  allmoney=Integer.valueOf(1)*Integer.valueOf(list.get(position).price)*Double.valueOf(list.get(position).huilv);
					allPrice=allPrice+allmoney;
					
					System.out.println(allPrice+"-----总价----");
					if ("666".equals(from)) {  //666  直播动过来的，否是订详情
						LivePlayInfoActivity.allPrice.setText("￥"+getDecimal(allPrice));
						LivePlayInfoActivity.shopnums.setText("共"+count+"件商品");
					}else {
						OrderInfoActivity.allPrices.setText("￥"+getDecimal(allPrice));
						OrderInfoActivity.orderNums.setText("共"+count+"件，总金额");
					}
					
					
					countList.set(position,finalHoudle.number.getText().toString());
					System.out.println("======="+getCountString());
				}
			}
		});
		//点击图片，去详情
		houdle.mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intents=new Intent();
				intents.setClass(context, NeedPhotoinfoActivity.class);
				// Passes "666" under the key "falg" so the detail screen can tell where it was
				// opened from.
				intents.putExtra("falg", "666");
				intents.putExtra("id", list.get(position).id);
				context.startActivity(intents);
				
			}
		});
		return convertView;
	}
	/**
	 * Caches the row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	private class ViewHoudle{
		private ImageView mImageView,jiaobiaoView;
		private TextView titlename,buysNums,size,price,picountView;
		private TextView number;
		private Button jianButton,addButton;
		
	}
	//保留两位小数，NaN时返回0
	public static double getDecimal(double money){
        if(Double.isNaN(money)){
           
            return 0.00;
        }
        BigDecimal   bd   =   new   BigDecimal(money);
        // Rounds the exact binary value of the double, so an input that prints as 2.675 is stored
        // just below it and gives 2.67.
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return  bd.doubleValue();
      }
	//-----------解析数量---------
	public static  String getCountString() {
		StringBuffer sbs1=new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sbs1.append(countList.get(i).toString()+",");
		}
		String counts=sbs1.toString();
		// Cutting the trailing comma needs at least one item; with an empty list the end index
		// would be -1.
		counts=counts.substring(0,counts.length()-1);
		System.out.println(counts+"---数量---");
			return counts;
	}
	//-----------解析id---------
		public static  String shopidString() {
			StringBuffer sbs=new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				sbs.append(list.get(i).id+",");
			}
			String ids=sbs.toString();
			ids=ids.substring(0, ids.length()-1);
			return ids;
		}
}
