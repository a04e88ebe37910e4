/*
 * List adapter over Prefecture rows. getView inflates the row layout only when no view is
 * recycled, then rewrites all five text fields from this row's Prefecture, so a reused row never
 * shows old data. Name and title pass through StringUtil.subStringForSix and the time through
 * DateUtil.formatChDate. The count and the getBn value are shown as they come.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.common.utils.StringUtil;
import com.quataren.exp.R;
import com.quataren.exp.data.Prefecture;
import com.quataren.exp.utils.DateUtil;

import java.util.List;

/**
 * Rows of the closed tenders of the task zone: publisher, title, bids count, the bidder it went to
 * and the deadline date.
 */
public class PrefectureInvitedAdapter extends BaseAdapter {
	private Context context;
	private List<Prefecture> prefectures;

	public PrefectureInvitedAdapter(Context context, List<Prefecture> prefectures) {
		this.context = context;
		this.prefectures = prefectures;
	}

	@Override
	public int getCount() {
		// The list must be non-null. It is kept by reference, so changes to it show after
		// notifyDataSetChanged.
		return prefectures.size();
	}

	@Override
	public Object getItem(int position) {
		return prefectures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.tenders_prefecture_inviting, null);
		}
		// Every field below is read from this one Prefecture. The count goes through
		// String.valueOf because setText(int) would treat the number as a string resource id.
		Prefecture prefecture = prefectures.get(position);
		((TextView) convertView.findViewById(R.id.tv_entity)).setText(StringUtil.subStringForSix(prefecture.getNameOrUnit()));
		((TextView) convertView.findViewById(R.id.tv_description)).setText(StringUtil.subStringForSix(prefecture.getTitle()));
		((TextView) convertView.findViewById(R.id.tv_prefecture_inviting_num)).setText(String.valueOf(prefecture.getCount()));
		((TextView) convertView.findViewById(R.id.tv_prefecture_inviting_day)).setText(DateUtil.formatChDate(prefecture.getTime()));
		((TextView) convertView.findViewById(R.id.tv_prefec_endbid)).setText("中标：" + prefecture.getBn());
		return convertView;
	}
}
