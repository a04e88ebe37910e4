/*
 * Lists the user's submitted bids with a shortened title and a formatted bid time. The adapter
 * itself is the click listener for the title and button of every row. getView stores the row
 * position as each view's tag, and onClick reads it back to find the Bid. Only a title click acts,
 * opening the tender preview for that bid's tender.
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
import com.quataren.exp.activity.TendersPreviewActivity;
import com.quataren.exp.data.Bid;
import com.quataren.exp.utils.DateUtil;

import java.util.List;

public class ManagerBidsAdapter extends BaseAdapter implements OnClickListener {

    private List<Bid> bids;
    private Context context;

    public ManagerBidsAdapter(Context context, List<Bid> bids) {
        this.context = context;
        this.bids = bids;

    }

    @Override
    public int getCount() {
        return bids.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, so callers index the bid list themselves rather than going through
        // getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set in getView; a view without one would fail this cast.
        int position = (Integer) v.getTag();
        Bid bid = bids.get(position);
        // The button is registered too but has no case here, so its clicks reach default and do
        // nothing.
        switch (v.getId()) {
            case R.id.tv_managelv_bids_title: {
                // 预览标书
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
        TextView mBidsTitle;
        TextView mBidsTime;
        TextView mBidsButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.tenders_manage_bids, null);
            vh.mBidsTitle = (TextView) convertView.findViewById(R.id.tv_managelv_bids_title);
            // Registered once at inflation, since one adapter instance serves all rows; only the
            // tags change per bind.
            vh.mBidsTitle.setOnClickListener(this);
            vh.mBidsTime = (TextView) convertView.findViewById(R.id.tv_managelv_bids_time);
            vh.mBidsButton = (TextView) convertView.findViewById(R.id.bt_manage_bids);
            vh.mBidsButton.setOnClickListener(this);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Tags are reset on every bind because a recycled row may have shown another position.
        vh.mBidsButton.setTag(position);
        vh.mBidsTitle.setTag(position);
        if (bids.size() != 0) {
            Bid bid = bids.get(position);
            vh.mBidsTitle.setText(StringUtil.subStringForSix(bid.getTitle().toString()));
            long date = bid.getBitTime();
            vh.mBidsTime.setText(DateUtil.formatChDate(date));
        }
        return convertView;
    }

}
