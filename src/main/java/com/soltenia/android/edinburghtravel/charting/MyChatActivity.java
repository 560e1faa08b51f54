/*
 * Shows a one-to-one text chat with the user named in the launching intent, using the Hyphenate
 * chat SDK. start() packs the user id into the intent, and onCreate binds an adapter over one
 * shared message list. Every resume and every send reloads that list from the SDK's stored
 * conversation. Nicknames and avatars come from DemoHelper's cache and fall back to the bare id.
 */
package com.soltenia.android.edinburghtravel.charting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.charting.help.DemoHelper;
import com.soltenia.android.edinburghtravel.utils.CommonAdapter;
import com.soltenia.android.edinburghtravel.utils.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：与一个用户（userId，手机号）单聊
 */
public class MyChatActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	@ViewInject(R.id.mychat_listview)
	private ListView mListView;
	@ViewInject(R.id.mychat_content)
	private EditText contentEditText;
	@ViewInject(R.id.mychat_send)
	private Button sendButton;

	private String userId;
	/**
	 * The adapter holds this same instance, so refresh() clears and refills it rather than
	 * replacing it.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ChatAdapter adapter;

	/**
	 * 打开与 userId（手机号）的单聊
	 */
	public static void start(Context context, String userId) {
		Intent intent = new Intent();
		intent.setClass(context, MyChatActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("chatType", 1);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mychat_layout);
		ViewUtils.inject(this);
		// The other party's id: it names the conversation, addresses outgoing messages and decides
		// row alignment.
		userId = getIntent().getStringExtra("userId");
		leftButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		adapter = new ChatAdapter(this, messages);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 昵称头像可能在界面打开后才取回（getuaseinfo），每次回到界面重新读取
		titTextView.setText(nickName(userId));
		refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_finish:
			finish();
			break;
		case R.id.mychat_send:
			// Trimmed first, so input of only spaces counts as empty and is refused with a toast.
			String content = contentEditText.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "发送不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			EMMessage message = EMMessage.createTxtSendMessage(content, userId);
			// The box is cleared and the list reloaded right after the SDK gets the message; no
			// send result is checked here.
			EMClient.getInstance().chatManager().sendMessage(message);
			contentEditText.setText("");
			refresh();
			break;
		}
	}

	/** 重新读取这个会话的全部消息 */
	private void refresh() {
		// Replaces the whole list rather than appending, so repeated calls never duplicate
		// messages.
		messages.clear();
		messages.addAll(EMClient.getInstance().chatManager().getConversation(userId).getAllMessages());
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message; skipped on an empty list, where size() - 1 would be -1.
		if (!messages.isEmpty()) {
			mListView.setSelection(messages.size() - 1);
		}
	}

	/** 保存过的昵称，没有就显示用户名 */
	private static String nickName(String username) {
		EaseUser user = DemoHelper.getInstance().getUserInfo(username);
		// getUserInfo never returns null, so only the nickname is checked; a null or empty
		// nickname shows the id itself.
		return TextUtils.isEmpty(user.getNick()) ? username : user.getNick();
	}

	/** 消息列表：自己发的靠右，对方发的靠左，都显示发送人的头像和昵称 */
	private class ChatAdapter extends CommonAdapter<EMMessage> {

		public ChatAdapter(Context context, List<EMMessage> mDatas) {
			super(context, mDatas, R.layout.mychat_item);
		}

		@Override
		public void getViewItem(ViewHolder holder, EMMessage message) {
			// Looked up per row by sender, so a nickname saved later appears on the next refresh.
			holder.setImageviewLoader(R.id.mychat_item_head, DemoHelper.getInstance().getUserInfo(message.getFrom()).getAvatar());
			holder.setText(R.id.mychat_item_name, nickName(message.getFrom()));
			holder.setText(R.id.mychat_item_text, message.getText());
			LinearLayout layout = holder.getView(R.id.mychat_item_layout);
			// Messages sent by the other party go left; everything else, the user's own messages,
			// goes right.
			if (userId.equals(message.getFrom())) {
				layout.setGravity(Gravity.LEFT);
			} else {
				layout.setGravity(Gravity.RIGHT);
			}
		}
	}
}
