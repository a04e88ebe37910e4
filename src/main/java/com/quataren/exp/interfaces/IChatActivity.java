/*
 * ChatFragment casts its activity to this type and calls onCommand with ChatCommand.PRESET_ANSWER
 * or DRAWER and null data.
 */
package com.quataren.exp.interfaces;

import android.content.Intent;

import com.quataren.exp.fragment.ChatFragment;

/**
 * Implemented by the screen hosting a conversation: its ChatFragment, the id of the voice message
 * being played, and the ChatCommand codes the message rows send.
 */
public interface IChatActivity {
	ChatFragment getFragment();

	String getPlayMsgId();

	void onCommand(int command, Intent data);
}
