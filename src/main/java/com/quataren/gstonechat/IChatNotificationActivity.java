/*
 * Callback an activity implements to react to a tap on a single chat message.
 */
package com.quataren.gstonechat;

import com.easemob.chat.EMMessage;

public interface IChatNotificationActivity {
	void onChatItemClick(EMMessage message);
}
