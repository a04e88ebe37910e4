/*
 * Fills notice rows from CircleNotice records: sender name and avatar, a like icon or comment
 * text, the related feed text, a friendly time and a certification badge. The adapter keeps the
 * caller's list reference rather than a copy. It inflates through one LayoutInflater made in the
 * constructor. Each getView call rewrites the views of a recycled row from the notice at that
 * position.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.data.CircleNotice;
import com.quataren.common.utils.FriendDateFormat;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.exp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态通知list的Adapter
 */

public class NewCircleMsgListAdapter extends BaseAdapter {
	
	private Activity activity;
	
	/**
	 * The constructor replaces this empty list with its argument, so getCount reads whatever list
	 * the caller passed.
	 */
	private List<CircleNotice> list = new ArrayList<CircleNotice>();
	private LayoutInflater inflater = null;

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


	public NewCircleMsgListAdapter(Activity activity, List<CircleNotice> list) {
		this.list = list;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleNotice circleNotice = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing parent with attachToRoot false gives the row layout params from the list
			// without adding it to the parent; the adapter view adds it later.
			convertView = inflater.inflate(R.layout.circle_new_msg_item, parent,false);
			
			holder.civ = (SimpleDraweeView)convertView.findViewById(R.id.circle_new_msgz_item_civ);
			holder.addCertifyFl = (FrameLayout) convertView.findViewById(R.id.add_certify_fl);
			holder.tvName = (TextView)convertView.findViewById(R.id.circle_new_msgz_item_name_tv);
			holder.tvContent = (TextView)convertView.findViewById(R.id.circle_new_msgz_item_content_tv);
			holder.tvTime = (TextView)convertView.findViewById(R.id.circle_new_msgz_item_time_tv);
			holder.tvFeedContent = (TextView) convertView.findViewById(R.id.circle_new_notice_item_feed_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvName.setText(circleNotice.getName());

		// commentType 1 shows the like icon in place of text. commentType 0 removes any icon a
		// recycled row had and shows the comment text.
		if(circleNotice.getCommentType() == 1){
			//说明是点赞
			Drawable loveCheckedIcon = activity.getResources().getDrawable(R.drawable.love_checked_icon);
			// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
			// its minimum size first; without them the icon would have empty bounds.
			loveCheckedIcon.setBounds(0, 0, loveCheckedIcon.getMinimumWidth(), loveCheckedIcon.getMinimumHeight());
			holder.tvContent.setCompoundDrawables(loveCheckedIcon, null, null, null);
			holder.tvContent.setText("");
		}else if(circleNotice.getCommentType() == 0){
			holder.tvContent.setText("");
			holder.tvContent.setCompoundDrawables(null, null, null, null);
			holder.tvContent.setText(circleNotice.getCommentContent());
		}
		// A null feed content clears the previous text of a recycled row.
		if(circleNotice.getFeedContent() != null)
			holder.tvFeedContent.setText(circleNotice.getFeedContent());
		else
			holder.tvFeedContent.setText("");
		holder.tvTime.setText(FriendDateFormat.friendlyTime(circleNotice.getCommentTime()));
		holder.civ.setImageURI(GstoneUtil.getHeadUri(circleNotice.getHeadPath()));
		// The badge is hidden first and shown only when certifiStatus is 2, so a recycled row
		// never keeps a badge from an earlier notice.
		holder.addCertifyFl.setVisibility(View.GONE);
		if (circleNotice.getCertifiStatus() == 2) {
			holder.addCertifyFl.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		SimpleDraweeView civ;
		FrameLayout addCertifyFl;
		TextView tvName;
		TextView tvContent;
		TextView tvTime;
		TextView tvFeedContent;
	}
}
