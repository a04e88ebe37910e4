/*
 * Pages full-size photos in a ViewPager, each page holding a SubsamplingScaleImageView, a progress
 * bar and an error image. mViews keeps one inflated page per photo index, filled lazily by
 * instantiateItem and reused later, while destroyItem only detaches it. How a page loads depends
 * on mPhotoType: as a local URI, as a network download through handlerNetPhoto, or not at all. A
 * click is passed to the listener set with setOnClickListener. A long click passes the view and
 * the page's file name to the OnLongclickCallBack given to the second constructor.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.dordenex.fresco.ui.widget.ImageDownloadListener;

import java.util.ArrayList;

public class BigPhotoAdapter extends PagerAdapter {
	private ArrayList<String> mPhotoPathList;
	private int mDefaultImage;
	private int mPhotoType;
	private Activity mActivity;
	private ArrayList<View> mViews;
	private View.OnClickListener onClick;
	View.OnLongClickListener onLongClick;
	OnLongclickCallBack onLongclickCallBack;

	public BigPhotoAdapter(Context context, ArrayList<String> photos,
			int defaultImage, int photoType) {
		mActivity = (Activity) context;
		mPhotoPathList = photos;
		mDefaultImage = defaultImage;
		mPhotoType = photoType;
		// Fills one null slot per photo so that mViews.set(position, v) has an index to replace; a
		// null photo list leaves it empty.
		mViews = new ArrayList<View>();
		if (photos != null) {
			for (int i = 0; i < photos.size(); i++) {
				mViews.add(null);
			}
		}

	}

	public void setOnClickListener(View.OnClickListener onClick) {
		this.onClick = onClick;
	}

	public void setOnLongClickListener(View.OnLongClickListener onLongClick) {
		this.onLongClick = onLongClick;
	}

	@Override
	public int getCount() {
		return mPhotoPathList == null ? 0 : mPhotoPathList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaches the page from the pager but keeps it in mViews, so a later instantiateItem for
		// the same position reuses it.
		container.removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = null;
		try {
			v = mViews.get(position);
			if (v == null) {
				// Inflates with attachToRoot false; the page is attached explicitly by addView at
				// the end.
				v = LayoutInflater.from(mActivity).inflate(
						R.layout.row_photo_view, container, false);
				mViews.set(position, v);
			}
			final String filename = mPhotoPathList.get(position);
			SubsamplingScaleImageView iv = (SubsamplingScaleImageView) v
					.findViewById(R.id.item_photo);
			final ProgressBar pbLoading = (ProgressBar) v
					.findViewById(R.id.pbLoading);
			final ImageView loadErrorIv = (ImageView) v
					.findViewById(R.id.loading_error_iv);
			// The error image gets the default-image resource as its background and becomes
			// visible only when a network load fails.
			loadErrorIv.setBackgroundResource(mDefaultImage);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					if (onClick != null) {
						onClick.onClick(view);
					}
				}
			});
			iv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (null != onLongclickCallBack) {
						onLongclickCallBack.onLongClick(view, filename);
					}
					// Consumes the long click even when no callback is set.
					return true;
				}
			});
			LogUtil.i("PhotoGall", "photo type :" + mPhotoType + "| path:"
					+ filename);
			if (mPhotoType == 0) {
				// Type 0 decides by the name itself: a name containing "/", such as dir/a.jpg, is
				// loaded as a local URI, and a bare name such as a.jpg is fetched over the
				// network.
				if (filename.contains("/")) {
					iv.setImage(ImageSource.uri(filename));
				} else {
					handlerNetPhoto(filename, iv, pbLoading, loadErrorIv);
				}
			} else if (mPhotoType == 1) {
				// type 1 loads no image
			} else if (mPhotoType == 2) {
				iv.setImage(ImageSource.uri(filename));
			} else if (mPhotoType == 3) {
				handlerNetPhoto(filename, iv, pbLoading, loadErrorIv);
			}
			container.addView(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	private void handlerNetPhoto(String filename,
			SubsamplingScaleImageView iv, final ProgressBar pbLoading,
			final ImageView loadErrorIv) {
		// The bare file name is appended to a fixed base URL.
		String path = "http://images.example/"
				+ filename;

		ImageDownloadListener downLoadListener = new ImageDownloadListener() {
			@Override
			public void onUpdate(int progress) {

			}

			@Override
			public void onFinish() {
				pbLoading.setVisibility(View.GONE);
				loadErrorIv.setVisibility(View.GONE);
			}

			@Override
			public void onFailure() {
				// Only type 3 shows the no-network toast, and only when AndroidUtil reports no
				// network; for every type a failure hides the progress bar and shows the error
				// image.
				if (mPhotoType == 3
						&& !AndroidUtil.isNetworkAvailable(mActivity)) {
					ToastUtils.makeText(mActivity, "没有检查到网络");
				}
				pbLoading.setVisibility(View.GONE);
				loadErrorIv.setVisibility(View.VISIBLE);
			}
		};

		// The progress bar is shown before loading starts and is hidden by onFinish or onFailure.
		pbLoading.setVisibility(View.VISIBLE);
		iv.setImageDownloadListener(downLoadListener);
		iv.setImageUri(path);
	}

	public interface OnLongclickCallBack {
		void onLongClick(View view, String url);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, which
		// refreshUi depends on after removing an entry.
		return POSITION_NONE;
	}

	public BigPhotoAdapter(Context context, ArrayList<String> photos,
			int defaultImage, int photoType, OnLongclickCallBack callBack) {
		// Same setup as the four-argument constructor, plus the long-click callback that receives
		// the page's file name.
		this(context, photos, defaultImage, photoType);
		onLongclickCallBack = callBack;
	}

	public void refreshUi(int position) {
		// position must be a valid index; the entry is removed from the list passed in by the
		// caller, so that list shrinks too.
		if (mPhotoPathList != null && !mPhotoPathList.isEmpty()) {
			mPhotoPathList.remove(position);
			notifyDataSetChanged();
		}
	}
}
