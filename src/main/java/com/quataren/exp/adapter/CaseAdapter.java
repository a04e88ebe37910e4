/*
 * Lists CaseData rows newest first. The constructor sorts the given list in place, so the caller's
 * list is reordered as well. getView shows each case's time, passed through Util.ts2Date2, above
 * its description in a typical_case_item row.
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
import com.quataren.exp.data.CaseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CaseAdapter extends BaseAdapter {
	private ArrayList<CaseData> list;
	private Context context;

	private LayoutInflater mInflater;

	public CaseAdapter(Context context, ArrayList<CaseData> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		sortCaseList(list);
	}

	private void sortCaseList(final ArrayList<CaseData> list) {
		// For two or more entries, times are parsed as longs and sorted in descending order. With
		// times "200" and "100", compare returns -1 when lhs holds 200, so 200 comes first. A pair
		// whose time fails to parse is caught and treated as equal.
		Collections.sort(list, new Comparator<CaseData>() {

			@Override
			public int compare(CaseData lhs, CaseData rhs) {
				int ret = 0;

				try {
					if (list.size() == 0) {
						// nothing to compare
					} else if (list.size() == 1) {
						ret = -1;
					} else {

						long time1 = Long.parseLong(lhs.getTime());
						long time2 = Long.parseLong(rhs.getTime());
						if (time2 == time1) {
							ret = 0;
						} else if (time2 > time1) {
							ret = 1;
						} else {
							ret = -1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ret;
			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index rather than the CaseData at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// The case is fetched before the view is recycled, and the same position indexes the
		// sorted list.
		final CaseData caseData = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.typical_case_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTimestamp = (TextView) convertView.findViewById(R.id.typical_case_timestamp);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.typical_case_brief_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvTimestamp.setText(Util.ts2Date2(caseData.getTime()));
		viewHolder.tvContent.setText(caseData.getDescription());
		return convertView;
	}

	static class ViewHolder {
		TextView tvTimestamp;
		TextView tvContent;
	}
}
