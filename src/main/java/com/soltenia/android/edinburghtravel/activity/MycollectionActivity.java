/*
 * Shows the user's collections as two lists, ordinary collected entries in listView and live
 * entries in listView2, both filled from one POST whose "data" object is parsed twice into two
 * bean types. The title button switches a manage mode, held in normalMode and the static
 * visiablecheckbox, which shows the delete bar and makes row clicks toggle check boxes instead of
 * opening details. Each toggle updates the row's "flag" map, checkNum and the id recorded at that
 * position in buyerList or liveList. Delete joins the recorded ids into comma lists, posts them,
 * then reloads and leaves manage mode.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.CollectionLiveplayAdapter;
import com.soltenia.android.edinburghtravel.adapter.MycollectionAdapter;
import com.soltenia.android.edinburghtravel.bean.CollectionLivePlayDatabean;
import com.soltenia.android.edinburghtravel.bean.HomedataBean;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.ScrollviewListview;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏   (关注内容     直播)
 */
public class MycollectionActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.del_collectionbtn)
	private Button delButton;
	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.title_button_right)
	private Button titleButton;
	
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;

	@ViewInject(R.id.Mycollection_scrolview1)
	private ScrollviewListview listView;
	@ViewInject(R.id.Mycollection_scrolview2)
	private ScrollviewListview listView2;
	private MycollectionAdapter adapter;
	private CollectionLiveplayAdapter liveadapter;
	/**
	 * True outside manage mode; flipped by the title button and set back to true after any delete
	 * response that parses.
	 */
	private boolean normalMode = true;       //为“管理”状态
	/**
	 * Static, so its value outlives this activity. It is reset when the screen opens, by the title
	 * bar back button and after a delete.
	 */
	public static boolean visiablecheckbox = false;    //用于控制复选框的显示与隐藏(默认为隐藏)
	/**
	 * One map per row of homelist with "flag" set to "true" or "false"; rebuilt all "false" on
	 * each load, so positions line up with homelist.
	 */
	private ArrayList<HashMap<String, String>> list;   //用于控制listview1  item的选中状态
	private ArrayList<HashMap<String, String>> list2;	//用于控制listview2  item的选中状态
	private MycollectionAdapter.ViewHoudles houdle;
	private CollectionLiveplayAdapter.ViewHoudlecoll collhoudle;
	/**
	 * Counts checked rows across both lists and is shown by dataChanged; it is set back to zero
	 * only after a delete response, not when manage mode is cancelled.
	 */
	private int checkNum = 0; // 多选按钮，记录选中的个数
	
    private UserSharedPreferences usp;//存取用户信息
    private List<HomedataBean.Homedata> homelist = new LinkedList<HomedataBean.Homedata>();
    private List<CollectionLivePlayDatabean.CollectionLivePlayData> collive = new LinkedList<CollectionLivePlayDatabean.CollectionLivePlayData>();
    /**
     * Same length as homelist: position i holds that row's nid while checked and the marker "a"
     * otherwise, so delete can skip unchecked rows.
     */
    private List<String> buyerList = new ArrayList<String>();//listview1,选中的id
    /**
     * Same scheme for collive, with lid values and the marker "b".
     */
    private List<String> liveList = new ArrayList<String>();//listview2,选中的id
    @ViewInject(R.id.colleantextview)
    private TextView mTextView;
    
    @ViewInject(R.id.myconllectionlayout)
    private LinearLayout linearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollection_layout);
		ViewUtils.inject(this);
		// The flag is static, so a value left by an earlier instance is cleared before the lists
		// are shown.
		visiablecheckbox = false;
		usp = new UserSharedPreferences(this);
		initView();
		// initData runs before list, list2 and the adapters are assigned, while its callback uses
		// them, so the response must not be handled before onCreate returns.
		initData();
		list = new ArrayList<HashMap<String, String>>();
		list2 = new ArrayList<HashMap<String, String>>();
		// initData refills homelist, collive, list and list2 in place and never reassigns them, so
		// the objects passed to the adapters here are the ones that change.
		adapter = new MycollectionAdapter(this, list, homelist);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(this);
		liveadapter = new CollectionLiveplayAdapter(this, collive, list2);
		listView2.setAdapter(liveadapter);
		liveadapter.notifyDataSetChanged();
	}
	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneid",usp.getUserName());
		Helper.Post(HttpUtils.my_collection, params, new OnHandleCallback() {
			
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
				// The same "data" string feeds two beans: its data array for the first list here
				// and its live_msg array for the second below.
				HomedataBean bean = Helper.jsonToBean(object.getString("data"), HomedataBean.class);
				System.out.println(object.getString("data")+"----shoucang----");
				homelist.clear();
				homelist.addAll(bean.data);
				adapter.notifyDataSetChanged();
				
				CollectionLivePlayDatabean colliveBean = Helper.jsonToBean(object.getString("data"), CollectionLivePlayDatabean.class);
				collive.clear();
				collive.addAll(colliveBean.live_msg);
				liveadapter.notifyDataSetChanged();
				//用于listview  item的选中状态
				list.clear();
				for (int i = 0; i < homelist.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("flag", "false");
					list.add(map);
				}
				list2.clear();
				for (int i = 0; i < collive.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("flag", "false");
					list2.add(map);
				}
				// Example: 3 rows in data and 2 in live_msg give list and list2 of 3 and 2 "false"
				// maps, buyerList ["a","a","a"] and liveList ["b","b"]; any earlier selection is
				// dropped.
				buyerList.clear();
				for (int i = 0; i < homelist.size(); i++) {
					buyerList.add("a");
				}
				liveList.clear();
				for (int i = 0; i < collive.size(); i++) {
					liveList.add("b");
				}
				 } catch (JSONException e) {
					 // A parse error skips the remaining steps, so lists not yet cleared keep
					 // their old rows.
					 e.printStackTrace();
				 }
			}
			
			// A failed request leaves every list and selection as it was.
			@Override
			public void onFailure(String json) {
			}
		});

	}
	private void initView() {
		leftButton.setOnClickListener(this);
		titTextView.setText("我的收藏");

		rightButton.setVisibility(View.GONE);
		titleButton.setVisibility(View.VISIBLE);
		titleButton.setText("管理");
		titleButton.setOnClickListener(this);

		delButton.setOnClickListener(this);
		
		ScreenUtils.setTransparentStatusBar(this);
		// Live rows only react in manage mode; unlike the first list they open nothing when check
		// boxes are hidden.
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!visiablecheckbox) {
					return;
				}
				// The row view's tag must be the adapter's ViewHoudlecoll holder, and the box is
				// toggled before its state decides whether the count goes up or down.
				collhoudle = (CollectionLiveplayAdapter.ViewHoudlecoll) arg1.getTag();
				collhoudle.mBox.toggle();
				if (collhoudle.mBox.isChecked() == true) {
					list2.get(arg2).put("flag", "true");
					checkNum++;
					// set needs liveList to have a slot at arg2, which holds because it is built
					// with one entry per collive row.
					liveList.set(arg2, collive.get(arg2).lid);        //在该position记录live选中的lid
				} else {
					list2.get(arg2).put("flag", "false");
					checkNum--;
					liveList.set(arg2, "b");          //记录live   未选中的position
				}
				// 数据刷新
				dataChanged();
			}
		
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_finish:   //返回
			// Clears the static flag so it is not left true after this screen closes.
			visiablecheckbox = false;
			finish();
			break;
			
		case R.id.title_button_right:   //管理
			// When normalMode is true the title button shows "管理"; each press flips between manage
			// and normal mode.
			if (normalMode == true) {
				titleButton.setText("取消");
				visiablecheckbox = true;
				linearLayout.setVisibility(View.VISIBLE);
				dataChanged();
				normalMode = false;
			} else {
				titleButton.setText("管理");
				visiablecheckbox = false;
				linearLayout.setVisibility(View.GONE);
				normalMode = true;
				dataChanged();
			}
			break;

		case R.id.del_collectionbtn:     //删除
			
			// Example: buyerList ["12","a","7"] builds "12,7," and is trimmed to nids "12,7"; with
			// nothing checked both nids and lids stay empty and are still posted.
			String nids = "";
			String lids = "";
			StringBuffer sb = new StringBuffer();
			for (String str : buyerList) {
				if(!"a".equals(str)){
				sb.append(str + ",");
				}
			}
			// The trailing comma is cut only when something was appended, since substring(0, -1)
			// on an empty buffer would throw.
			if(!(sb.toString().length()==0)){
			 nids = sb.toString().substring(0, sb.toString().length() - 1);
			}
			StringBuffer sb2 = new StringBuffer();

			for (String str2 : liveList) {
				if(!"b".equals(str2)){
					sb2.append(str2 + ",");
				}
			}
			if(!(sb2.toString().length()==0)){
				lids = sb2.toString().substring(0, sb2.toString().length()-1);
			}
			RequestParams params = new RequestParams();
			
			params.addBodyParameter("nid", nids);
			params.addBodyParameter("lid",lids);   //传递选中对应的nid   
			Helper.Post(HttpUtils.delcollection, params, new OnHandleCallback() {
				
				@Override
				public void onSuccess(String json) {
					System.out.println(json + "---json---");
					JSONObject object;
					try {
						object = new JSONObject(json);
						// The server answers "1" for success; both branches reload, zero the count
						// and leave manage mode, differing only in the toast.
						if("1".equals(object.getString("data"))){
							Toast.makeText(MycollectionActivity.this, "删除收藏成功！", Toast.LENGTH_LONG).show();
							initData();
							checkNum = 0;      //每次删除完成后，将选中的个数置零
							titleButton.setText("管理");
							visiablecheckbox = false;
							linearLayout.setVisibility(View.GONE);
							normalMode = true;
							dataChanged();
							
						}else {
							Toast.makeText(MycollectionActivity.this, "删除收藏失败！", Toast.LENGTH_LONG).show();
							initData();
							checkNum = 0;      //每次删除完成后，将选中的个数置零
							titleButton.setText("管理");
							visiablecheckbox = false;
							linearLayout.setVisibility(View.GONE);
							normalMode = true;
							dataChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				// A failed request likewise leaves manage mode and the selections unchanged.
				@Override
				public void onFailure(String json) {
					
				}
			});
			
			
			
			break;
			
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		System.out.println(visiablecheckbox + "------boolean------");
		if (visiablecheckbox) {
			// Same flow as the live list: the tag must be the adapter's ViewHoudles holder and the
			// toggled box state picks the branch.
			houdle = (MycollectionAdapter.ViewHoudles) arg1.getTag();
			houdle.mCheckBox.toggle();
			if (houdle.mCheckBox.isChecked() == true) {
				list.get(arg2).put("flag", "true");
				checkNum++;            //选中后个数加1
				buyerList.set(arg2, homelist.get(arg2).nid);        //在该position记录buyer选中的nid
			} else {
				list.get(arg2).put("flag", "false");
				checkNum--;     //取消选中后个数减1
				buyerList.set(arg2, "a");           //记录buyer   未选中的position
			}
			// 数据刷新
			dataChanged();
		} else {
			// Outside manage mode a click opens the detail screen, passing the row's buyer_good_id
			// as "id".
			Intent intent = new Intent();
			intent.setClass(MycollectionActivity.this,
					BuyerInfoActivity.class);
			intent.putExtra("id", homelist.get(arg2).buyer_good_id);
			startActivity(intent);
		}
	}

	/**
	 * 数据局刷新方法
	 */
	private void dataChanged() {
		// 通知listView刷新
		adapter.notifyDataSetChanged();
		// TextView显示最新的选中数目
		mTextView.setText("已选中" + checkNum + "个收藏");
		// 通知listView刷新
		liveadapter.notifyDataSetChanged();
	}
}
