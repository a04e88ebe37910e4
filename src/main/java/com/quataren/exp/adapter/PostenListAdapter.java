/*
 * Shows Posten items in a list, always re-sorted so the newest numeric timestamp comes first. The
 * adapter keeps the caller's ArrayList and sorts it in place, so the caller sees the same order.
 * Each mutator changes that list and then calls refresh, which sorts it again and notifies the
 * view. getView reuses rows, keeping their TextViews in a ViewHolder stored as the row's tag.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.data.Posten;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PostenListAdapter extends BaseAdapter {

	private ArrayList<Posten> list;
	private LayoutInflater mInflater;

	// 初始化数据
	public PostenListAdapter(Context context, ArrayList<Posten> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		sortCaseList(list);
	}

	// 按时间戳从新到旧排序
	private void sortCaseList(ArrayList<Posten> list) {
		// Sorts the given list in place. The comparator returns 1 when r2 is newer, which puts
		// newer items first: for r1 "100" and r2 "200" it returns 1, so r2 comes before r1.
		Collections.sort(list, new Comparator<Posten>() {
			public int compare(Posten r1, Posten r2) {
				int ret = 0;
				try {
					if (list.size() != 0) {// 集合有条目
						if (list.size() == 1) { // 只有一个条目，不比较
							ret = -1;
						} else {
							// A timestamp that fails to parse counts as the oldest, so such items
							// sort last.
							long time1 = parseTime(r1.getTimewstamp());
							long time2 = parseTime(r2.getTimewstamp());

							if (time2 == time1) {
								ret = 0;
							} else if (time2 > time1) {
								ret = 1;
							} else {
								ret = -1;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}

				return ret;
			}
		});
	}

	/**
	 * Returns the timestamp as a long; null or non-numeric text gives Long.MIN_VALUE.
	 */
	private static long parseTime(String timestamp) {
		try {
			return Long.parseLong(timestamp);
		} catch (NumberFormatException e) {
			return Long.MIN_VALUE;
		}
	}

	// 重新排序并刷新列表
	public void refresh() {
		sortCaseList(list);
		this.notifyDataSetChanged();
	}

	public ArrayList<Posten> getCurrentList() {
		return list;
	}

	public void addNewPosten(Posten posten) {
		list.add(posten);
		refresh();
	}

	/**
	 * position indexes the sorted list, which is the order the rows show; the removal is followed
	 * by a re-sort and redraw.
	 */
	public void deleteItem(int position) {
		list.remove(position);
		refresh();
	}

	/**
	 * The replacement is then sorted by its own timestamp, so it may end up at a different
	 * position.
	 */
	public void resetData(int position, Posten posten) {
		list.set(position, posten);
		refresh();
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
		ViewHolder viewHolder = null;
		final Posten posten = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.posten_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvTimestamp = (TextView) convertView
					.findViewById(R.id.posten_timestamp_tv);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.posten_brief_content_tv);
			viewHolder.tvJournal = (TextView) convertView
					.findViewById(R.id.posten_journal_tv);
			viewHolder.tvWebsite = (TextView) convertView
					.findViewById(R.id.posten_website_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An empty timestamp clears the text, so a recycled row does not keep the previous
		// item's date.
		if (!posten.getTimewstamp().equals("")) {
			viewHolder.tvTimestamp.setText(Util.ts2Date2(posten.getTimewstamp()));
		} else {
			viewHolder.tvTimestamp.setText("");
		}
		viewHolder.tvContent.setText(posten.getContent());
		if (posten.getJournal().equals("")) {
			viewHolder.tvJournal.setVisibility(View.GONE);
		} else {
			viewHolder.tvJournal.setVisibility(View.VISIBLE);
			viewHolder.tvJournal.setText(posten.getJournal());
		}
		return convertView;

	}

	static class ViewHolder {
		TextView tvTimestamp;
		TextView tvContent;
		TextView tvJournal; // 杂志
		TextView tvWebsite;
	}
}
