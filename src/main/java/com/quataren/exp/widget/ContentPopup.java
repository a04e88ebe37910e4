/*
 * A chat screen creates this popup with the long-pressed row's Intent and shows it at the touch
 * point with showPopupwindow or showPopupwindow2. The tapped item closes the popup and calls
 * onCommand on the hosting activity. The Intent is passed back as received, so whatever the screen
 * put in it reaches its own command handling.
 */
package com.quataren.exp.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.easemob.chat.EMMessage;
import com.quataren.exp.R;
import com.quataren.exp.interfaces.IChatActivity;
import com.quataren.gstonechat.ChatCommand;

/**
 * The menu of a long-pressed message, shown where the finger was: copy (text only) and forward.
 * The Intent names the row ("position") and the message type ("type", an EMMessage.Type ordinal);
 * the choice goes to the hosting IChatActivity as a ChatCommand with that Intent.
 */
public class ContentPopup extends PopupWindow {

	private final Activity activity;
	private final View anchor;
	private final Intent data;
	private final View copy;

	public ContentPopup(Activity activity, View anchor, Intent data) {
		// The final true makes the popup focusable, so it receives key events such as back while
		// it is shown.
		super(LayoutInflater.from(activity).inflate(R.layout.popup_content, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.anchor = anchor;
		this.data = data;
		setOutsideTouchable(true);
		// Kept in a field because each show call decides again whether copy is visible.
		copy = getContentView().findViewById(R.id.tv_copy);
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				command(ChatCommand.COPY);
			}
		});
		getContentView().findViewById(R.id.tv_forward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing "type" counts as text and falls through to plain FORWARD. Only IMAGE
				// and FILE get their own commands.
				int type = ContentPopup.this.data.getIntExtra("type", EMMessage.Type.TXT.ordinal());
				if (type == EMMessage.Type.IMAGE.ordinal()) {
					command(ChatCommand.FORWARD_PIC);
				} else if (type == EMMessage.Type.FILE.ordinal()) {
					command(ChatCommand.FORWARD_DOC);
				} else {
					command(ChatCommand.FORWARD);
				}
			}
		});
	}

	private void command(int command) {
		// The popup is dismissed before the callback, so the menu is gone before the activity
		// acts. The activity must implement IChatActivity, or the cast throws ClassCastException.
		dismiss();
		((IChatActivity) activity).onCommand(command, data);
	}

	/** For text and files: copy and forward. */
	public void showPopupwindow(int[] position) {
		copy.setVisibility(data.getIntExtra("type", 0) == EMMessage.Type.TXT.ordinal() ? View.VISIBLE : View.GONE);
		// position is read as {x, y} from the window's top-left corner because the gravity is
		// LEFT|TOP. {200, 600} puts the menu's corner 200 px right and 600 px down.
		showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, position[0], position[1]);
	}

	/** For pictures: forward only. */
	public void showPopupwindow2(int[] position) {
		copy.setVisibility(View.GONE);
		showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, position[0], position[1]);
	}
}
