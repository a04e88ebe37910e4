/*
 * A ViewPager adapter that shows zoomable photos, one page for each string in photos. Each page
 * view is inflated once and kept in views, so a page that comes back reuses its view. photoType
 * decides how the string is loaded. Type 1 treats it as an avatar key and loads it through
 * AvatarLoader only when it is cached locally. Type 2 passes it to the image view as a URI. Any
 * other type joins it to a fixed base address and loads it with a progress listener.
 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.quataren.common.net.IAsyncTask;
import com.quataren.common.net.IBitmapCallback;
import com.quataren.common.storage.AvatarLoader;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.dordenex.fresco.ui.widget.ImageDownloadListener;

import java.util.ArrayList;

public class PhotoGalleryAdapter extends PagerAdapter {
	private Activity					context;
	private ArrayList<String>			photos;
	private ArrayList<View>				views;
	private int photoType = 0;//1头像 2拍摄 3原图
	private IAsyncTask task;
	private int defaultImage;
	private View.OnClickListener onClick;
	public void setOnClickListener(View.OnClickListener listener){
		onClick = listener;
	}
	OnLongclickCallBack onLongclickCallBack;
	View.OnLongClickListener onLongClick;
	public void setOnLongClickListener(View.OnLongClickListener listener){
		onLongClick = listener;
	}
	/**
	 * 长按图片的回调
	 */
	public interface OnLongclickCallBack{
		void onLongClick(View view, String filename);
	}

	/**
	 * The context must be an Activity, because loader callbacks post through its runOnUiThread.
	 * Any other Context makes this cast throw ClassCastException.
	 */
	public PhotoGalleryAdapter(Context context, ArrayList<String> photos, int defaultImage, int photoType) {
		this.context = (Activity) context;
		this.photos = photos;
		this.defaultImage = defaultImage;
		this.photoType =photoType;
		views = new ArrayList<View>();
		// One null slot per photo, filled on first display. With null photos, views stays empty
		// and getCount is 0.
		if (photos != null) {
			for (int i = 0; i < photos.size(); i++) {
				views.add(null);
			}
		}
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view leaves the container but stays in views, so the page can reuse it later.
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		View v = null;
		// An exception while building the page is caught and printed. The method then returns
		// whatever view it has at that point, which may not be in the container yet.
		try{
			v = views.get(position);
			if(v==null){
				v = LayoutInflater.from(context).inflate(R.layout.row_photo_view, container, false);
				views.set(position, v);
			}
			final String filename = photos.get(position);
			final SubsamplingScaleImageView iv = (SubsamplingScaleImageView) v.findViewById(R.id.item_photo);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onClick!=null){
						onClick.onClick(v);
					}
				}
			});
			iv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The long press is always consumed by returning true, whether or not a
					// callback is set.
					if(onLongclickCallBack!=null){
						onLongclickCallBack.onLongClick(v,filename);
						return true;
					}
					return true;
				}
			});
			final ProgressBar pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);
			// Before each page loads, any stored task is cancelled and cleared.
			if(task!=null){
				task.cancel();
			}
			task = null;
			LogUtil.i("PhotoGall","photo type :"+photoType+"| path:"+filename);
			if(photoType==1){
				AvatarLoader loader = new AvatarLoader();
				pbLoading.setVisibility(View.VISIBLE);
				// An avatar that isn't cached locally gets the default image (when it is not 0)
				// and no load. Only cached avatars go through loadAvatar.
				if(!loader.isLocalCached(context, filename,0)){
					if(defaultImage!=0){
						iv.setImage(ImageSource.resource(defaultImage));
					}
					pbLoading.setVisibility(View.GONE);
				} else {
					loader.loadAvatar(context, filename,1, new IBitmapCallback() {
						@Override
						public void OnSuccess(String objectKey, final Bitmap bmp) {
							// Both loader callbacks change views through runOnUiThread.
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pbLoading.setVisibility(View.GONE);
									iv.setImage(ImageSource.bitmap(bmp));
								}
							});
						}
						@Override
						public void OnFailure(String objectKey) {
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pbLoading.setVisibility(View.GONE);
								}
							});
						}
					});
				}
			}else if(photoType==2){
				iv.setImage(ImageSource.uri(filename));
			}else {
				// Types other than 1 and 2 load from a remote address built by joining the base
				// URL and the file name.
				Uri uri = Uri.parse("http://media-bucket.example/" + filename);
				String path ="http://media-bucket.example/"+filename;
				ImageDownloadListener downLoadListener = new ImageDownloadListener() {
					@Override
					public void onUpdate(int progress) {

					}

					@Override
					public void onFinish() {
						// Only onFinish hides the spinner; onUpdate and onFailure leave it as it
						// is.
						pbLoading.setVisibility(View.GONE);
					}

					@Override
					public void onFailure() {

					}
				};
				pbLoading.setVisibility(View.VISIBLE);
				iv.setImageDownloadListener(downLoadListener);
				iv.setImageUri(path);
			}
			container.addView(v);
		}catch (Exception e){
			e.printStackTrace();
		}
		return v;
	}
	@Override
	public int getItemPosition(Object object) {
		// Every page counts as changed, so notifyDataSetChanged destroys and rebuilds the pages.
		// refreshUi relies on this after it removes a photo.
		return POSITION_NONE;
	}

	/**
	 * Same as the main constructor, plus the callback that receives the long-pressed view and its
	 * file name.
	 */
	public PhotoGalleryAdapter(Context context, ArrayList<String> photos, int defaultImage, int photoType,
							   OnLongclickCallBack onLongclickCallBack) {
		this(context,photos,defaultImage,photoType);
		this.onLongclickCallBack = onLongclickCallBack;
	}

	public void refreshUi(int position) {
		// With null or empty photos nothing happens. Otherwise the entry at position is removed,
		// and an out-of-range position throws as ArrayList does.
		if(this.photos != null && !this.photos.isEmpty()){
			photos.remove(position);
			notifyDataSetChanged();
		}
	}
}
