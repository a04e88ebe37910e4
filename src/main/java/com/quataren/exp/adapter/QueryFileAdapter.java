/*
 * List adapter over QueryFile entries, plus a list of row positions that are already downloaded.
 * getView writes the name from getDn and picks one status label. The downloaded mark takes
 * priority over the file kind read from getDt.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.data.QueryFile;

import java.util.List;

/**
 * The files of a micro-class item: name and kind (文档/视频/音频), or 已下载 for a position in the
 * downloaded list.
 */
public class QueryFileAdapter extends BaseAdapter {
	private List<QueryFile> list;
	private Context context;
	/**
	 * Holds row positions, not file ids, so it matches only while the file list keeps the same
	 * order.
	 */
	private List<Integer> downloaded;

	public QueryFileAdapter(List<QueryFile> list, Context context, List<Integer> downloaded) {
		this.list = list;
		this.context = context;
		this.downloaded = downloaded;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.queryfiel_list_item, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.queryfile_name);
		TextView tvStatus = (TextView) convertView.findViewById(R.id.queryfile_image_status);
		QueryFile file = list.get(position);
		tvName.setText(file.getDn());
		String dt = file.getDt();
		// The downloaded check comes first, so a video at a downloaded position shows 已下载, not 视频.
		// contains compares the boxed position by Integer equality.
		if (downloaded.contains(position)) {
			tvStatus.setText("已下载");
		} else if ("1".equals(dt)) {
			tvStatus.setText("文档");
		} else if ("2".equals(dt)) {
			tvStatus.setText("视频");
		} else if ("3".equals(dt)) {
			tvStatus.setText("音频");
		} else {
			// The label is cleared on purpose, because a recycled row would otherwise keep the
			// text of the row it last showed.
			tvStatus.setText("");
		}
		return convertView;
	}
}
