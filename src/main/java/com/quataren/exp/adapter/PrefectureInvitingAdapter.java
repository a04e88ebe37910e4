/*
 * Binds Prefecture items to recycled rows that show a name, a title, a count and either the days
 * left before the deadline or the date it passed. getView keeps the row's views in a ViewHolder
 * stored as the row's tag. The adapter registers itself as the title's click listener and tags the
 * title with its position each time a row is bound.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.common.utils.StringUtil;
import com.quataren.exp.R;
import com.quataren.exp.data.Prefecture;
import com.quataren.exp.utils.DateUtil;

import java.util.List;

public class PrefectureInvitingAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private List<Prefecture> prefectures;

	public PrefectureInvitingAdapter(Context context,
			List<Prefecture> prefectures) {
		this.context = context;
		this.prefectures = prefectures;
	}

	@Override
	public int getCount() {
		return prefectures.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.tenders_prefecture_inviting, null);
			vh.mName = (TextView) convertView.findViewById(R.id.tv_entity);
			vh.mPITitle = (TextView) convertView
					.findViewById(R.id.tv_description);
			vh.mPITitle.setOnClickListener(this);
			vh.mNum = (TextView) convertView.findViewById(R.id.tv_prefecture_inviting_num);
			vh.mTime = (TextView) convertView.findViewById(R.id.tv_prefecture_inviting_day);
			vh.mEndBid = (TextView)convertView.findViewById(R.id.tv_prefec_endbid);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, because a recycled row would otherwise carry the position of the item
		// it showed before.
		vh.mPITitle.setTag(position);
		if (prefectures.size() !=0){
			Prefecture prefecture = prefectures.get(position);
			vh.mName.setText(StringUtil.subStringForSix(prefecture.getNameOrUnit()));
			vh.mPITitle.setText(StringUtil.subStringForSix(prefecture.getTitle()));
			vh.mNum.setText(String.valueOf(prefecture.getCount()));
			// getTime is compared with System.currentTimeMillis, so it is taken as epoch
			// milliseconds. A deadline still ahead shows the day count from
			// DateUtil.CalculateDayforTwoDate, cast to int; otherwise the formatted deadline date
			// is shown.
			long timulong = prefecture.getTime();
			long nowlong = System.currentTimeMillis();
			if (nowlong<timulong){
				//正常招标
				Integer intTime = (int) DateUtil.CalculateDayforTwoDate(nowlong, timulong);
				vh.mTime.setText(String.valueOf(intTime));
				vh.mEndBid.setText(context.getResources().getString(R.string.bidbookendbid));
			}else {
				//已截止
				String times = DateUtil.formatChDate(timulong);
				vh.mTime.setText(times);
				vh.mEndBid.setText("截止投标");
			}
		}
		
		return convertView;
	}

	@Override
	public void onClick(View view) {
	}

	public class ViewHolder {
		TextView mName;
		TextView mPITitle;
		TextView mNum;
		TextView mTime;
		TextView mEndBid;
	}
}
