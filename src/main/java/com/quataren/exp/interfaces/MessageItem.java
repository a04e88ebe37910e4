/*
 * Row contract for a chat list; the caller picks getItem's T, and the compiler does not check it.
 */
package com.quataren.exp.interfaces;

import android.view.View;

/**
 * One row of a chat message list: its view, the data it shows, its position and its view type.
 */
public interface MessageItem {
	View getView(View convertView, int position);

	<T> T getItem();

	int getPosition();

	int getViewType();
}
