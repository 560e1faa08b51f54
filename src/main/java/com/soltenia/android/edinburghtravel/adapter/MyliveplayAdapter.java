/*
 * Lists the user's own lives, one row per MyliveplaydataBean.Myliveplaydata, each row holding a
 * nested ScrollviewListview of its goods fed by MyliveplayItemAdapter. getView measures the time
 * left until the live's end string against the adapter's creation time. It shows hours, minutes or
 * 直播已结束, and shows or hides the edit, cancel, delete and hint views to match. The cancel button
 * switches between 下架 and 上架 according to live_stat, each after a CustomDialog confirmation and a
 * POST; delete also asks first, posts, and removes the listing on a "1" reply. Replies change the
 * bean and call notifyDataSetChanged, so state lives in the beans and each bind redraws from them.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.activity.mWebview;
import com.soltenia.android.edinburghtravel.bean.MyliveplaydataBean;
import com.soltenia.android.edinburghtravel.utils.CustomDialog;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScrollviewListview;
import com.lidroid.xutils.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的直播 item ListView adapter
 *
 */
public class MyliveplayAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Listings to show; each needs an end string in df's pattern and a non-null msg list for the
	 * nested adapter.
	 */
	private List<MyliveplaydataBean.Myliveplaydata> list;
	/**
	 * createdAt is fixed when the adapter is created. Every countdown is measured from that moment, not
	 * from when the row is bound.
	 */
	Date createdAt = new Date();
	/**
	 * Used both to parse end and to reformat createdAt. An end string in any other layout throws
	 * ParseException, and the whole time block below is then skipped.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
	public MyliveplayAdapter(Context context,List<MyliveplaydataBean.Myliveplaydata> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Same as list.size(); an empty list gives no rows, and a null list throws here.
		return list.isEmpty() ? 0 : list.size();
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
		/**视图复用****/
		final ViewHoudle houdle;
		// Only a new row is inflated and has its views looked up; a recycled view returns its
		// holder through the tag.
		if (convertView == null) {
			//新建
			houdle = new ViewHoudle();
			//装载
			convertView = LayoutInflater.from(context).inflate(R.layout.myliveplay_item, parent, false);
			//初始化
			houdle.mListview = (ScrollviewListview) convertView.findViewById(R.id.scrollviewlistview_mylive);//宝贝listview
			houdle.mTime = (TextView) convertView.findViewById(R.id.myliveplay_item_time);//时间
			houdle.bianjiButton = (Button) convertView.findViewById(R.id.myliveplay_item_bianji);//编辑
			houdle.cancelButton = (Button) convertView.findViewById(R.id.myliveplay_item_cancel);//取消直播
			houdle.delButton = (Button) convertView.findViewById(R.id.myliveplay_del);
			houdle.Tview = (TextView) convertView.findViewById(R.id.myliveplay_item_tvgone);
			// The layout's own text colours are saved once per inflation. A row turned red for an
			// ended live can then be restored when the view is reused for a live still running.
			houdle.timeColor = houdle.mTime.getTextColors();
			//Tag
			convertView.setTag(houdle);
		} else {
			//复用
			houdle = (ViewHoudle) convertView.getTag();
		}
		
		/**Item内容***/
		houdle.mListview.setAdapter(new MyliveplayItemAdapter(context, list.get(position).msg));
		//-------时间处理----开始---
		try {
			//字符串转date型
			String time = list.get(position).end;
			// Formatting createdAt and parsing it back drops its milliseconds, so both dates
			// compare at whole-second precision.
			String now = df.format(createdAt);
			Date date1 = df.parse(time);
			Date date2 = df.parse(now);
			
			// Milliseconds until the end; this is negative once the end has passed.
			long l = date1.getTime() - date2.getTime();//得到的是毫秒级
			// Integer division splits l into parts. For example, l = 93,780,000 ms gives day=1,
			// hour=26-24=2, minute=1563-1440-120=3 and s=0; a negative l gives parts of zero or
			// below.
			long day = l / (24 * 60 * 60 * 1000);// 天  
			long hour = l / (60 * 60 * 1000) - day * 24;//不足一天的小时
			long minute = l / (60 * 1000) - day * 24 * 60 - hour * 60;//不足一小时的分钟
			long s = l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60- minute * 60;//不足一分钟的秒
			
			// Whole hours left; for the example above 1*24+2 = 26, so the row shows 26小时 and the
			// leftover minutes are not shown.
			long shour = day*24 + hour;//总小时
			
			// If less than an hour is left, for example 40 min, shour=0 and minute=40, so minutes
			// are shown. Under a minute, or any past time (all parts 0 or negative), counts as
			// ended. A live still running gets back the colour and buttons a recycled ended row
			// changed.
			houdle.mTime.setTextColor(houdle.timeColor);
			houdle.bianjiButton.setVisibility(View.VISIBLE);
			houdle.cancelButton.setVisibility(View.VISIBLE);
			houdle.delButton.setVisibility(View.GONE);
			houdle.Tview.setVisibility(View.VISIBLE);
			if(shour <= 0){//总小时 <=0；
				if(day<=0&&minute>0){//天为0并且分钟大于0
					houdle.mTime.setText("直播倒计时："+minute+"分钟");
				}else{
					// An ended live turns the text red and hides the cancel button. The edit
					// button turns invisible but keeps its space, and delete is offered instead.
					houdle.mTime.setText("直播已结束");
					houdle.mTime.setTextColor(Color.RED);
					houdle.cancelButton.setVisibility(View.GONE);
					houdle.bianjiButton.setVisibility(View.INVISIBLE);
					houdle.delButton.setVisibility(View.VISIBLE);
					houdle.Tview.setVisibility(View.INVISIBLE);
				}
				
			}else{
				houdle.mTime.setText("直播倒计时："+shour+"小时");
				houdle.bianjiButton.setVisibility(View.VISIBLE);
				houdle.cancelButton.setVisibility(View.VISIBLE);
				houdle.delButton.setVisibility(View.GONE);
			}
		} catch (ParseException e) {
			// An end that cannot be parsed prints the trace and leaves the time text and buttons
			// as the last bind set them.
			e.printStackTrace();
		}
		
		//-------时间处理----结束---
		//------上下架----开始---
		if("0".equals(list.get(position).live_stat)){
			// A live_stat of "0" means the live is up, so the button offers 下架; any other value,
			// null included, falls to the 上架 branch.
			houdle.cancelButton.setText("下架");
			Drawable dra = context.getResources().getDrawable(R.drawable.xiajiaw);
			// setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
			// set as its bounds to draw it at its natural size.
			dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
			houdle.cancelButton.setCompoundDrawables(dra, null, null, null);
			houdle.cancelButton.setTextColor(context.getResources().getColor(R.color.sectextcolor));
		//----------下架----开始-------------------------------
			houdle.cancelButton.setOnClickListener(new View.OnClickListener() {//下架button点击事件
			
				@Override
				public void onClick(View v) {
					//----下架弹出框----开始
					final CustomDialog dialog = new CustomDialog(context);
					 // The close icon and the negative button only dismiss the dialog; only the
					 // positive button sends the request.
					 dialog.setTextView("确定要下架直播？");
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
							// The dialog is dismissed before the POST, so it does not wait for the
							// reply.
							dialog.dismiss();
							//下架直播请求
							RequestParams rp = new RequestParams();
							// The listing is kept, so the reply updates it even if the list
							// changed meanwhile.
							final MyliveplaydataBean.Myliveplaydata live = list.get(position);
							rp.addBodyParameter("live_id", live.live_id);
							// This onSuccess updates the row without reading the reply body.
							Helper.Post(HttpUtils.cancel_live, rp, new OnHandleCallback() {
								
								@Override
								public void onSuccess(String result) {
									// The button is restyled at once. Then live_stat "1" and
									// notifyDataSetChanged make the next bind choose the 上架 branch
									// with its own listener.
									houdle.cancelButton.setText("上架");
									Drawable dra = context.getResources().getDrawable(R.drawable.shangjia);
									dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
									houdle.cancelButton.setCompoundDrawables(dra, null, null, null);
									houdle.cancelButton.setTextColor(context.getResources().getColor(R.color.maintextcolor));
									live.live_stat = "1";
									notifyDataSetChanged();
									System.out.println(result+"----下架----");
								}
								
								// A failure is ignored, and the listing keeps its state.
								@Override
								public void onFailure(String error) {
									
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
					//----下架弹出框----结束
				}
			});
		//-----------------下架----结束-------------------------
		}else{//上架
			houdle.cancelButton.setText("上架");
			// Same styling as the success path of 下架, so a rebind after that reply looks the same
			// as the immediate change.
			Drawable dra = context.getResources().getDrawable(R.drawable.shangjia);
			dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
			houdle.cancelButton.setCompoundDrawables(dra, null, null, null);
			houdle.cancelButton.setTextColor(context.getResources().getColor(R.color.maintextcolor));
			//----------上架----开始-------------------------------
				houdle.cancelButton.setOnClickListener(new View.OnClickListener() {//上架button点击事件
					
					@Override
					public void onClick(View v) {
						//----上架弹出框----开始
						final CustomDialog dialog = new CustomDialog(context);
						 dialog.setTextView("确定要上架直播？");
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
									dialog.dismiss();
									//上架直播请求
									RequestParams rp = new RequestParams();
									final MyliveplaydataBean.Myliveplaydata live = list.get(position);
									rp.addBodyParameter("live_id", live.live_id);
									Helper.Post("http://www.app.example/api/home/index/uncancel_live", rp, new OnHandleCallback() {
										
										@Override
										public void onSuccess(String result) {
											// The reply is read here: a reply that is not JSON, or
											// has no "stat" or "msg", lands in the catch with no
											// change but is still printed below.
											try {
												JSONObject JSO = new JSONObject(result);
												// A "stat" of "0" is a refusal, and the server's
												// "msg" is shown as a toast with the listing
												// unchanged. Any other value puts the live back up
												// by setting live_stat to "0".
												if("0".equals(JSO.getString("stat"))){
													Toast.makeText(context, JSO.getString("msg"), Toast.LENGTH_LONG).show();
												}else{
													houdle.cancelButton.setText("下架");
													Drawable dra = context.getResources().getDrawable(R.drawable.xiajiaw);
													dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
													houdle.cancelButton.setCompoundDrawables(dra, null, null, null);
													houdle.cancelButton.setTextColor(context.getResources().getColor(R.color.sectextcolor));
													live.live_stat = "0";
													notifyDataSetChanged();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											System.out.println(result+"----上架----");
										}
										
										@Override
										public void onFailure(String error) {
											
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
						//----上架弹出框----结束
					}
				});
		//----------上架----结束-------------------------------
		}
		//-----上下架----结束--
		
		//----编辑---开始
			houdle.bianjiButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens mWebview with the listing's live_id under the "liveid" extra; the
					// position is read when the button is tapped.
					Intent intent = new Intent();
					intent.setClass(context, mWebview.class);
					intent.putExtra("liveid", list.get(position).live_id);
					context.startActivity(intent);
				}
			});
		//----编辑---结束
			
		//------删除----开始---
			houdle.delButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//----删除弹出框----开始
					final CustomDialog dialog = new CustomDialog(context);
					 dialog.setTextView("删除该直播？");
					 dialog.setpositiveBtn("确定");
					 // This dialog also labels its negative button, which the 上架 and 下架 dialogs
					 // leave unset.
					 dialog.setnegativeBtn("取消");
					 dialog.setOnCancelImageviewListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					 dialog.setOnPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							//删除直播请求
							RequestParams rp = new RequestParams();
							final MyliveplaydataBean.Myliveplaydata live = list.get(position);
							rp.addBodyParameter("live_id", live.live_id);
							Helper.Post("http://www.app.example/api/home/index/del_live", rp, new OnHandleCallback() {
								
								@Override
								public void onSuccess(String result) {
									// Only a "data" of "1" counts as a delete; a refusal keeps the
									// listing.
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
									// This removes the listing the tap was for, wherever it is
									// now. notifyDataSetChanged then rebinds the rows below it
									// with their new positions.
									list.remove(live);
									notifyDataSetChanged();
								}
								
								@Override
								public void onFailure(String error) {
									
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
					// The delete request is sent only after the positive button is tapped; the
					// close icon and 取消 just dismiss the dialog.
					dialog.show();
					//----删除弹出框----结束
				}
			});
		//------删除----结束---	
		return convertView;
	}

	
	/**
	 * Holds one inflated row's views plus its saved default time colour; it is kept as the view's
	 * tag.
	 */
	class ViewHoudle {
		/**内容****/
		private ScrollviewListview mListview;//宝贝列表
		private TextView mTime;
		private Button bianjiButton;//编辑
		private Button cancelButton;//上架/下架
		private Button delButton;
		private TextView Tview;
		/**
		 * The colours of mTime as inflated, used to undo the red of an ended live.
		 */
		private ColorStateList timeColor;
	}
}
