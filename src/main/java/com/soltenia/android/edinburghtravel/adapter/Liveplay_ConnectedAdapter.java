/*
 * Builds the rows of a live-purchase order list, one row per order entry, and wires each row's
 * buttons to order actions. getView inflates or reuses a row and fills the order fields. It then
 * sets the counterpart label and the side button's text, icon and click action from the stored
 * login flag ("0" takes the first branch). For any other flag, the entry's is_down value decides.
 * The side button either opens the order's photo screen or opens a dialog that posts shipping info
 * and then a push notice. Each row also nests a goods list, a pay-confirm post and two chat
 * buttons that pick the chat partner's phone by similar rules.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.NeedPhotoinfoActivity;
import com.soltenia.android.edinburghtravel.bean.DirectorderdataBean;
import com.soltenia.android.edinburghtravel.charting.MyChatActivity;
import com.soltenia.android.edinburghtravel.utils.CustomDialog;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScrollviewListview;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class Liveplay_ConnectedAdapter extends BaseAdapter{
    private Context context;
    /**
     * Held by reference, not copied, and read by getCount and by every click handler when it runs,
     * so entries must stay at the positions their rows were bound with.
     */
    private List<DirectorderdataBean.Directorderdata> list;
    /**
     * Read on each bind and on each chat click, so a login flag changed later takes effect at the
     * next getView or click.
     */
    private UserSharedPreferences usp;
    public Liveplay_ConnectedAdapter(Context context,List<DirectorderdataBean.Directorderdata> list){
	this.context=context;
	this.list=list;
	usp=new UserSharedPreferences(context);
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
	ViewHoudle myHoudle;
	// Holder pattern: the views are found once per inflated row and kept in its tag, so a recycled
	// row skips all the findViewById calls.
	if (null==convertView) {
	    myHoudle=new ViewHoudle();
	    convertView=LayoutInflater.from(context).inflate(R.layout.liveplayorder_item, parent, false);
	    myHoudle.mListview=(ScrollviewListview) convertView.findViewById(R.id.liveplaylistview_id);
	    myHoudle.loginFalg=(TextView) convertView.findViewById(R.id.liveplayitem_userfalg);
	    myHoudle.username=(TextView) convertView.findViewById(R.id.liveplayitem_username_tv);
	    myHoudle.times=(TextView) convertView.findViewById(R.id.liveplayitem_times);
	    myHoudle.livepay_layout=(LinearLayout) convertView.findViewById(R.id.livepay_layout);
	    myHoudle.sucLayout=(LinearLayout) convertView.findViewById(R.id.playsuc_linearlayout);
	    myHoudle.liveplay_add_res=(TextView) convertView.findViewById(R.id.liveplay_add_res);
	    myHoudle.lefTextView=(TextView) convertView.findViewById(R.id.playitem_tv_left);
	    myHoudle.allCoun=(TextView) convertView.findViewById(R.id.allcount_tv);
	    myHoudle.allPrice=(TextView) convertView.findViewById(R.id.allprice_tv);
	    myHoudle.mChart=(Button) convertView.findViewById(R.id.liveplayitem_bychart);
	    myHoudle.mchartsButton=(Button) convertView.findViewById(R.id.playitem_chartbtn);
	    myHoudle.payButton=(Button) convertView.findViewById(R.id.liveplayitem_playmoney);
	    myHoudle.wuliuinfoButton=(Button) convertView.findViewById(R.id.live_item_left_btn);
	    myHoudle.fengexTView=(TextView) convertView.findViewById(R.id.live_item_left_fenge);
	    convertView.setTag(myHoudle);
	}else {
	    myHoudle=(ViewHoudle) convertView.getTag();
	}
	// A recycled row keeps whatever visibility an earlier bind left, so these three are reset on
	// every call before the branches run; nothing later in getView shows the left text or the pay
	// layout again.
	myHoudle.lefTextView.setVisibility(View.INVISIBLE);
	myHoudle.livepay_layout.setVisibility(View.GONE);
	myHoudle.liveplay_add_res.setVisibility(View.VISIBLE);
	myHoudle.username.setText(list.get(position).nickname);
	//判定买家买手
	if ("0".equals(usp.getLoginFalg())) {//买家
		myHoudle.loginFalg.setText("买手：");
		myHoudle.sucLayout.setVisibility(View.VISIBLE);
		myHoudle.wuliuinfoButton.setVisibility(View.VISIBLE);
		myHoudle.fengexTView.setVisibility(View.VISIBLE);
		//图片查看
		myHoudle.wuliuinfoButton.setText("查看图片");
		// setCompoundDrawables draws with the bounds already on the drawable, so they are set
		// first to its own minimum size; without them the icon would have no size.
		Drawable drawable=context.getResources().getDrawable(R.drawable.look_photo);
		drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
		myHoudle.wuliuinfoButton.setCompoundDrawables(drawable, null, null, null);
		// A new listener replaces the old one on each bind, so a recycled row's button acts on
		// this position, not on the row it showed before.
		myHoudle.wuliuinfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, NeedPhotoinfoActivity.class);
				// The photo screen receives the order number under "photo" and the endpoint under
				// "urls".
				intent.putExtra("photo", list.get(position).live_order_number);
				intent.putExtra("urls", "http://www.travelshop.example/api/home/index/live_show_pic");
				context.startActivity(intent);
			}
		});
	}else {//买手
		// Any other flag: when is_down is "1" the row matches the flag "0" branch; otherwise it
		// labels the counterpart 买家 and the button collects shipping info.
		myHoudle.sucLayout.setVisibility(View.VISIBLE);
	    if ("1".equals(list.get(position).is_down)) {
	    	myHoudle.loginFalg.setText("买手：");
			myHoudle.username.setText(list.get(position).nickname);
			myHoudle.wuliuinfoButton.setVisibility(View.VISIBLE);
			myHoudle.fengexTView.setVisibility(View.VISIBLE);
			//图片查看
			myHoudle.wuliuinfoButton.setText("查看图片");
			Drawable cdrawable=context.getResources().getDrawable(R.drawable.look_photo);
			cdrawable.setBounds(0, 0,cdrawable.getMinimumWidth(), cdrawable.getMinimumHeight());
			myHoudle.wuliuinfoButton.setCompoundDrawables(cdrawable, null, null, null);
			myHoudle.wuliuinfoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, NeedPhotoinfoActivity.class);
					intent.putExtra("photo", list.get(position).live_order_number);
					intent.putExtra("urls", "http://www.travelshop.example/api/home/index/live_show_pic");
					context.startActivity(intent);
				}
			});
		}else {//买家信息
			myHoudle.loginFalg.setText("买家：");
			myHoudle.wuliuinfoButton.setVisibility(View.VISIBLE);
			myHoudle.fengexTView.setVisibility(View.VISIBLE);
			myHoudle.wuliuinfoButton.setText("输入物流信息");
			Drawable drawable=context.getResources().getDrawable(R.drawable.lookswuliu);
			drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
			myHoudle.wuliuinfoButton.setCompoundDrawables(drawable, null, null, null);
			myHoudle.wuliuinfoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click builds a fresh dialog, so no typed text carries over between
					// orders; the cancel icon and the negative button only dismiss it.
					final CustomDialog dialog=new CustomDialog(context);
					dialog.visibilityView();
					dialog.setpositiveBtn("确定");
					dialog.setOnCancelImageviewListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setOnPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						    // The typed text is sent as expresslive with the order number, and the
						    // dialog stays open unless this post succeeds, so after a failure
						    // toast the user can press the button again.
						    RequestParams rp=new RequestParams();
						    rp.addBodyParameter("live_order_number", list.get(position).live_order_number);
						    rp.addBodyParameter("expresslive", dialog.getText());
						    Helper.Post(HttpUtils.expresslive, rp, new OnHandleCallback() {
							@Override
							public void onSuccess(String json) {
							    System.out.println(json+"---wuliu---"+dialog.getText());
							    //推送
							    RequestParams prequest=new RequestParams();
							    prequest.addBodyParameter("phone", list.get(position).buyphone);
							    prequest.addBodyParameter("content", "您有订单已发货，请注意查收");
							    Helper.Post("http://www.travelshop.example/api/home/push/send", prequest, new OnHandleCallback() {
								@Override
								public void onSuccess(String json) {
								    System.out.println(json+"--推送--");
								}
								@Override
								public void onFailure(String json) {}
							    });
							    
							    
							    // The dialog closes right after the push request is made, without
							    // waiting for the push callback.
							    dialog.dismiss();
							}
							@Override
							public void onFailure(String json) {
							    Toast.makeText(context, "发货失败，请重试！", Toast.LENGTH_LONG).show();
							}
						    });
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
		}
	}
	    // These fields are set on every bind, outside the branches, so they apply whatever the
	    // login flag is.
	    myHoudle.allCoun.setText("共"+list.get(position).allcount+"件商品");
	    myHoudle.allPrice.setText("总价：￥"+list.get(position).lastmoney);
	    myHoudle.liveplay_add_res.setText(list.get(position).add_res);
	    myHoudle.times.setText(list.get(position).order_addtime);
	// A new nested adapter is built on each bind from this entry's msg list, so a recycled row
	// never keeps the goods of an earlier order.
	myHoudle.mListview.setAdapter(new LiveplayiteninfoAdapter(context, list.get(position).msg, R.layout.havefinish_item));
	// Pay confirmation posts only the order number; the reply is printed, and neither success nor
	// failure changes the row.
	myHoudle.payButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		RequestParams rp=new RequestParams();
		rp.addBodyParameter("live_order_number", list.get(position).live_order_number);
		Helper.Post(HttpUtils.confirm_pay, rp, new OnHandleCallback() {
		    @Override
		    public void onSuccess(String json) {
			System.out.println(json+"--pay--");
		    }
		    @Override
		    public void onFailure(String json) {}
		});
	    }
	});
	//聊天
	myHoudle.mChart.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent intent= new Intent();
		intent.setClass(context, MyChatActivity.class);
		// Flag "0" chats with buyhandphone and any other flag with buyphone, whatever is_down
		// holds; the chosen phone is also passed to LivependingordersAdapter.getuaseinfo before
		// the chat opens.
		if ("0".equals(usp.getLoginFalg())) { //买家
		    intent.putExtra("userId", list.get(position).buyhandphone);
		    LivependingordersAdapter.getuaseinfo(list.get(position).buyhandphone);
		}else {//买手
		    intent.putExtra("userId", list.get(position).buyphone);
		    LivependingordersAdapter.getuaseinfo(list.get(position).buyphone);
		}
		intent.putExtra("chatType", 1);
		context.startActivity(intent);
	    }
	});
	// This chat button also weighs is_down and does not call getuaseinfo: with a flag other than
	// "0", is_down "1" opens a chat with buyhandphone and any other value opens one with buyphone.
	myHoudle.mchartsButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent intent= new Intent();
		intent.setClass(context, MyChatActivity.class);
		if ("0".equals(usp.getLoginFalg())) { //买家
		    intent.putExtra("userId", list.get(position).buyhandphone);
		}else {//买手
		    if ("1".equals(list.get(position).is_down)) {
			intent.putExtra("userId", list.get(position).buyhandphone);
		    }else {
			intent.putExtra("userId", list.get(position).buyphone);
		    }
		}
		intent.putExtra("chatType", 1);
		context.startActivity(intent);
	    }
	});
	
	return convertView;
    }
    /**
     * Caches one row's looked-up views; one instance sits in each inflated row's tag.
     */
    private class ViewHoudle{
        private TextView username,times,liveplay_add_res,lefTextView,allCoun,allPrice,loginFalg,fengexTView;
        private Button mChart,payButton,mchartsButton,wuliuinfoButton;
	private ScrollviewListview mListview;
	private LinearLayout livepay_layout,sucLayout;
    }
}
