/*
 * Binds a list of image paths to item views that show 80x80 thumbnails, in the shape of a list
 * adapter, though the class extends no adapter type. For each position, getView reuses or inflates
 * an item view and asks MyFileStorage for a local bitmap. On a miss it starts a download and
 * decodes the bitmap from the saved file once the download succeeds. The Context given must be an
 * Activity, because image updates are posted through runOnUiThread.
 */
package com.quataren.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.quataren.common.R;
import com.quataren.common.storage.MyFileStorage;

import java.util.ArrayList;
import java.util.List;

public class AwardsHorizontalScrollViewAdapter implements View.OnClickListener {
	private Context mContext;

	private LayoutInflater mInflater;
	private List<String> mDatas;
	/**
	 * Every holder created by getView is appended here.
	 */
	private List<ViewHolder> vhs = new ArrayList<>();

	public AwardsHorizontalScrollViewAdapter(Context context, List<String> mDatas) {
		mContext = context;

		mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null convertView means a new row: a holder is made, kept in vhs and set as the view's tag,
	 * so later calls with this view skip inflation and findViewById.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			vhs.add(viewHolder);
			convertView = mInflater.inflate(R.layout.activity_index_gallery_item1, parent, false);
			viewHolder.mImg = (ImageView) convertView.findViewById(R.id.id_index_gallery_item_image1);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The image view is tagged with the position it currently shows.
		viewHolder.mImg.setTag(position);
		// Image loading runs only when the list has entries.
		if (mDatas.size() != 0) {
			String path = mDatas.get(position);
			final ViewHolder holder = viewHolder;
			// The local copy is tried first, decoded for an 80x80 target.
			final Bitmap bmp = MyFileStorage.getMyCertificate(mContext, path, 80, 80);
			if (bmp != null) {
				Activity mySplashActivity = (Activity) mContext;
				mySplashActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						holder.mImg.setImageBitmap(bmp);
					}
				});
			} else {

				// On a local miss, the path is downloaded; on success the bitmap is decoded from
				// the returned file path and put on the holder captured above. Progress and
				// failure are ignored, so a failed download leaves the image as it was.
				MyFileStorage.downloadCertificate(mContext, path, new SaveCallback() {
					@Override
					public void onProgress(String filePath, int current, int total) {
					}

					@Override
					public void onSuccess(String filePath) {
						final Bitmap bmp = MyFileStorage.getMyCertificate(mContext, filePath, 80, 80);
						Activity mySplashActivity = (Activity) mContext;
						mySplashActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								holder.mImg.setImageBitmap(bmp);
							}
						});
					}

					@Override
					public void onFailure(String filePath, OSSException ossException) {
					}
				});
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView mImg;
	}

	@Override
	public void onClick(View v) {

	}
}
