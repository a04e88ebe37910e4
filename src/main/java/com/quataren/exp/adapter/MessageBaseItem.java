/*
 * Base for message list items that build their row view when none is recycled and then refresh it
 * through the MessageViewBaseHolder stored as the view's tag.
 */
package com.quataren.exp.adapter;

import android.view.View;

import com.quataren.exp.handler.MessageViewBaseHolder;
import com.quataren.exp.interfaces.MessageItem;

public abstract class MessageBaseItem implements MessageItem {
	private int position;

	@Override
	public View getView(View convertView, int position) {
		this.position = position;
		if (convertView == null) {
			convertView = createConvertView();
		}
		// createConvertView must set a MessageViewBaseHolder as the view's tag, since this cast
		// relies on it for new and recycled views alike.
		MessageViewBaseHolder viewHandler = (MessageViewBaseHolder) convertView
				.getTag();
		freshConvertView(viewHandler);
		return convertView;
	}

	@Override
	public <T> T getItem() {
		return null;
	}
	@Override
	public int getPosition() {
		return 0;
	}
	protected abstract View createConvertView();

	protected abstract void freshConvertView(MessageViewBaseHolder convertView);

	@Override
	public abstract int getViewType();


}
