/*
 * An ArrayAdapter over EMMessage notices. getView reuses or inflates the row layout and fills in
 * its name, message, time and unread views from the message at that position.
 */
package com.quataren.gstonechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.quataren.gstonechat.R;

import java.util.Date;
import java.util.List;

/**
 * Rows of server notices: the kind of notice (trade 7, certification 18), its text, its time and
 * an unread mark.
 */
public class ChatNotificationAdapter extends ArrayAdapter<EMMessage> {

	private final int resource;

	public ChatNotificationAdapter(Context context, int resource, List<EMMessage> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		EMMessage message = getItem(position);
		// A missing "nt" reads as 0. Only 18 gets the certification label; every other value, 7
		// included, gets the trade label.
		int nt = message.getIntAttribute("nt", 0);
		((TextView) convertView.findViewById(R.id.name)).setText(
				nt == 18 ? R.string.notice_certify : R.string.notice_trade);
		// Only text bodies have words to show; any other body shows an empty line.
		String text = message.getBody() instanceof TextMessageBody
				? ((TextMessageBody) message.getBody()).getMessage() : "";
		((TextView) convertView.findViewById(R.id.message)).setText(text);
		((TextView) convertView.findViewById(R.id.time)).setText(
				DateUtils.getTimestampString(new Date(message.getMsgTime())));
		// INVISIBLE rather than GONE keeps the mark's space, so rows line up whether they are read
		// or not.
		convertView.findViewById(R.id.unread_msg_number).setVisibility(
				message.isUnread() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
