/*
 * Callbacks an activity implements to handle taps on a conversation or a chat group, and integer
 * commands that arrive with an Intent.
 */
package com.quataren.gstonechat;

import android.content.Intent;

import com.easemob.chat.EMConversation;
import com.quataren.gstonechat.data.ChatGroupInfo;

public interface IChatHistoryActivity {
	void onChatItemClick(EMConversation conv);
	
	void onChatGroupItemClick(ChatGroupInfo info);

	void onCommand(int command, Intent data);
}
