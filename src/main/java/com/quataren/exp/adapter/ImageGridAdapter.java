/*
 * Grid adapter over ImageItem objects whose isSelected flags are set elsewhere. Each cell loads
 * its file with Glide and shows the mark when the flag is true. notifyDataSetChanged is overridden
 * to link redraws to the count: callers flip isSelected, call notifyDataSetChanged, and the
 * callback receives the new total.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quataren.exp.R;
import com.quataren.exp.data.ImageItem;

import java.io.File;
import java.util.List;

/**
 * Pictures of an album bucket: the thumbnail (or the picture itself) with a mark on the selected
 * ones. After each change it tells the text callback how many are selected.
 */
public class ImageGridAdapter extends BaseAdapter {

	/**
	 * Receives the number of selected items after every notifyDataSetChanged.
	 */
	public interface TextCallback {
		void onListen(int count);
	}

	private Activity activity;
	private List<ImageItem> dataList;
	/**
	 * Optional. While it is null, notifyDataSetChanged only redraws.
	 */
	private TextCallback textCallback;

	public ImageGridAdapter(Activity activity, List<ImageItem> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}

	public void setTextCallback(TextCallback textCallback) {
		this.textCallback = textCallback;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// The grid is told to redraw first, and then the whole list is counted; three flagged
		// items give onListen(3). The count is recomputed each time rather than tracked, so it
		// stays right whatever changed.
		super.notifyDataSetChanged();
		if (textCallback != null) {
			int count = 0;
			for (ImageItem item : dataList) {
				if (item.isSelected) {
					count++;
				}
			}
			textCallback.onListen(count);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
		}
		ImageItem item = dataList.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.item_image_grid_iv);
		// A null or empty thumbnail path falls back to the source path, so an item without a
		// thumbnail loads the full picture.
		String path = TextUtils.isEmpty(item.thumbnailPath) ? item.sourcePath : item.thumbnailPath;
		// Glide with the activity ties the load to that activity's lifecycle. The placeholder
		// shows until the file is decoded, and loading into a recycled ImageView replaces its
		// earlier request.
		Glide.with(activity).load(new File(path)).placeholder(R.mipmap.img_buffer).into(image);
		convertView.findViewById(R.id.item_image_grid_selected_iv).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
