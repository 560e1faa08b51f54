/*
 * Shows the comment list for one item and posts new comments or replies to it. onCreate reads the
 * item id and a list URL from the intent and loads the list through initData. It also keeps the id
 * and a separate post URL for sending. Tapping a row stores that comment's id in pidString, so the
 * next send goes out as a reply. After a send, pidString goes back to "0"; a failed send restores
 * both the typed text and the reply target, and a successful one reloads the list from the same
 * "url" extra.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.adapter.CommentAdapter;
import com.soltenia.android.edinburghtravel.bean.CommentdataBean;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.OnHandleCallback;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedList;
import java.util.List;

/**
 * 评论列表
 */
public class CommentActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	
	@ViewInject(R.id.listview_titlebar)
	private LinearLayout mLayout;
	
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	
	@ViewInject(R.id.listview_sendcommentlayout)
	private LinearLayout mLinearLayout;
	
	@ViewInject(R.id.listview_id)
	private ListView listView;
	
	@ViewInject(R.id.send_commentbtn)
	private Button sendButton;
	
	@ViewInject(R.id.comment_content)
	private EditText mEditText;
	
	private CommentAdapter commadapter;
	
	private UserSharedPreferences usp;
	
	/**
	 * Backing list shared with the adapter; initData clears and refills it in place, and
	 * onItemClick reads it by row position.
	 */
	private List<CommentdataBean.Commentdata> commlist = new LinkedList<CommentdataBean.Commentdata>();
	
	//最顶级的评论id为0
	private String pidString = "0";
	
	private String goodidString;
	private String postUrl;
	
	@ViewInject(R.id.shownull_layout)
	private LinearLayout shownullLayout;
	
	@ViewInject(R.id.nulltextviewone)
	private TextView oneTextView;
	
	@ViewInject(R.id.nulltextviewtwo)
	private TextView twoTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);
		ViewUtils.inject(this);
		ScreenUtils.setTransparentStatusBar(this);
		hintKbOne();
		initView();
		// "id" serves both as the id of the list request and, kept in goodidString, as the goodid
		// of every comment sent. "url" and "posturl" are separate endpoints for reading and
		// posting.
		Intent intent = getIntent();
		initData(intent.getStringExtra("id"), intent.getStringExtra("url"));
		goodidString = intent.getStringExtra("id");
		postUrl = intent.getStringExtra("posturl");
	}

	private void initView() {
		mLayout.setVisibility(View.VISIBLE);
		mLinearLayout.setVisibility(View.VISIBLE);
		titTextView.setText("评论列表");
		leftButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		usp = new UserSharedPreferences(this);
		listView.setOnItemClickListener(this);
	}

	private void initData(String id,String url) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		
		Helper.Post(url, params, new OnHandleCallback() {
			
			@Override
			public void onSuccess(String json) {
				System.out.println(json);
				//解析返回数据
				CommentdataBean bean = Helper.jsonToBean(json, CommentdataBean.class);
				listView.setVisibility(View.VISIBLE);
				shownullLayout.setVisibility(View.GONE);
					
				commlist.clear();
				commlist.addAll(bean.comments);
					
				// A new adapter is built over commlist on each successful load, so the reload
				// after a post replaces the previous adapter.
				commadapter = new CommentAdapter(CommentActivity.this, commlist, R.layout.comment_layoutitem);
					
				listView.setAdapter(commadapter);
				
				commadapter.notifyDataSetChanged();
				
				///根据情况判断是否没有评论
				if (commlist.size() == 0) {
					listView.setVisibility(View.GONE);
					shownullLayout.setVisibility(View.VISIBLE);
					oneTextView.setText("暂无评论");
					twoTextView.setText("赶紧发表你的评论吧！");
				}
				
			}
				
			@Override
			public void onFailure(String json) {
				
			}
		});
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_finish:
			finish();
			break;
		case R.id.send_commentbtn:
			// Right after this call returns, the editor is cleared and pidString reset, and
			// onFailure later puts the sent text and pid back. When the text is empty,
			// sendContentinfo only shows a toast, and the reset below still runs.
			sendContentinfo(goodidString,pidString,postUrl);
			mEditText.setText("");
			mEditText.setHint("评论");
			hintKbOne();
			//重置为顶级评论
			pidString = "0";
			break;
		default:
			break;
		}
	}

	private void sendContentinfo(String shopid,String pid,String url) {
		//判断是否输入了要发送的内容信息
		if (TextUtils.isEmpty(mEditText.getText().toString())) {
			Toast.makeText(this, "发送不能为空！", Toast.LENGTH_LONG).show();
		}else {
			//发送要评论的内容
			final String content = mEditText.getText().toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("phoneid", usp.getUserName());
			params.addBodyParameter("goodid", shopid);
			params.addBodyParameter("content", mEditText.getText().toString());
			params.addBodyParameter("pid", pid);
			// content and pid are captured before the call so that onFailure can restore what was
			// sent even after onClick has cleared the editor and reset pidString.
			Helper.Post(url, params, new OnHandleCallback() {
				
				@Override
				public void onSuccess(String json) {
					System.out.println(json+"----------");
					//更新数据
					initData(goodidString,getIntent().getExtras().getString("url"));
				}
				
				@Override
				public void onFailure(String json) {
					// 发送失败：恢复输入的内容与回复对象
					mEditText.setText(content);
					pidString = pid;
					Toast.makeText(CommentActivity.this, "评论失败，请重试！", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		hintKbOne();
		// Row positions map straight onto commlist because the list has no header views. For
		// example, tapping row 2 makes the next send a reply whose pid is commlist.get(2).id.
		pidString = commlist.get(position).id;
		mEditText.setHint("回复：" + commlist.get(position).author);
	}
	
	private void hintKbOne() {
		//切换软键盘的显示状态
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard between shown and hidden rather than forcing one
		// state, so each call reverses the current state. Nothing happens while isActive() is
		// false.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	
}
