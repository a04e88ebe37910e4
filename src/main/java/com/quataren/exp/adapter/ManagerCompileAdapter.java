/*
 * Lists bids still being drafted. Each row shows a shortened tender title and either a day count
 * until the bid deadline or, once it has passed, the formatted deadline date. getView tags the
 * title and button with the row position, and the adapter's single onClick reads it back. The
 * button opens BidBookActivity with the tender, title, bid id and remaining-day text, and the
 * title opens the tender preview.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.common.utils.StringUtil;
import com.quataren.exp.R;
import com.quataren.exp.activity.BidBookActivity;
import com.quataren.exp.activity.TendersPreviewActivity;
import com.quataren.exp.data.Bid;
import com.quataren.exp.utils.DateUtil;

import java.util.List;

public class ManagerCompileAdapter extends BaseAdapter implements OnClickListener {
    private List<Bid> bids;
    private Context context;

    public ManagerCompileAdapter(Context context, List<Bid> bids) {
        this.context = context;
        this.bids = bids;

    }

    @Override
    public int getCount() {
        return bids.size();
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
        int position = (Integer) v.getTag();
        Bid bid = bids.get(position);
        switch (v.getId()) {
            case R.id.bt_manage_compile: {
                // The day count is computed at click time from the current clock, so it can differ
                // from what the row showed if the row was bound earlier.
                long current = System.currentTimeMillis();
                long bidtime = bid.getBitTime();
                // The CalculateDayforTwoDate result is narrowed to int and passed as a string
                // extra, so BidBookActivity receives text such as "5", not a number.
                String time = String.valueOf((int) DateUtil.CalculateDayforTwoDate(current, bidtime));
                Intent intent = new Intent(context, BidBookActivity.class);
                intent.putExtra("tenderId", bid.getTenderId());
                intent.putExtra("title", bid.getTitle());
                intent.putExtra("bidId", bid.getBidId());
                intent.putExtra("time", time);
                context.startActivity(intent);
                break;
            }
            case R.id.tv_managelv_compile_title: {
                Intent intent = new Intent(context, TendersPreviewActivity.class);
                intent.putExtra("tenderId", bid.getTenderId());
                context.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    public class ViewHolder {
        TextView mCompileTitle;
        TextView mCompileTime;
        TextView mCompileButton;
        TextView mDateString;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.tenders_manage_compile, null);
            vh.mCompileTitle = (TextView) convertView.findViewById(R.id.tv_managelv_compile_title);
            vh.mCompileTitle.setOnClickListener(this);
            // mDateString is the label for mCompileTime, and which label it shows depends on
            // whether the deadline has passed.
            vh.mCompileTime = (TextView) convertView.findViewById(R.id.tv_managelv_compile_time);
            vh.mDateString = (TextView) convertView.findViewById(R.id.tv_manage_compile);
            vh.mCompileButton = (TextView) convertView.findViewById(R.id.bt_manage_compile);
            vh.mCompileButton.setOnClickListener(this);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Positions are re-tagged on each bind because rows are recycled between positions.
        vh.mCompileButton.setTag(position);
        vh.mCompileTitle.setTag(position);
        if (bids.size() != 0) {
            Bid bid = bids.get(position);
            vh.mCompileTitle.setText(StringUtil.subStringForSix(bid.getTitle()));
            long current = System.currentTimeMillis();
            Long bidTine = bid.getBitTime();
            // Before the deadline, the time field holds a day count and the label comes from the
            // bidbookendbid string. At or after it, the field holds the deadline date and the
            // label is the fixed "截止投标" text; equal times take this second branch.
            if (current < bidTine) {
                Integer d1 = (int) DateUtil.CalculateDayforTwoDate(current, bidTine);
                vh.mCompileTime.setText(String.valueOf(d1));
                vh.mDateString.setText(context.getResources().getString(R.string.bidbookendbid));
            } else {
                String timeString = DateUtil.formatChDate(bidTine);
                vh.mCompileTime.setText(timeString);
                vh.mDateString.setText("截止投标");
            }

        }

        return convertView;
    }

}
