/*
 * Lists a user's Bid entries as rows, each showing a shortened title, a deadline figure and a bid
 * count, and handles taps on a row's title and button itself. getView tags the title and the
 * button with the row position on every bind, and onClick reads that tag back to find the Bid. A
 * title tap opens TendersPreviewActivity with the bid's tender id. A button tap posts a
 * group-creation request naming the bid's user and the current user, and on success opens the
 * group chat for the group id in the reply.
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
import android.widget.EditText;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.StringUtil;
import com.quataren.exp.R;
import com.quataren.exp.activity.TendersPreviewActivity;
import com.quataren.exp.data.Bid;
import com.quataren.exp.utils.DateUtil;
import com.quataren.exp.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerInvitingAdapter extends BaseAdapter implements OnClickListener {

    private Context context;
    /**
     * Backing list, held by reference as passed in and not copied; getCount, getItem, onClick and
     * getView all index into it directly.
     */
    private List<Bid> invitings;
    /**
     * Receives every ViewHolder made in getView, one per inflated row, and nothing here removes
     * them.
     */
    private List<ViewHolder> vhs = new ArrayList<ViewHolder>();

    public ManagerInvitingAdapter(Context context, List<Bid> invitings) {
        super();
        this.context = context;
        this.invitings = invitings;
    }

    @Override
    public int getCount() {
        return invitings.size();
    }

    @Override
    public Object getItem(int position) {
        return invitings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View v) {
        // The Integer tag is rewritten in each getView call, so it names the row this view was
        // last bound to, not the one it was first inflated for.
        int position = (Integer) v.getTag();
        Bid inviting = invitings.get(position);
        switch (v.getId()) {
        case R.id.tv_managelv_inviting_title:
            Intent intent = new Intent(context, TendersPreviewActivity.class);
            intent.putExtra("tenderId", inviting.getTenderId());
            context.startActivity(intent);
            break;
        case R.id.bt_managelv_inviting:
            List<String> messageList = new ArrayList<String>();
            // Each member id carries a one-letter prefix: "u" before the bid's user id and "e"
            // before the current user's uid.
            messageList.add("u" + inviting.getUserId());
            messageList.add("e" + AppContext.getCurrentUser().getUid());
            String url = "http://service.example/exp/CreateGroup.do?v=1.0.0";
            try {
                JSONObject params = new JSONObject();
                // The body is t = 0 plus ml, the two-entry id array; the reply is read for the new
                // group id under "gi".
                params.put("t", 0);
                JSONArray jsonArray = new JSONArray(messageList);
                params.put("ml", jsonArray);
                HttpManager.getInstance().post(context, url, params, new IJSONCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // optLong yields 0 when "gi" is absent, so the chat would then be opened
                        // with the id "0".
                        long gi = json.optLong("gi");
                        // The cast requires the adapter to have been built with an Activity
                        // context; any other Context throws ClassCastException here.
                        IntentUtils.goGroupChatActivity((Activity) context, String.valueOf(gi));
                    }

                    @Override
                    public void onFailure(int code, String description) {
                    }
                }, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }

    }

    public class ViewHolder {
        TextView mInvitingTitle;
        Button mButton2;
        TextView mButton1;
        EditText mTvTime2;
        TextView mTvTime1;
        TextView mInvitingTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Views are looked up once per inflated row and kept in a holder set as the row's tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.tenders_manage_inviting, null);
            vh.mInvitingTitle = (TextView) convertView.findViewById(R.id.tv_managelv_inviting_title);
            // The adapter is the single listener for every row, so onClick tells rows apart only
            // by the position tag and the view id.
            vh.mInvitingTitle.setOnClickListener(this);

            vh.mInvitingTime = (TextView) convertView.findViewById(R.id.tv_manage_inviting_date);
            vh.mTvTime1 = (TextView) convertView.findViewById(R.id.tv_managelv_inviting_time1);
            vh.mTvTime2 = (EditText) convertView.findViewById(R.id.tv_managelv_inviting_time2);
            vh.mButton1 = (TextView) convertView.findViewById(R.id.bt_managelv_inviting_num);
            vh.mButton2 = (Button) convertView.findViewById(R.id.bt_managelv_inviting);
            vh.mButton2.setOnClickListener(this);
            convertView.setTag(vh);
            vhs.add(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.mInvitingTitle.setTag(position);
        vh.mButton2.setTag(position);

        if (invitings.size() != 0) {
            Bid inviting = invitings.get(position);
            vh.mInvitingTitle.setText(StringUtil.subStringForSix(inviting.getTitle()));

            long current = System.currentTimeMillis();
            // getBitTime is parsed as epoch milliseconds; a non-numeric value throws
            // NumberFormatException out of getView.
            long bidTine = Long.valueOf(inviting.getBitTime());
            // A deadline still ahead shows a day count from DateUtil with the resource label. A
            // deadline equal to or before now shows the formatted date with a fixed literal label
            // instead.
            if (current < bidTine) {
                // Still open: show the number of days left
                Integer d1 = (int) DateUtil.CalculateDayforTwoDate(current, bidTine);
                vh.mTvTime1.setText(String.valueOf(d1));
                vh.mInvitingTime.setText(context.getResources().getString(R.string.bidbookendbid));
            } else {
                String timeString = DateUtil.formatChDate(bidTine);
                vh.mTvTime1.setText(timeString);
                vh.mInvitingTime.setText("截止投标");
            }

            // The count gets a fixed suffix; for example, a count of 5 shows as "5个投标".
            vh.mButton1.setText(inviting.getBc() + "个投标");
        }
        return convertView;
    }
}
