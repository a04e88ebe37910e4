/*
 * Fills a pop-up menu with one text row per string, recycling rows the list view hands back and
 * using the position as the item id.
 */
package com.quataren.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.R;

import java.util.List;

/**
 * Rows of a pop-up menu, one text each, in the order given.
 */
public class PopAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so edits to the caller's list show after the next change notice.
	 */
	private List<String> list;
	private LayoutInflater inflater;

	public PopAdapter(List<String> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when the list view has none to recycle; a reused row just gets its
		// text replaced.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pop_menu, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_pop_menu_tv)).setText(list.get(position));
		return convertView;
	}
}
