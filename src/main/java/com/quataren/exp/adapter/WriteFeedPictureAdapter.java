/*
 * Binds picture tiles for a post being written into a list and sends taps on them to a
 * WriteFeedPictureOnClick listener. Each bean's type picks the tile: 0 is a picture from a file
 * path, while 1 and 2 show a local resource and report add or minus taps. The showMinus flag is
 * set from outside and switches file tiles between opening the viewer and asking for deletion; the
 * list takes the new mode only on its next rebind. Every tile is loaded through Fresco as an 80 by
 * 80 square.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quataren.common.base.BaseListAdapter;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.quataren.exp.data.WriteFeedPictureBean;

import java.io.File;
import java.util.ArrayList;

public class WriteFeedPictureAdapter extends BaseListAdapter<WriteFeedPictureBean>{
	private Activity mActivity;
	private static String TAG = WriteFeedPictureAdapter.class.getSimpleName();
	private boolean showMinus = false;
	private WriteFeedPictureOnClick onClickPicture;

	public WriteFeedPictureAdapter(Context context, WriteFeedPictureOnClick onClickPicture) {
		super(context);
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        mActivity = (Activity) context;
		this.onClickPicture = onClickPicture;
	}
	
	

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = View.inflate(mActivity, R.layout.item_write_feed_picture, null);

		return convertView;
	}

	static class ViewHolder {
		ImageView pictureIv;

	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		SimpleDraweeView pictureIv = (SimpleDraweeView) convertView.findViewById(R.id.item_write_news_picture_iv);
		final ImageView deleteIv = (ImageView) convertView.findViewById(R.id.item_write_news_picture_delete_iv);
		final WriteFeedPictureBean pictureBean = getItem(position);
		// The background and the delete icon are reset on each bind because a recycled view may
		// still carry the state of a file tile shown in delete mode.
		pictureIv.setBackgroundResource(R.color.transparent);
		deleteIv.setVisibility(View.GONE);
		Uri uri = null;
		switch (pictureBean.getType()) {
		case 0:
			 uri  = Uri.fromFile(new File(pictureBean.getPath()));
			 LogUtil.e(TAG, "bitmap1");
			if (showMinus) {
				deleteIv.setVisibility(View.VISIBLE);
				pictureIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (onClickPicture != null) {
							onClickPicture.onClickDelete(pictureBean);
						}
					}
				});
			}else {
				pictureIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (onClickPicture != null) {
							// The path list is rebuilt at tap time, so the index matches the
							// current items; indexOf returns the first match, so a repeated path
							// opens at its first copy.
							onClickPicture.onClickPicture(getImgPathList(), getImgPathList().indexOf(pictureBean.getPath()));
						}
					}
				});
			}
			break;
		case 1:
			uri = GstoneUtil.getLoacalResUri(mActivity,  pictureBean.getResid());
			pictureIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (onClickPicture != null) {
						onClickPicture.onClickAdd();
					}
				}
			});
			
			break;
		case 2:
			uri = GstoneUtil.getLoacalResUri(mActivity,  pictureBean.getResid());
			pictureIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (onClickPicture != null) {
						onClickPicture.onClickMinus();
					}
				}
			});
			break;

		default:
			break;
		}
		
	    // Decoding at 80 by 80 keeps memory small for thumbnails, and local thumbnail previews let
	    // file images appear before the full decode finishes.
	    ImageRequest requestEmail = ImageRequestBuilder.newBuilderWithSource(uri)
	              .setResizeOptions(new ResizeOptions(80, 80))
	              .setLocalThumbnailPreviewsEnabled(true)
	              .build();
	      // Passing the old controller lets Fresco reuse it for the recycled view instead of
	      // starting from nothing on each bind.
	      PipelineDraweeController controller = (PipelineDraweeController) Fresco
	              .newDraweeControllerBuilder()
	              .setImageRequest(requestEmail)
	              .setOldController(pictureIv.getController())
	              .build();
	      pictureIv.setController(controller);		
	      pictureIv.setAspectRatio(1);
	}
	
	/**
	 * Collects only non-null, non-empty paths in list order; with beans whose paths are a, null
	 * and b, the result is [a, b], and tapping b reports index 1.
	 */
	private ArrayList<String> getImgPathList(){
		ArrayList<String> imgList = new ArrayList<String>();
		for (WriteFeedPictureBean writeFeedPictureBean : getList()) {
			String path = writeFeedPictureBean.getPath();
			if (path != null && !"".equals(path) ) {
				imgList.add(path);
			}
		}
		return imgList;
	}

	public boolean isShowMinus() {
		return showMinus;
	}

	public void setShowMinus(boolean showMinus) {
		this.showMinus = showMinus;
	}

	public interface WriteFeedPictureOnClick{
		public void onClickDelete(WriteFeedPictureBean writeNewsPictureBean);
		public void onClickPicture(ArrayList<String> imgList, int positon);
		public void onClickAdd();
		public void onClickMinus();

	}
}
