/*
 * Supplies rows for a comment list from a list of MicroCommentData, each showing an avatar, a
 * name, a formatted time and the comment text. It inflates one row layout and caches its four
 * views in a ViewHolder stored as the row's tag, so recycled rows skip findViewById. getView then
 * rebinds every view from the entry at that position.
 */
package com.quataren.exp.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.data.MicroCommentData;
import com.quataren.exp.utils.DateUtil;
import com.quataren.exp.utils.GlideUtils;

import java.util.List;

public class MicroCommentAdapter extends BaseAdapter {
	private List<MicroCommentData> list;
	private Context context;

	/**
	 * The list is held by reference, so the caller changes it and then calls notifyDataSetChanged
	 * on this adapter.
	 */
	public MicroCommentAdapter(List<MicroCommentData> list, Context context) {
		this.list = list;
		this.context = context;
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
		// Item ids are just positions and are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mhHolder;
		// A null convertView means nothing can be recycled, so a row is inflated and its holder
		// created; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.microclassdetail_comment_item, parent, false);
			mhHolder = new ViewHolder();
			mhHolder.imgIcon = (ImageView) convertView
					.findViewById(R.id.microclassdetail_comment_icon);
			mhHolder.tvMessage = (TextView) convertView
					.findViewById(R.id.microclassdetail_comment_content);
			mhHolder.tvName = (TextView) convertView
					.findViewById(R.id.microclassdetail_comment_name);
			mhHolder.tvTime = (TextView) convertView
					.findViewById(R.id.microclassdetail_comment_time);
			convertView.setTag(mhHolder);
		} else {
			mhHolder = (ViewHolder) convertView.getTag();
		}

		// 时间戳转时间
		if (list.get(position).getTs() != null && !"".equals(list.get(position).getTs())) {
			// A non-empty ts must be entirely numeric, because Long.parseLong throws
			// NumberFormatException on any other text.
			long timeStamp = Long.parseLong(list.get(position).getTs());
			String timeString = DateUtil.formatDateAndTime(timeStamp);
			mhHolder.tvTime.setText(timeString);
		} else {
			// Cleared explicitly because a recycled row would otherwise keep the previous entry's
			// time.
			mhHolder.tvTime.setText("");
		}

		mhHolder.tvName.setText(list.get(position).getCn());
		mhHolder.tvMessage.setText(list.get(position).getCo());
		// The avatar path cp is passed through Config.getDefaultUrl and drawn in a circular shape
		// by GlideUtils.
		GlideUtils.loadCricleImage(context, Config.getDefaultUrl(list.get(position).getCp()),mhHolder. imgIcon);

		return convertView;
	}

	class ViewHolder {
		private ImageView imgIcon;// 头像
		private TextView tvName, tvTime, tvMessage;// 名字，时间，内容

	}
}
