/*
 * Shows the chat history list in a ChatAllGroupFragment under a custom action bar and handles the
 * IChatHistoryActivity callbacks. Tapping a conversation or a group opens the group chat for its
 * user name or group id. Command 30 opens ChatHistorySearchActivity with the shared group list.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.quataren.exp.R;
import com.quataren.exp.fragment.ChatAllGroupFragment;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.gstonechat.IChatHistoryActivity;
import com.quataren.gstonechat.data.ChatGroupInfo;

public class ChatHistoryActivity extends FragmentActivity implements IChatHistoryActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_chat_history);
		initializeActionBar();
		initialize();
	}
	private void initializeActionBar() {
		ActionBar bar = getActionBar();
		// DISPLAY_SHOW_CUSTOM on its own replaces every other display option, so only the custom
		// view shows; its right action is hidden further down.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone);
		View custom = bar.getCustomView();
		TextView tvTitle=(TextView)custom.findViewById(R.id.action_title);
		tvTitle.setText(R.string.chat_history);
		View btnBack = custom.findViewById(R.id.action_left);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		custom.findViewById(R.id.action_right).setVisibility(View.GONE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Created in initialize and added once to fragment_container.
	 */
	private ChatAllGroupFragment hisFragment;

	private void initialize() {
		try {
			hisFragment= new ChatAllGroupFragment();

			showChatHistoryView();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void closeWindow() {
		finish();
	}
	/**
	 * 跳转到聊天记录搜索
	 */
	private void goChatHistorySearchActivity() {
		Intent intent = new Intent(this, ChatHistorySearchActivity.class);
		// The search screen receives MainActivity.CHAT_GROUP_LIST as its "list" extra.
		intent.putExtra("list", MainActivity.CHAT_GROUP_LIST);
		startActivity(intent);
	}
	
	
	private void showChatHistoryView(){
		try {
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();		    
		    tran.add(R.id.fragment_container,hisFragment).show(hisFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onChatItemClick(EMConversation conversation) {
		String username = conversation.getUserName();
		// The conversation's user name is passed as the chat id, in the same argument where a
		// group item passes its group id.
		IntentUtils.goGroupChatActivity(this,username);
	}

	@Override
	public void onChatGroupItemClick(ChatGroupInfo group) {
		IntentUtils.goGroupChatActivity(this,group.getGroupId());
		
	}
	@Override
	public void onCommand(int commandId, Intent data) {
		// Only command 30 is handled; any other id is ignored.
		switch (commandId) {
		case 30:
			goChatHistorySearchActivity();
			break;
		}
		
	  }
	
}
