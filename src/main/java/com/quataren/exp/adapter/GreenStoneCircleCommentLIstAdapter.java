/*
 * Shows each comment of a list as a single coloured TextView line. Without a reply target the line
 * is name, full-width colon, then content, with the name coloured. With a reply target it reads
 * name, a two-character reply word, target and content, colouring both names and giving the reply
 * word the text colour. getView inflates only when no convertView is passed and keeps a ViewHolder
 * in the view's tag.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.data.GreenStoneCircleCommentBean;
import com.quataren.exp.utils.Tools;

import java.util.List;

/**
 * 评论回复的列表
 */
public class GreenStoneCircleCommentLIstAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Held by reference, not copied, so getCount and getView always read the list's current
	 * contents.
	 */
	private List<GreenStoneCircleCommentBean> commentBeanList;

	public GreenStoneCircleCommentLIstAdapter(Context context, List<GreenStoneCircleCommentBean> commentBeanList) {
		// Must be an Activity, or this cast throws.
		this.activity = (Activity) context;
		this.commentBeanList = commentBeanList;
	}

	@Override
	public int getCount() {
		return commentBeanList.size();
	}

	@Override
	public Object getItem(int i) {
		return commentBeanList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids are not stable across list changes.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.comment_list, viewGroup, false);
			holder = new ViewHolder();
			holder.comment = (TextView) convertView.findViewById(R.id.comment_list_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GreenStoneCircleCommentBean commentBean = commentBeanList.get(i);
		// Falls back to the plain form when the destination is null or not positive, or its
		// nickname is empty by Tools.isEmpty.
		if (commentBean.getDestination() == null || commentBean.getDestination() <= 0
				|| Tools.isEmpty(commentBean.getDestinationNickName())) {
			String name = commentBean.getNickName();
			SpannableStringBuilder builder = new SpannableStringBuilder(name + "：" + commentBean.getContent());
			// Colours only the author's name: for "Ann" the span is [0, 3).
			builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gstone_gray_blue)), 0,
					name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.comment.setText(builder);
			holder.comment.setText(builder);
		} else {
			String nickName = commentBean.getNickName();
			// For "Ann" replying to "Bob" with "hi", the text is Ann, two reply characters, Bob,
			// ": hi". The spans are [0, 3) gray-blue, [3, 5) text colour and [5, 8) gray-blue.
			int lenght = nickName.length();
			Spannable wordtoSpan = new SpannableString(nickName + "回复" + commentBean.getDestinationNickName() + ": "
					+ commentBean.getContent());
			wordtoSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gstone_gray_blue)), 0,
					lenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gstone_text_color)),
					lenght,
					lenght + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gstone_gray_blue)),
					lenght + 2, lenght + 2 + commentBean.getDestinationNickName().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.comment.setText(wordtoSpan);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView comment;
	}

}
