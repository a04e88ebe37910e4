/*
 * Shows a ranking of Bidder items as recycled rows, each with the number of tenders won and the
 * company name passed through StringUtil.subStringForNum with a limit of 12. Rows at positions 0
 * to 9 get their own star icon beside the name, star1 through star10, and later rows have the icon
 * cleared. The adapter is the click listener for every name view. getView tags that view with the
 * row position, and onClick reads the tag back to find the bidder and passes its company name to
 * BaiduUtil.toBaiduWeb.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.common.utils.BaiduUtil;
import com.quataren.common.utils.StringUtil;
import com.quataren.exp.R;
import com.quataren.exp.data.Bidder;

import java.util.List;

public class PrefectureRankingAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private List<Bidder> bidders;

	public PrefectureRankingAdapter(Context context, List<Bidder> bidders) {
		this.context = context;
		this.bidders = bidders;
	}

	@Override
	public int getCount() {
		return bidders.size();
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
	public void onClick(View v) {
		// The tag is the Integer set in getView on each bind, so a click maps to the item
		// currently shown in that row, even after recycling.
		int position = (Integer) v.getTag();
		Bidder bidder = bidders.get(position);
		BaiduUtil.toBaiduWeb(context, bidder.getCompanyName().toString());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A new row is inflated and its views are looked up once; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.layout_prefecture_ranking, null);
			vh.mTvNum = (TextView) convertView
					.findViewById(R.id.bt_prefecture_ranking_item);
			vh.mTvName = (TextView) convertView
					.findViewById(R.id.tv_prefecture_ranking_item);
			vh.mTvName.setOnClickListener(this);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Re-tagged on every bind, since convertView may have been showing another position.
		vh.mTvName.setTag(position);
		if (bidders != null && bidders.size() > 0) {
			Bidder bidder = bidders.get(position);
			// Reads as "won N": a bidder with a tender count of 3 shows 中标3个.
			vh.mTvNum.setText("中标" + bidder.getTenderNum() + "个");
			vh.mTvName.setText(StringUtil.subStringForNum(
					bidder.getCompanyName(), 12));
			// The case index is the row position, so the icon follows list order: position 0 gets
			// icon_tendering_star1 and position 9 gets icon_tendering_star10.
			switch (position) {
			case 0:
				Drawable drawable0 = context.getResources().getDrawable(
						R.drawable.icon_tendering_star1);
				// setCompoundDrawables draws with the drawable's own bounds, so they must be set
				// first or the icon has no size; here they come from the minimum width and height.
				drawable0.setBounds(0, 0, drawable0.getMinimumWidth(),
						drawable0.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable0, null, null, null);
				break;
			case 1:
				Drawable drawable1 = context.getResources().getDrawable(
						R.drawable.icon_tendering_star2);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
						drawable1.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable1, null, null, null);
				break;
			case 2:
				Drawable drawable2 = context.getResources().getDrawable(
						R.drawable.icon_tendering_star3);
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
						drawable2.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable2, null, null, null);
				break;
			case 3:
				Drawable drawable3 = context.getResources().getDrawable(
						R.drawable.icon_tendering_star4);
				drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
						drawable3.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable3, null, null, null);
				break;
			case 4:
				Drawable drawable4 = context.getResources().getDrawable(
						R.drawable.icon_tendering_star5);
				drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),
						drawable4.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable4, null, null, null);
				break;
			case 5:
				Drawable drawable5 = context.getResources().getDrawable(
						R.drawable.icon_tendering_star6);
				drawable5.setBounds(0, 0, drawable5.getMinimumWidth(),
						drawable5.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable5, null, null, null);
				break;
			case 6:
				Drawable drawable6 = context.getResources().getDrawable(
						R.drawable.icon_tendering_star7);
				drawable6.setBounds(0, 0, drawable6.getMinimumWidth(),
						drawable6.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable6, null, null, null);
				break;
			case 7:
				Drawable drawable7 = context.getResources().getDrawable(
						R.drawable.icon_tendering_star8);
				drawable7.setBounds(0, 0, drawable7.getMinimumWidth(),
						drawable7.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable7, null, null, null);
				break;
			case 8:
				Drawable drawable8 = context.getResources().getDrawable(
						R.drawable.icon_tendering_star9);
				drawable8.setBounds(0, 0, drawable8.getMinimumWidth(),
						drawable8.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable8, null, null, null);
				break;
			case 9:
				Drawable drawable9 = context.getResources().getDrawable(
						R.drawable.icon_tendering_star10);
				drawable9.setBounds(0, 0, drawable9.getMinimumWidth(),
						drawable9.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable9, null, null, null);
				break;
			default:
				// 复用的条目可能还带着前十名的星标
				vh.mTvName.setCompoundDrawables(null, null, null, null);
				break;
			}
		}
		return convertView;
	}

	public class ViewHolder {
		TextView mTvNum;
		TextView mTvName;
	}
}
