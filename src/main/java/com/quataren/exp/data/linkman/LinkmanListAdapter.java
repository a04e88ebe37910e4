/*
 * Binds a list of Linkman entries to rows that show a name, a number and a check box. The
 * selection map is static and keyed by row position, and every constructor call replaces it, so
 * outside code reads and writes checks through getIsSelected. getView only reads the map on each
 * bind, so a change to it shows once the rows are redrawn.
 */
package com.quataren.exp.data.linkman;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quataren.exp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Phone-book rows with a check box each. The checked state is kept by row position in a map
 * shared by all instances (a new adapter starts with every row unchecked).
 */
public class LinkmanListAdapter extends BaseAdapter {
	private static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private final Context context;
	private final ArrayList<Linkman> list;

	public LinkmanListAdapter(Context context, ArrayList<Linkman> list) {
		this.context = context;
		this.list = list;
		// Replacing the map rather than clearing it means a map fetched earlier through
		// getIsSelected no longer affects the rows.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Returns the live map, not a copy; writes to it change what getView shows next.
	 */
	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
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
		// The position doubles as the id, matching the map's keys.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a view is inflated only when none is offered, and its three child
		// views are cached in a ViewHolder tag so findViewById runs once per view.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_linkman, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_linkman_name);
			holder.number = (TextView) convertView.findViewById(R.id.item_linkman_number);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_linkman_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		holder.number.setText(list.get(position).getTelephone_number());
		// Boolean.TRUE.equals turns a missing key, such as a position added after construction,
		// into unchecked instead of unboxing a null.
		holder.checkBox.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		public TextView name;
		public TextView number;
		public CheckBox checkBox;
	}
}
