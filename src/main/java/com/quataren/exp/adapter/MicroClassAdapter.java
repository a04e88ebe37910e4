/*
 * Binds MicroClassEntity records into list rows. Each row shows counts, a description, a formatted
 * time, a member name, an avatar loaded through Fresco, and a title written vertically across up
 * to four text columns. getView reuses a ViewHolder stored in each row's tag and sets every field
 * again on each bind.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.exp.R;
import com.quataren.exp.data.MicroClassEntity;
import com.quataren.exp.utils.DateUtil;

import java.util.List;

public class MicroClassAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference as passed in; every getView call reads list.get(position) directly.
	 */
	private List<MicroClassEntity> list;

	public MicroClassAdapter(Context context, List<MicroClassEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_microclass, parent, false);
			mHolder = new ViewHolder();

			mHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.microclass_icon);
			mHolder.message = (TextView) convertView.findViewById(R.id.microclass_message);
			mHolder.name = (TextView) convertView.findViewById(R.id.microclass_name);
			mHolder.title = (TextView) convertView.findViewById(R.id.microclass_title);
			mHolder.time = (TextView) convertView.findViewById(R.id.microclass_time);
			mHolder.tvClick = (TextView) convertView.findViewById(R.id.microclass_click);
			mHolder.tvComment = (TextView) convertView.findViewById(R.id.microclass_comment);
			mHolder.tvLike = (TextView) convertView.findViewById(R.id.microclass_like);
			mHolder.title_part2 = (TextView) convertView.findViewById(R.id.microclass_title_part2);
			mHolder.title_part3 = (TextView) convertView.findViewById(R.id.microclass_title_part3);
			mHolder.title_part4 = (TextView) convertView.findViewById(R.id.microclass_title_part4);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.tvClick.setText(list.get(position).getCt());
		mHolder.tvComment.setText(list.get(position).getCot());
		mHolder.tvLike.setText(list.get(position).getRt());
		mHolder.message.setText(list.get(position).getDd());

		// The time is set only when t is non-null and non-empty, and t is parsed as epoch
		// milliseconds.
		if (list.get(position).getT() != null && !"".equals(list.get(position).getT())) {
			long l = Long.parseLong(list.get(position).getT());
			String timeString = DateUtil.formatEnDate(l);
			mHolder.time.setText(timeString);
		}
		// getTn must not return null, since length() is called on it.
		String title = list.get(position).getTn();
		// Titles over 36 characters are cut to their first 35 plus ".", so at most 36 remain; for
		// example, a 40-character title becomes 35 characters and a dot.
		if (title.length() > 36) {
			title = title.substring(0, 35);
			title = title + ".";
		}
		// Lay the title out vertically, one character per line, spread over up to four columns
		char[] titles = title.toCharArray();
		StringBuilder sb = new StringBuilder();
		// Each character is followed by a newline, which doubles the length: a 10-character title
		// gives a 20-character string.
		for (int i = 0; i < titles.length; i++) {
			sb.append(titles[i] + "\n");
		}
		String title1 = sb.toString();

		mHolder.title.setTextColor(context.getResources().getColor(R.color.studio_title_color));
		mHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
		// The columns hold title1 chars 0–18, 18–36, 36–54 and 54 onward. The 36-character cap
		// gives at most 72 chars, which is 4 columns. The extra columns are cleared first so a
		// reused row shows no old text.
		mHolder.title_part2.setText("");
		mHolder.title_part3.setText("");
		mHolder.title_part4.setText("");
		// Each column takes 18 chars of title1, which is 9 title characters. For example, a
		// 12-character title gives 24 chars, so the first column shows 9 characters and the second
		// the remaining 3.
		if (title1.length() <= 18) {
			mHolder.title.setText(title1);
		} else if (title1.length() > 18 && title1.length() <= 36) {
			mHolder.title.setText(title1.subSequence(0, 18));
			mHolder.title_part2.setText(title1.subSequence(18, title1.length()));
		} else if (title1.length() > 36 && title1.length() <= 54) {
			mHolder.title.setText(title1.subSequence(0, 18));
			mHolder.title_part2.setText(title1.subSequence(18, 36));
			mHolder.title_part3.setText(title1.subSequence(36, title1.length()));
		} else {
			mHolder.title.setText(title1.subSequence(0, 18));
			mHolder.title_part2.setText(title1.subSequence(18, 36));
			mHolder.title_part3.setText(title1.subSequence(36, 54));
			mHolder.title_part4.setText(title1.subSequence(54, title1.length()));
		}

		mHolder.name.setTextColor(context.getResources().getColor(R.color.micro_text_color));
		String name = list.get(position).getS();
		// The name follows a fixed label, and a null name shows as "null" through string
		// concatenation.
		mHolder.name.setText("成员：" + name);
		// The avatar is requested only when p is non-empty, and it is decoded at 100 by 100.
		// Passing the old controller lets Fresco reuse it for the recycled view.
		if (list.get(position).getP() != null && !"".equals(list.get(position).getP())) {
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(GstoneUtil.getHeadUri(list.get(position).getP()))
					.setResizeOptions(new ResizeOptions(100, 100)).build();

			PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
					.setImageRequest(request).setOldController(mHolder.image.getController()).build();
			mHolder.image.setController(controller);
			// Aspect ratio 1 keeps the avatar square.
			mHolder.image.setAspectRatio(1);
		}

		return convertView;
	}

	class ViewHolder {
		private SimpleDraweeView image;
		private TextView message;
		private TextView title;
		private TextView time;
		private TextView name;
		private TextView tvLike;
		private TextView tvComment;
		private TextView tvClick;
		private TextView title_part2;
		private TextView title_part3;
		private TextView title_part4;
	}
}
