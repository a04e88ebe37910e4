/*
 * Shows one picture in a zoomable SubsamplingScaleImageView and picks how to load it from
 * photoType. newInstance sets the fields directly and also copies the plain values into the
 * argument Bundle, which onCreate reads back. onAttach keeps the Activity, which the avatar path
 * needs for its cache check and for posting results to the UI thread. onActivityCreated finds the
 * views, forwards taps and long presses to the listeners the caller supplied, and starts the load.
 * onDetach recycles the image view.
 */
package com.quataren.exp.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.quataren.common.net.IBitmapCallback;
import com.quataren.common.storage.AvatarLoader;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.dordenex.fresco.ui.widget.ImageDownloadListener;

public class ShowPicFragment extends Fragment{
	Activity context;
	public int position;
	public String url;
	/**
	 * Drawable resource id shown while an uncached avatar loads; 0 means no placeholder.
	 */
	public int defaultImage;
	/**
	 * 1 loads an avatar through AvatarLoader, 2 passes url straight to the view as a URI, and any
	 * other value downloads from the fixed host prefix followed by url.
	 */
	public int photoType;
	OnLongclickCallBack onLongclickCallBack;
	View.OnClickListener onClick;
	public interface OnLongclickCallBack
	{
		public void onLongClick(View view,String url);
	}
	/**
	 * Arguments are also kept in a Bundle so they survive if the system recreates the fragment.
	 * The listeners are not restored.
	 */
	public static ShowPicFragment newInstance(int position, int photoType,String url,int defaultImage,OnLongclickCallBack onLongclickCallBack,View.OnClickListener myOnClick)
	{
		ShowPicFragment showPicFragment = new ShowPicFragment();
		showPicFragment.position = position;
		showPicFragment.url = url;
		showPicFragment.defaultImage = defaultImage;
		showPicFragment.photoType = photoType;
		showPicFragment.onLongclickCallBack = onLongclickCallBack;
		showPicFragment.onClick = myOnClick;
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putInt("photoType", photoType);
		args.putString("url", url);
		args.putInt("defaultImage", defaultImage);
		showPicFragment.setArguments(args);
		return showPicFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh instance this rewrites the same values newInstance already set; after the
		// system recreates the fragment it is their only source.
		Bundle args = getArguments();
		if (args != null) {
			position = args.getInt("position");
			photoType = args.getInt("photoType");
			url = args.getString("url");
			defaultImage = args.getInt("defaultImage");
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the avatar path: isLocalCached and loadAvatar take it, and its runOnUiThread
		// posts the load results back to the views.
		this.context = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.row_photo_view,null);
		return v;
	}

	
	private SubsamplingScaleImageView iv;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView returns the view inflated in onCreateView, so it is available by this point.
		rootView = getView();
		if(rootView != null)
		{
			iv = (SubsamplingScaleImageView) rootView.findViewById(R.id.item_photo);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// onClick is null when no listener was passed or the fragment was recreated,
					// and the tap is then ignored.
					if(onClick!=null){
						onClick.onClick(v);
					}
				}
			});
			iv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(onLongclickCallBack != null)
					{
						onLongclickCallBack.onLongClick(v,url);
					}
					// Returning true consumes the long press even when no callback is set.
					return true;
				}
			});
			final ProgressBar pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoading);
			LogUtil.i("PhotoGall", "photo type :" + photoType + "| path:" + url);
			if (photoType == 1)
			{
				AvatarLoader avatarLoader = new AvatarLoader();
				// The bar is shown before the cache check and is hidden only by OnSuccess or
				// OnFailure.
				pbLoading.setVisibility(View.VISIBLE);
				// If the avatar is not in the local cache, the default image shows while it is
				// fetched.
				if (!avatarLoader.isLocalCached(context, url, 0)) 
				{
					if (defaultImage != 0) 
					{
						iv.setImage(ImageSource.resource(defaultImage));
					}
				}
				try {
					// Both callbacks post to the UI thread through context before touching
					// pbLoading or iv.
					avatarLoader.loadAvatar(context, url, 1,
							new IBitmapCallback() {
								@Override
								public void OnSuccess(String objectKey, final Bitmap bmp) {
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
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (photoType == 2)
			{
				// This path shows no progress bar and sets no listener; url is used exactly as
				// given.
				iv.setImage(ImageSource.uri(url));
			}
			else 
			{
				Uri uri = Uri.parse("http://images.example/" + url);
				// For a url such as "a/b.jpg", the path is the fixed host prefix with "a/b.jpg"
				// appended.
				String path = "http://images.example/" + url;
				ImageDownloadListener downLoadListener = new ImageDownloadListener()
				{
					@Override
					public void onUpdate(int progress) {
						
					}
					@Override
					public void onFinish() {
						// Only onFinish hides the progress bar; progress updates are ignored.
						pbLoading.setVisibility(View.GONE);
					}
					@Override
					public void onFailure() {
						
					}
				};
				pbLoading.setVisibility(View.VISIBLE);
				// The listener is set before setImageUri, so it receives the callbacks from that
				// load.
				iv.setImageDownloadListener(downLoadListener);
				iv.setImageUri(path);
			}
			initData();
		}
	}
	
	void initData()
	{
	}
	
	/**
	 * The forwarding listener on iv reads onClick at tap time, so a listener set after
	 * onActivityCreated still takes effect.
	 */
	public void setOnClickListener(View.OnClickListener listener){
		onClick = listener;
	}
	
	private View rootView;

	@Override
	public void onDetach() {
		// iv is nulled after recycling, so a second onDetach takes the else branch.
		if(iv != null){
			iv.recycle();
			iv = null;
		    LogUtil.e("TASK", "&=recycle================>>>>");
		} else{
			LogUtil.e("TASK", "&--------->>>is null=>>>>");
		}
		super.onDetach();
	}
}
