/*
 * Binds comment beans into the rows of one feed's comment section. Row 0 becomes a header of
 * people who liked the feed when its love list is non-null; every other row shows one comment.
 * createConvertView inflates a row and stores a ViewHolder in its tag, which freshConvertView
 * expects to read back. freshConvertView first hides every optional part, then shows only what
 * that row needs. Taps go to the GreenStoneCircleCommentOnClickListener given at construction.
 * Long-press routes to delete only for the comment's author or the feed's owner. The nested head
 * adapter fills the likers' grid and sends avatar taps to the same listener.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.base.BaseListAdapter;
import com.quataren.common.context.AppContext;
import com.quataren.common.utils.FriendDateFormat;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.exp.R;
import com.quataren.exp.data.GreenStoneCircleCommentBean;
import com.quataren.exp.data.GreenStoneCircleFeedLoveBean;
import com.quataren.exp.widget.MyGridView;

import java.util.ArrayList;

public class GreenStoneCircleCommentAdapter extends BaseListAdapter<GreenStoneCircleCommentBean> {

	private static String TAG = GreenStoneCircleCommentAdapter.class.getSimpleName();

	private Activity activity;

	private String feedUri;

	private GreenStoneCircleCommentOnClickListener commentOnClickListener;

	public GreenStoneCircleCommentAdapter(Context context, String feedUri, GreenStoneCircleCommentOnClickListener l) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException; it is used to
		// inflate rows and to read colours.
		this.activity = (Activity) context;
		// Compared with the current user's uri in the long-press check; a null here throws once
		// that check reaches it.
		this.feedUri = feedUri;
		this.commentOnClickListener = l;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Passing parent with attachToRoot false applies the parent's layout params but returns
		// the row unattached.
		View convertView = LayoutInflater.from(activity).inflate(
				R.layout.item_green_stone_circle_comment_list, parent, false);
		holder.itemRl = (RelativeLayout) convertView.findViewById(R.id.item_green_stone_circle_comment_parent_rl);
		holder.loveRl = (RelativeLayout) convertView.findViewById(R.id.item_green_stone_circle_comment_love_parent_rl);
		holder.contentRl = (RelativeLayout) convertView
				.findViewById(R.id.item_green_stone_circle_comment_content_rl);

		holder.userHeadIv = (SimpleDraweeView) convertView.findViewById(R.id.item_green_stone_circle_comment_head_iv);
		holder.addCertifyFl = (FrameLayout) convertView.findViewById(R.id.add_certify_fl);
		holder.timeTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_comment_time_tv);
		holder.userNameTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_comment_user_name_tv);
		holder.loveTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_comment_love_tv);
		holder.lovePersonTv = (TextView) convertView
				.findViewById(R.id.item_green_stone_circle_comment_love_person_tv);
		holder.deleteTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_comment_delete_tv);
		holder.contentTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_comment_content_tv);
		holder.commemntIconTv = (TextView) convertView.findViewById(R.id.item_green_stone_circle_comment_icon_tv);

		holder.loveLineV = convertView.findViewById(R.id.item_green_stone_circle_comment_love_parent_line_v);
		holder.loveLineBottomV = convertView
				.findViewById(R.id.item_green_stone_circle_comment_love_parent_line_bottom_v);
		holder.commentLineV = convertView.findViewById(R.id.item_green_stone_circle_comment_content_line_v);
		holder.commentLineBottomV = convertView.findViewById(R.id.item_green_stone_circle_comment_content_line_bottom_v);
		holder.lovePersonGv = (MyGridView) convertView.findViewById(R.id.item_green_stone_circle_comment_love_person_gv);
		holder.triangleIv = (ImageView) convertView
				.findViewById(R.id.item_green_stone_circle_comment_love_triangle_iv);
		// Keeping the holder in the tag lets freshConvertView skip repeating these findViewById
		// lookups.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final GreenStoneCircleCommentBean commentBean = getItem(position);
		// Every optional part is reset before binding, so a view filled for a header row and
		// reused for a comment row (or the reverse) keeps no stale visibility.
		holder.loveRl.setVisibility(View.GONE);
		holder.contentRl.setVisibility(View.GONE);
		holder.loveLineV.setVisibility(View.GONE);
		holder.loveLineBottomV.setVisibility(View.GONE);
		holder.commentLineV.setVisibility(View.INVISIBLE);
		holder.commentLineBottomV.setVisibility(View.GONE);
		holder.commemntIconTv.setVisibility(View.GONE);
		holder.triangleIv.setVisibility(View.GONE);
		// Only row 0 with a non-null love list is drawn as the likers header; if the list is null,
		// row 0 falls through and is drawn as an ordinary comment. Row listeners are cleared so
		// the header does not react to taps.
		if (position == 0 && commentBean.getLoveList() != null) {
			holder.itemRl.setOnClickListener(null);
			holder.itemRl.setOnLongClickListener(null);
			// 判断是否显示上三角
			if ((getCount() > 0 && commentBean.getLoveList().size() > 0) || getCount() > 1) {
				holder.triangleIv.setVisibility(View.VISIBLE);
				holder.loveLineBottomV.setVisibility(View.VISIBLE);
			}
			// 点赞人
			if (commentBean.getLoveList().size() > 0) {
				// A fresh head adapter is built on every bind and given the whole love list.
				FeedLovePersonHeadAdapter loveHeadAdapter = new FeedLovePersonHeadAdapter(activity, commentBean,
						commentOnClickListener);
				holder.lovePersonGv.setAdapter(loveHeadAdapter);
				loveHeadAdapter.appendData(commentBean.getLoveList());

				StringBuilder loveSb = new StringBuilder();
				// Nicknames are joined with ", " and no separator before the first, e.g. A, B, C
				// gives "A, B, C".
				for (int i = 0; i < commentBean.getLoveList().size(); i++) {
					GreenStoneCircleFeedLoveBean loveBean = commentBean.getLoveList().get(i);
					if (i != 0) {
						loveSb.append(", ");
					}
					loveSb.append(loveBean.getNickName());
				}
				holder.lovePersonTv.setText(loveSb.toString());
				holder.loveRl.setVisibility(View.VISIBLE);
				// The line under the likers block shows only when comment rows follow it.
				if (getCount() > 1) {
					holder.loveLineV.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Comment row: content block and its top and bottom lines are shown, then adjusted by
			// position.
			holder.contentRl.setVisibility(View.VISIBLE);
			holder.commentLineV.setVisibility(View.VISIBLE);
			holder.commentLineBottomV.setVisibility(View.VISIBLE);
			// The last row drops commentLineV.
			if (position == getCount() - 1) {
				holder.commentLineV.setVisibility(View.GONE);
			}
			// Row 1 carries the comment icon; when row 0 is the likers header, that is the first
			// comment.
			if (position == 1) {
				holder.commemntIconTv.setVisibility(View.VISIBLE);
			}

			// 评论人头像、名字、认证图标
			holder.userHeadIv.setImageURI(GstoneUtil.getHeadUri(commentBean.getHeadPath()));
			holder.addCertifyFl.setVisibility(View.GONE);
			// The certification badge shows only for status 2; any other value keeps it hidden.
			if (commentBean.getCertifiStatus() == 2) {
				holder.addCertifyFl.setVisibility(View.VISIBLE);
			} else {
				holder.addCertifyFl.setVisibility(View.GONE);
			}
			holder.userNameTv.setText(commentBean.getNickName());

			// 评论内容
			if (commentBean.getDestination() > 0 && !TextUtils.isEmpty(commentBean.getDestinationNickName())) {
				// 回复他人时高亮被回复人的昵称
				Spannable wordtoSpan = new SpannableString("回复" + commentBean.getDestinationNickName() + ": "
						+ commentBean.getContent());
				// The colour span starts at 2, just after the two-character reply prefix, and
				// covers only the nickname. For nickname "Tom" the span is [2, 5), leaving ": "
				// and the content uncoloured.
				wordtoSpan.setSpan(
						new ForegroundColorSpan(activity.getResources().getColor(R.color.gstone_gray_blue)), 2,
						2 + commentBean.getDestinationNickName().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.contentTv.setText(wordtoSpan);
			} else {
				holder.contentTv.setText(commentBean.getContent() + "");
			}

			// 评论时间
			holder.timeTv.setText(FriendDateFormat.friendlyTime(commentBean.getTime()));
			// 是否可删除评论
			holder.deleteTv.setVisibility(View.GONE);

			// Read once per bind and captured by the long-press listener below.
			final String currentUri = AppContext.getCurrentUser().getUri();

			holder.userHeadIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (commentOnClickListener != null) {
						commentOnClickListener.onClickUserHead(commentBean);
					}
				}
			});

			// A tap anywhere on the row reports the comment as content.
			holder.itemRl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (commentOnClickListener != null) {
						commentOnClickListener.onClickContent(commentBean);
					}
				}
			});

			holder.itemRl.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					// Deleting is offered when the current user wrote the comment or owns the
					// feed; anyone else gets the same callback as a tap. Returning true consumes
					// the long-press, so no click follows it.
					if (commentBean.getUri().equals(currentUri) || feedUri.equals(currentUri)) {
						if (commentOnClickListener != null) {
							commentOnClickListener.onClickDelete(commentBean);
						}
					} else {
						if (commentOnClickListener != null) {
							commentOnClickListener.onClickContent(commentBean);
						}
					}
					return true;
				}
			});

			// Forwards to the same delete callback the long-press uses.
			holder.deleteTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (commentOnClickListener != null) {
						commentOnClickListener.onClickDelete(commentBean);
					}
				}
			});

		}
	}

	/**
	 * 回调
	 */
	public interface GreenStoneCircleCommentOnClickListener {

		/**
		 * Called from long-press when the user may delete, and from the delete text.
		 */
		void onClickDelete(GreenStoneCircleCommentBean commentBean);

		/**
		 * Called when a commenter's avatar is tapped.
		 */
		void onClickUserHead(GreenStoneCircleCommentBean commentBean);

		void onClickUserName(GreenStoneCircleCommentBean commentBean);

		/**
		 * Called on a row tap, and on a long-press by a user who may not delete.
		 */
		void onClickContent(GreenStoneCircleCommentBean commentBean);

		/**
		 * Called when an avatar in the likers grid is tapped.
		 */
		void onClickLovePersionHead(GreenStoneCircleFeedLoveBean loveBean);

		void onClickLove(GreenStoneCircleCommentBean commentBean);

	}

	/**
	 * Caches the view lookups made once in createConvertView.
	 */
	static class ViewHolder {
		RelativeLayout loveRl;
		RelativeLayout contentRl;
		SimpleDraweeView userHeadIv;
		TextView timeTv;
		TextView userNameTv;
		TextView loveTv;
		TextView lovePersonTv;
		TextView deleteTv;
		TextView contentTv;
		TextView commemntIconTv;
		FrameLayout addCertifyFl;
		RelativeLayout itemRl;

		View loveLineV;
		View commentLineV;
		View loveLineBottomV;
		View commentLineBottomV;

		MyGridView lovePersonGv;

		ImageView triangleIv;
	}

	/**
	 * Inner, not static, so it inflates with the outer adapter's activity.
	 */
	class FeedLovePersonHeadAdapter extends BaseListAdapter<GreenStoneCircleFeedLoveBean> {
		private ArrayList<String> headUrls;
		private GreenStoneCircleCommentOnClickListener onLoveHeadClick;
		private GreenStoneCircleCommentBean commentBean;

		public FeedLovePersonHeadAdapter(Context ctx, GreenStoneCircleCommentBean commentBean,
				GreenStoneCircleCommentOnClickListener onLoveHeadClick) {
			super(ctx);
			this.onLoveHeadClick = onLoveHeadClick;
			this.commentBean = commentBean;
		}

		@Override
		protected View createConvertView(int position, ViewGroup parent) {
			// Rows are inflated with no holder, so freshConvertView looks its views up on every
			// bind.
			return LayoutInflater.from(activity).inflate(R.layout.item_feed_detail_love_person_head_gv, parent,
					false);
		}

		@Override
		protected void freshConvertView(int position, View convertView, ViewGroup parent) {
			final GreenStoneCircleFeedLoveBean loveBean = getItem(position);
			SimpleDraweeView loveUserHeadIv = (SimpleDraweeView) convertView
					.findViewById(R.id.item_feed_detail_love_persion_head_iv);
			FrameLayout addCertifyFl = (FrameLayout) convertView.findViewById(R.id.add_certify_fl);
			// The badge is hidden first and shown only for status 2, so a reused view keeps no
			// earlier badge.
			addCertifyFl.setVisibility(View.GONE);
			if (loveBean.getCertifiStatus() == 2) {
				addCertifyFl.setVisibility(View.VISIBLE);
			}
			loveUserHeadIv.setImageURI(GstoneUtil.getHeadUri(loveBean.getHeadPath()));
			// The listener captures this liker's bean, so each avatar reports its own liker.
			loveUserHeadIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (onLoveHeadClick != null) {
						onLoveHeadClick.onClickLovePersionHead(loveBean);
					}
				}
			});
		}

	}

}
