/*
 * Sets a ListView's layout height to the sum of its rows' measured heights plus the dividers
 * between them.
 */
package com.quataren.exp.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Gives a list inside a scroll view the height of its rows, so all of them show. */
public class ListViewUtil {

	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// Without an adapter nothing changes, because the called method returns early.
		setListViewAppointHeight(listView, adapter == null ? 0 : adapter.getCount());
	}

	/** The height of the first rows rows (fewer when the list is shorter). */
	public static void setListViewAppointHeight(ListView listView, int rows) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = Math.min(rows, adapter.getCount());
		int height = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			// Rows are measured without constraints, so each one reports the height it wants.
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// There are count - 1 dividers. Example: three 100 px rows with 2 px dividers give 304 px;
		// zero rows give 0.
		params.height = height + listView.getDividerHeight() * Math.max(count - 1, 0);
		listView.setLayoutParams(params);
	}
}
