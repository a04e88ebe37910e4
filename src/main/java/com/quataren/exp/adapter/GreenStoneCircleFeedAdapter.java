/*
 * Binds each social-feed entry to a recycled list row and reports every tap to one caller-supplied
 * listener. createConvertView inflates the row once and caches its child views in a ViewHolder.
 * freshConvertView reads that holder back, resets visibility, fills text, likes, comments and
 * pictures, and wires click and touch handlers. A post with one picture uses a single sized
 * drawee. A post with several pictures fills a three-column grid through the inner
 * FeedPictureAdapter. Every row shares one optionView field, so at most one row's option bar is
 * tracked as open, and touches elsewhere hide it.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quataren.common.base.BaseListAdapter;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.FriendDateFormat;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.ParserCustomFileName;
import com.quataren.exp.R;
import com.quataren.exp.data.GreenStoneCircleCommentBean;
import com.quataren.exp.data.GreenStoneCircleFeedBean;
import com.quataren.exp.data.GreenStoneCircleFeedLoveBean;
import com.quataren.exp.utils.GlideUtils;
import com.quataren.exp.widget.MyGridView;
import com.quataren.exp.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row adapter for feed beans. The row's views come from createConvertView, and each new item is
 * bound into them by freshConvertView.
 */
public class GreenStoneCircleFeedAdapter extends BaseListAdapter<GreenStoneCircleFeedBean>{

	/**
	 * Log tag used by both this adapter and the inner picture adapter when they log image URLs.
	 */
	private static String TAG = "GreenStoneCircleFeedAdapter";
	/**
	 * The option bar that was last opened, shared across all rows. setOptionView records it and
	 * setOptionViewHide hides it and sets it back to null.
	 */
	private View optionView;
	/**
	 * May be null; every callback below checks for null before it is invoked.
	 */
	private GreenStoneCircleFeedOnClickListener onClickListener;
	
	/**
	 * The constructor's context cast to Activity; it is used for inflating, resources, dp
	 * conversion and image loading.
	 */
	private Activity activity;
	/**
	 * Overwritten on every bind with the current item's comment list, so it holds the list of the
	 * row bound most recently.
	 */
	private List<GreenStoneCircleCommentBean> commentBeanList;
	private HashMap<Integer, Float> mSclaeMap = new HashMap<Integer, Float>();
	
	/**
	 * Callbacks for row taps. Most receive the row position, but onClickOptionCommentList receives
	 * the comment's index and onClickNewsPicture receives the picture's index in its list.
	 */
	public interface GreenStoneCircleFeedOnClickListener{
		void onClickUserHead(GreenStoneCircleFeedBean feedBean);
		void onClickUserName(GreenStoneCircleFeedBean feedBean);
		void onClickItem(GreenStoneCircleFeedBean feedBean, int position);
		void onClickOptionLove(GreenStoneCircleFeedBean feedBean, int position);
		void onClickOptionComment(GreenStoneCircleFeedBean feedBean, int position);
		void onClickLookAll(GreenStoneCircleFeedBean feedBean);
		void onClickMore(GreenStoneCircleFeedBean feedBean);
		void onClickDelete(GreenStoneCircleFeedBean feedBean, int position);
		void onClickPhotoView(GreenStoneCircleFeedBean feedBean, int position);
		void onClickShareTitle(GreenStoneCircleFeedBean feedBean, int position);
		void onClickShareContent(GreenStoneCircleFeedBean feedBean, int position);
		void onClickOptionForward(GreenStoneCircleFeedBean feedBean);
		void onClickOptionCommentList(GreenStoneCircleCommentBean commentBean, GreenStoneCircleFeedBean feedBean, int position);
		void onClickNewsPicture(ArrayList<String> pictureUrls, int position);
	}
	
	/**
	 * The context must be an Activity, because the cast here throws ClassCastException for any
	 * other Context.
	 */
	public GreenStoneCircleFeedAdapter(Context context, GreenStoneCircleFeedOnClickListener onClickListener){
		super(context);
		activity = (Activity)context;
		this.onClickListener = onClickListener;
	}

	
	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View convertView = LayoutInflater.from(activity).inflate(R.layout.item_green_stone_circle_feed_list, parent, false);

		holder.itemRl = (RelativeLayout) convertView.findViewById(R.id.item_green_stone_circle_feed_parent_rl);
		holder.loveRl = (RelativeLayout) convertView.findViewById(R.id.item_green_stone_circle_feed_love_parent_rl);
		holder.optionBarRl = (RelativeLayout) convertView.findViewById(R.id.item_green_stone_circle_feed_option_bar_rl);
		holder.userHeadIv = (SimpleDraweeView) convertView.findViewById(R.id.item_green_stone_circle_feed_head_iv);
		holder.addCertifyFl = (FrameLayout) convertView.findViewById(R.id.add_certify_fl);
		holder.userNameTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_user_name_tv);
		holder.timeTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_time_tv);
		holder.feedContentTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_content_text_tv);
		holder.feedPictureIv = (SimpleDraweeView) convertView.findViewById(R.id.item_green_stone_circle_feed_content_picture_iv);
		holder.feedPictureGv = (MyGridView) convertView.findViewById(R.id.item_green_stone_circle_feed_content_picture_gv);
		holder.feedCommentRl = (RelativeLayout) convertView.findViewById(R.id.item_green_stone_circle_feed_comment_parent_rl);
		holder.commentUsernameTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_comment_username_tv);
		holder.commentContentTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_comment_tv);
		holder.listComment = (MyListView) convertView.findViewById(R.id.item_green_stone_circle_feed_comment_listview);
		holder.feedLookAllTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_look_all_tv);
		holder.feedDeleteTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_delete_tv);
		holder.feedOptionTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_option_tv);
		holder.feedOptionLoveTv = (TextView) convertView.findViewById(R.id.feed_option_love_tv);
		holder.feedOptionCommentTv = (TextView) convertView.findViewById(R.id.feed_option_comment_tv);
		holder.feedOptionForwardTv = (TextView) convertView.findViewById(R.id.feed_option_forward_tv);
		holder.feedLoveTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_love_tv);
		holder.feedCommentLv = (MyListView) convertView.findViewById(R.id.item_green_stone_circle_feed_love_or_comment_lv);
		holder.lineV = convertView.findViewById(R.id.item_green_stone_circle_feed_line_v);
		holder.commentTopLineV = convertView.findViewById(R.id.item_green_stone_circle_feed_comment_top_line_v);
		holder.triangleIv = (ImageView) convertView.findViewById(R.id.item_green_stone_circle_feed_love_triangle_iv);
		holder.contentRl = (RelativeLayout) convertView.findViewById(R.id.item_green_stone_circle_feed_content_picture_parent_rl);
		holder.shareRl = (RelativeLayout) convertView.findViewById(R.id.item_green_stone_circle_feed_content_share);
		holder.shareTitle = (TextView) convertView.findViewById(R.id.item_green_stone_circle_feed_content_share_content);
		holder.shareIcon = (ImageView) convertView.findViewById(R.id.item_green_stone_circle_feed_content_share_icon);
		holder.shareContentRl = (RelativeLayout) convertView.findViewById(R.id.item_green_stone_circle_news_content_ll);
		// freshConvertView gets the holder back through getTag, so the tag must be set before the
		// view is returned.
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Grid-cell adapter for posts with several pictures. As an inner class it uses the outer
	 * activity and optionView.
	 */
	class FeedPictureAdapter extends BaseListAdapter<String> {

		/**
		 * The whole list is passed to the click callback, so the receiver gets every picture along
		 * with the tapped index.
		 */
		private ArrayList<String> pictureUrls;
		private boolean mIsOne = false;
		private GreenStoneCircleFeedOnClickListener onPictureClick;

		public FeedPictureAdapter(Context ctx, ArrayList<String> pictureUrls, boolean isOne,
								  GreenStoneCircleFeedOnClickListener onPictureClick) {
			super(ctx);
			this.onPictureClick = onPictureClick;
			this.pictureUrls = pictureUrls;
			mIsOne = isOne;
		}

		@Override
		protected View createConvertView(int position, ViewGroup parent) {
			return LayoutInflater.from(activity).inflate(R.layout.item_feed_picture_gv, parent, false);
		}

		@Override
		protected void freshConvertView(final int position, View convertView, ViewGroup parent) {
			SimpleDraweeView itemIv = (SimpleDraweeView) convertView.findViewById(R.id.item_feed_picture_iv);
			// The height comes from a dimension resource that is already in pixels. Every cell
			// gets this fixed height, whatever its picture's own ratio.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.feed_picture_height));

			// The picture's width and height are read from its stored name. A value of zero or
			// less skips the ratio test and takes the default URL form.
			ParserCustomFileName parserFileName = new ParserCustomFileName(getItem(position));
			int width = parserFileName.getImgWidth();
			int height = parserFileName.getImgHeight();

			itemIv.setLayoutParams(lp);

			String url = getItem(position);

			// very wide or very tall pictures go through the compress service
			if (width > 0 && height > 0 && (width / height > 5 || height / width > 5)) {
				url = "http://compress.images.example/data/imgcompress?on=" + url + "&w=300&h=300";
			} else {
				url = "http://transfer.images.example/" + url + "@0e_300w_1l_70Q.jpg";
			}

			LogUtil.i(TAG, "url:" + url);

			Uri uri = Uri.parse(url);
			// The request allows local thumbnail previews and a full network fetch as its lowest
			// permitted level.
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
					.setLocalThumbnailPreviewsEnabled(true)
					.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
					.build();

			// Passing the recycled view's current controller lets Fresco reuse it for the new
			// request rather than allocate a fresh one.
			PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setOldController(itemIv.getController())
					.setImageRequest(request)
					.build();

			itemIv.setController(controller);

			// A tap reports the full URL list and this cell's position to the listener given at
			// construction.
			itemIv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (onPictureClick != null) {
						onPictureClick.onClickNewsPicture(pictureUrls, position);
					}
				}
			});

			// Hides the outer option bar on any touch but leaves optionView set. It returns false
			// so the click listener still fires.
			itemIv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (optionView != null) {
						optionView.setVisibility(View.GONE);
					}
					return false;
				}
			});
		}
	}
	
	@Override
	protected void freshConvertView(final int position, View convertView,ViewGroup parent) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final GreenStoneCircleFeedBean feedBean = getItem(position);
		
		// Reset first because rows are recycled; the branches below only turn these views back on.
		holder.feedPictureIv.setVisibility(View.GONE);
		holder.feedLookAllTv.setVisibility(View.GONE);
		holder.optionBarRl.setVisibility(View.GONE);
		holder.triangleIv.setVisibility(View.GONE);

		holder.commentTopLineV.setVisibility(View.GONE);

		// Any exception stops binding at that point and is printed. The row then keeps the state
		// set so far, including listeners from its previous item.
		try {
			holder.userNameTv.setText(feedBean.getNickName());
			holder.timeTv.setText("");

			holder.timeTv.setText(FriendDateFormat.friendlyTime(feedBean.getTime()));

			if (TextUtils.isEmpty(feedBean.getContent())) {
				holder.feedContentTv.setVisibility(View.GONE);
			} else {
				holder.feedContentTv.setVisibility(View.VISIBLE);
				holder.feedContentTv.setText(feedBean.getContent().trim());

				// More than six lines shows the look-all link, which opens the item like a row tap
				// does.
				int line = holder.feedContentTv.getLineCount();
				if (line > 6) {
					holder.feedLookAllTv.setVisibility(View.VISIBLE);
				}
			}

			holder.loveRl.setVisibility(View.GONE);

			// Like names are joined with ", ", so users A and B give "A, B" followed by the fixed
			// suffix. A list that is empty leaves the builder empty, so the like block stays
			// hidden.
			if (feedBean.getLoveList() != null) {
				StringBuilder loveSb = new StringBuilder();

				for (int i = 0; i < feedBean.getLoveList().size(); i++) {
					GreenStoneCircleFeedLoveBean loveBean = feedBean.getLoveList().get(i);
					if (i != 0) {
						loveSb.append(", ");
					}
					loveSb.append(loveBean.getNickName());
				}

				if (loveSb.length() > 0) {
					holder.triangleIv.setVisibility(View.VISIBLE);
					holder.loveRl.setVisibility(View.VISIBLE);
					holder.feedLoveTv.setText(loveSb.toString() + " 点赞");
				}
			}

			// Status 0 means not yet worked out. The list is scanned once for the current user's
			// uri, and the result is written back to the bean: 1 if found, 2 if not. Later binds
			// of the same bean then skip the scan.
			if (feedBean.getLoveStatus() == 0) {
				int type = 1;
				if (feedBean.getLoveList() != null) {
					for (GreenStoneCircleFeedLoveBean loveBean : feedBean.getLoveList()){
						if (loveBean.getUri().equals(AppContext.getCurrentUser().getUri())){
							type = 2;
						}
					}
				}

				if (type == 2) {
					feedBean.setLoveStatus(1);
				} else {
					feedBean.setLoveStatus(2);
				}
			}

			// Status 1 shows one fixed label and every other status shows the other, so the toggle
			// text follows the value stored above.
			if (feedBean.getLoveStatus() == 1) {
				holder.feedOptionLoveTv.setText("取消");
			} else {
				holder.feedOptionLoveTv.setText("点赞");
			}


			commentBeanList = feedBean.getCommentList();
            
            holder.feedCommentRl.setVisibility(View.GONE);
			
			// A comment list that isn't empty shows the comment block and the triangle marker,
			// with a new comment adapter built on every bind.
			if (commentBeanList.size() > 0) {
				holder.triangleIv.setVisibility(View.VISIBLE);
				holder.feedCommentRl.setVisibility(View.VISIBLE);
				holder.listComment.setAdapter(new GreenStoneCircleCommentLIstAdapter(activity, commentBeanList));
			}

			// The separator between likes and comments appears only when the item has both.
			if (feedBean.getLoveList() != null && feedBean.getLoveList().size() > 0 && commentBeanList.size() > 0) {
				holder.commentTopLineV.setVisibility(View.VISIBLE);
			}

			final ArrayList<String> pictureUrls = feedBean.getPictureUrls();
			holder.feedPictureGv.setVisibility(View.GONE);
			holder.feedPictureIv.setVisibility(View.GONE);

			// A value of "1" marks a shared item. It shows the share card with the title and an
			// icon from the first picture URL, and hides the picture area.
			if (feedBean.getIs() != null && !"".equals(feedBean.getIs()) && feedBean.getIs().equals("1")) {
				holder.contentRl.setVisibility(View.GONE);
				holder.shareRl.setVisibility(View.VISIBLE);

				holder.shareTitle.setText(feedBean.getTitle());

				GlideUtils.loadImage(activity, Config.getDefaultUrl(feedBean.getPictureUrls().get(0)), holder.shareIcon);

			} else {
				holder.contentRl.setVisibility(View.VISIBLE);
				holder.shareRl.setVisibility(View.GONE);

				// Exactly one picture uses the single drawee. Any other size, including zero,
				// takes the grid branch, which then has as many cells as there are URLs.
				if(pictureUrls != null) {
					if (pictureUrls.size() == 1) {
						holder.feedPictureIv.setVisibility(View.VISIBLE);
						// The 78dp height is only a starting value; both dimensions are replaced
						// by the scaled result just below.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(activity, 78));
						ParserCustomFileName parserFileName = new ParserCustomFileName(pictureUrls.get(0));
						int width = parserFileName.getImgWidth();
						int height = parserFileName.getImgHeight();

						// The two-element result gives the picture's display width and height, and
						// it is also used as the decode size for the request.
						int[] swh = GstoneUtil.getScaleWidthAndHeight(activity, 1000, width, height,
								AndroidUtil.dip2px(activity, 180), AndroidUtil.dip2px(activity, 180),
								AndroidUtil.dip2px(activity, 80), AndroidUtil.dip2px(activity, 80),
								AndroidUtil.dip2px(activity, 150), AndroidUtil.dip2px(activity, 150),
								AndroidUtil.dip2px(activity, 50), AndroidUtil.dip2px(activity, 50));
						lp.width = swh[0];
						lp.height = swh[1];

						LogUtil.i(TAG, "width:" + width + "|height:" + height);

						String path = null;

						// The same ratio test as in the grid: here a very wide or very tall
						// picture also gets a square box, with width and height set from the same
						// mapped size.
						if(width > 0 && height > 0 && (width / height > 5 || height / width > 5)) {
							path = "http://compress.images.example/data/imgcompress?on=" + pictureUrls.get(0) + "&w=300&h=300";
							lp.width =  GstoneUtil.getMappingScreenSize(activity, 1000, AndroidUtil.dip2px(activity, 180), AndroidUtil.dip2px(activity, 150));
							lp.height = GstoneUtil.getMappingScreenSize(activity, 1000, AndroidUtil.dip2px(activity, 180), AndroidUtil.dip2px(activity, 150));
						} else {
							path =  "http://transfer.images.example/" + pictureUrls.get(0) + "@0e_300w_1l_70Q.jpg";
						}


						holder.feedPictureIv.setLayoutParams(lp);

						LogUtil.i(TAG, "path:" + path);

						// The resize options use the scaled size even when the square box replaced
						// the layout size, so the bitmap is decoded at that size and not at full
						// resolution.
						ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(path))
								.setResizeOptions(new ResizeOptions(swh[0], swh[1]))
								.build();

						PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setOldController(holder.feedPictureIv.getController())
								.setImageRequest(request)
								.build();
						holder.feedPictureIv.setController(controller);

					// The aspect ratio comes from the parsed dimensions and is applied after the
					// layout params and controller have been set.
					holder.feedPictureIv.setAspectRatio((float)(1.0 * width / height));
					} else {
						holder.feedPictureGv.setVisibility(View.VISIBLE);
						// A new grid adapter is built on every bind and gets the outer listener,
						// so grid taps reach onClickNewsPicture. The data is appended after the
						// adapter is attached.
						FeedPictureAdapter pictureAdapter = new FeedPictureAdapter(activity, pictureUrls, false, this.onClickListener);
						holder.feedPictureGv.setNumColumns(3);
						holder.feedPictureGv.setAdapter(pictureAdapter);
						pictureAdapter.appendData(pictureUrls);
					}

				}
			}

			// The certification badge is shown only for status 2. The delete button below is shown
			// only when the item's uri equals the current user's.
			holder.userHeadIv.setImageURI(GstoneUtil.getHeadUri(feedBean.getHeadPath()));
			holder.addCertifyFl.setVisibility(View.GONE);
			if (feedBean.getCertifiStatus() == 2){
				holder.addCertifyFl.setVisibility(View.VISIBLE);
			}
			holder.feedDeleteTv.setVisibility(View.GONE);
		
			//显示删除按钮
			if (feedBean.getUri().equals(AppContext.getCurrentUser().getUri())){
				holder.feedDeleteTv.setVisibility(View.VISIBLE);
			}

			// If any row's bar is visible it is hidden, even a bar from another row. If none is,
			// this row's bar is shown and recorded, so a second tap closes it.
			holder.feedOptionTv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (optionView != null && optionView.getVisibility() == View.VISIBLE){
						optionView.setVisibility(View.GONE);
					}else{
						holder.optionBarRl.setVisibility(View.VISIBLE);
						setOptionView(holder.optionBarRl);
					}
				}
			});
			
			// Taps on the row body, content, comment block and look-all link all report
			// onClickItem with this row's position.
			holder.itemRl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (onClickListener != null) {
						onClickListener.onClickItem(feedBean, position);
					}
				}
			});
			
			holder.userHeadIv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if (onClickListener != null){
						onClickListener.onClickUserHead(feedBean);
					}
				}
				
			});

			holder.userNameTv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if (onClickListener != null){
						onClickListener.onClickUserName(feedBean);
					}
				}

			});

			holder.feedContentTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickListener != null) {
						onClickListener.onClickItem(feedBean, position);
					}
				}
			});

			// The single picture always reports index 0 together with the item's URL list.
			holder.feedPictureIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickListener != null) {
						onClickListener.onClickNewsPicture(pictureUrls, 0);
					}
				}
			});
			
			holder.feedCommentRl.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if (onClickListener != null){
						onClickListener.onClickItem(feedBean, position);
					}
				}
				
			});
			
			holder.feedLookAllTv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (onClickListener != null) {
						onClickListener.onClickItem(feedBean, position);
					}
				}
			});
			
			holder.feedDeleteTv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (onClickListener != null) {
						onClickListener.onClickDelete(feedBean, position);
					}
				}
			});
			
			// Each option action first hides the open bar and then reports the action, so the bar
			// never stays open after a choice.
			holder.feedOptionLoveTv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					setOptionViewHide();
					if (onClickListener != null) {
						onClickListener.onClickOptionLove(feedBean, position);
					}
				}
			});
			
			holder.feedOptionCommentTv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					setOptionViewHide();
					if (onClickListener != null) {
						onClickListener.onClickOptionComment(feedBean, position);
					}
				}
			});

			holder.feedOptionForwardTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setOptionViewHide();
					if (onClickListener != null) {
						onClickListener.onClickOptionForward(feedBean);
					}
				}
			});

			// The tapped index i is used directly on the bean's comment list, which is the same
			// list given to the comment adapter above.
			holder.listComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					if (onClickListener != null) {
						GreenStoneCircleCommentBean commentBean = feedBean.getCommentList().get(i);
						onClickListener.onClickOptionCommentList(commentBean, feedBean, i);
					}
				}
			});

			// Share-card taps hide the option bar and report onClickShareContent.
			holder.shareRl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					setOptionViewHide();
					if (onClickListener != null) {
						onClickListener.onClickShareContent(feedBean, position);
					}
				}
			});

			// Taps on the content text hide the option bar and report onClickShareTitle with this
			// row's position.
			holder.feedContentTv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					setOptionViewHide();
					if (onClickListener != null) {
						onClickListener.onClickShareTitle(feedBean, position);
					}
				}
			});
			
			// Because the bar takes every touch, parents such as itemRl never receive touches that
			// start on it, so their hide handlers do not close it.
			holder.optionBarRl.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					// 1.不让底下的触屏
					// 2.不让listView的事件触发
					return true;
				}
			});
			
			// Each of these touch handlers hides the open option bar and returns false, so the
			// normal click handling on the same view still runs.
			holder.itemRl.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setOptionViewHide();
					return false;
				}
			});
			
			holder.feedDeleteTv.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setOptionViewHide();
					return false;
				}
			});

			holder.feedLookAllTv.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setOptionViewHide();
					return false;
				}
			});
			
			holder.feedContentTv.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setOptionViewHide();
					return false;
				}
			});
			
			holder.userNameTv.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setOptionViewHide();
					return false;
				}
			});
			
			holder.userHeadIv.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setOptionViewHide();
					return false;
				}
			});
			
			holder.feedPictureGv.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setOptionViewHide();
					return false;
				}
			});
			
			holder.feedCommentRl.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setOptionViewHide();
					return false;
				}
			});
			
			// The last of these handlers covers the single picture, so touching it also closes any
			// open bar before its click reports the picture.
			holder.feedPictureIv.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setOptionViewHide();
					return false;
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records the bar just shown so a later touch anywhere can hide it through setOptionViewHide.
	 */
	private void setOptionView(View v){
		this.optionView = v;
	}
	
	/**
	 * 自动隐藏的时候调用的方法
	 */
	private void setOptionViewHide(){
		// Nulling the field after hiding makes later calls do nothing until setOptionView records
		// a bar again.
		if (optionView != null){
			optionView.setVisibility(View.GONE);
			optionView = null;
		}
	}
	
	@Override
	public void clear() {
		this.mSclaeMap.clear();
		super.clear();
	}
		

	/**
	 * Static, so it holds no reference to the adapter. One holder is made per inflated row and
	 * stored as that row's tag.
	 */
	static  class ViewHolder{
		RelativeLayout shareContentRl;
		RelativeLayout itemRl;
		RelativeLayout optionBarRl;
		SimpleDraweeView userHeadIv;
		FrameLayout addCertifyFl;
		TextView userNameTv;
		TextView timeTv;
		TextView feedContentTv;
		SimpleDraweeView feedPictureIv;
		MyGridView feedPictureGv;
		RelativeLayout feedCommentRl;
		TextView commentUsernameTv;
		TextView commentContentTv;
		MyListView listComment;
		TextView feedLookAllTv;
		TextView feedDeleteTv;
		TextView feedOptionTv;
		RelativeLayout loveRl;
		TextView feedOptionLoveTv;
		TextView feedOptionCommentTv;
		TextView feedOptionForwardTv;
		TextView feedLoveTv;
		MyListView feedCommentLv;
		TextView shareTitle;
		ImageView triangleIv;
		ImageView shareIcon;
		View lineV;
		View commentTopLineV;
		RelativeLayout contentRl;
		RelativeLayout shareRl;
	}
}
