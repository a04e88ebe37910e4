/*
 * Lists bids whose invitation has been confirmed, showing a shortened title, the confirmation date
 * and a count from getBc. Each row's title and button share this adapter as click listener.
 * getView tags both with the row position, and onClick uses it to pick the Bid. The button opens
 * the bid's group chat, and the title opens the tender preview.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quataren.common.utils.StringUtil;
import com.quataren.exp.R;
import com.quataren.exp.activity.TendersPreviewActivity;
import com.quataren.exp.data.Bid;
import com.quataren.exp.utils.DateUtil;
import com.quataren.exp.utils.IntentUtils;

import java.util.List;

public class ManagerInvitedAdapter extends BaseAdapter implements OnClickListener {
    private List<Bid> compilers;
    private Context context;

    public ManagerInvitedAdapter(Context context, List<Bid> compilers) {
        this.context = context;
        this.compilers = compilers;
    }

    @Override
    public int getCount() {
        return compilers.size();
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
        // The position tag is rewritten in getView on every bind, so it matches the row as last
        // bound.
        int position = (Integer) v.getTag();
        Bid bid = compilers.get(position);

        switch (v.getId()) {
            case R.id.bt_managelv_invited: {
                // The context is cast to Activity, so this adapter must be built with an Activity
                // context or the click throws ClassCastException; the numeric group id is passed
                // as a string.
                IntentUtils.goGroupChatActivity((Activity) context, String.valueOf(bid.getGroupId()));
                break;
            }
            case R.id.tv_managelv_invited_title: {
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
        TextView mInvitingTitle;

        TextView mTvDate;
        TextView mInvitingNum;
        Button mInvitingButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.tenders_manage_invited, null);
            vh.mInvitingTitle = (TextView) convertView.findViewById(R.id.tv_managelv_invited_title);

            vh.mInvitingNum = (TextView) convertView.findViewById(R.id.tv_managelv_invited_num);
            // This view shows the formatted confirmation date set during binding.
            vh.mTvDate = (TextView) convertView.findViewById(R.id.tv_manage_invited_unit);
            vh.mInvitingButton = (Button) convertView.findViewById(R.id.bt_managelv_invited);
            vh.mInvitingTitle.setOnClickListener(this);
            vh.mInvitingButton.setOnClickListener(this);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.mInvitingTitle.setTag(position);
        vh.mInvitingButton.setTag(position);
        if (compilers.size() != 0) {
            Bid compiler = compilers.get(position);
            vh.mInvitingTitle.setText(StringUtil.subStringForSix(compiler.getTitle().toString()));
            long comfirTime = compiler.getConfirmTime();
            vh.mTvDate.setText(DateUtil.formatChDate(comfirTime));
            // The count is turned into text first, because setText with a bare int would be read
            // as a string resource id.
            vh.mInvitingNum.setText(String.valueOf(compiler.getBc()));
        }

        return convertView;
    }

}
