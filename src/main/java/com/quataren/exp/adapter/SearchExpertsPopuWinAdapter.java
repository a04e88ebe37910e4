/*
 * Adapter over a plain string array for a drop-down list. getItem returns the string itself, and
 * each row is the inflated layout's root, used directly as the TextView.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.R;

/**
 * The choices of one expert-search filter (field, region or grade) in its drop-down list.
 */
public class SearchExpertsPopuWinAdapter extends BaseAdapter {
	private final Context context;
	private final String[] items;

	public SearchExpertsPopuWinAdapter(Context context, String[] items) {
		this.context = context;
		// A null array becomes an empty one, so getCount returns 0 and nothing indexes into null.
		this.items = items == null ? new String[0] : items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast below needs the root of search_experts_popu_window_item to be a TextView. A
		// recycled view is that same root, so it is reused as it is.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.search_experts_popu_window_item, null);
		}
		((TextView) convertView).setText(items[position]);
		return convertView;
	}
}
