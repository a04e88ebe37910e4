/*
 * Lists meeting participants with a name, an avatar and a status button whose label comes from two
 * join lists passed in. A participant whose pUri appears in jonMeetBeenMeeting gets the 已连接 label.
 * One found in jonMeetBeenUn gets 连麦 and the bottombt_team background. The status view carries its
 * row index as a tag and forwards taps to the listener set through setOnclick.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.bean.GetJonMeetBean;
import com.quataren.exp.bean.VideoMettingListItemBean;
import com.quataren.exp.utils.GlideUtils;

import java.util.List;

public class VideoMeetingPlayListNameAdapter extends BaseAdapter {
    private Context context;
    private List<VideoMettingListItemBean> listNameBeen;
    private List<GetJonMeetBean> jonMeetBeenUn;
    private List<GetJonMeetBean> jonMeetBeenMeeting;
    private View.OnClickListener onClickListener;


    /**
     * All three lists are held by reference. listNameBeen sets the row count, while the two join
     * lists only change status labels.
     */
    public VideoMeetingPlayListNameAdapter(Context context, List<VideoMettingListItemBean> listNameBeen, List<GetJonMeetBean> jonMeetBeenUn, List<GetJonMeetBean> jonMeetBeenMeeting) {
        this.context = context;
        this.listNameBeen = listNameBeen;
        this.jonMeetBeenUn = jonMeetBeenUn;
        this.jonMeetBeenMeeting = jonMeetBeenMeeting;

    }

    public void setOnclick(View.OnClickListener onClick) {
        this.onClickListener = onClick;
    }


    @Override
    public int getCount() {
        return listNameBeen.size();
    }

    @Override
    public Object getItem(int i) {
        return listNameBeen.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The status text and background are restored to the row's defaults before matching, so
        // unmatched recycled rows do not keep the previous row's state.
        viewHolder mHolder;
        if (view == null) {
            mHolder = new viewHolder();
            view = View.inflate(context, R.layout.videomeeting_additem, null);
            mHolder.mName = (TextView) view.findViewById(R.id.videoMeetingPlay_addName);
            mHolder.mStatus = (TextView) view.findViewById(R.id.videoMeetingPlay_addStatus);
            mHolder.mIcon = (ImageView) view.findViewById(R.id.videoMeetingPlay_addImage);
            // The layout's initial status text and background are captured once for each inflated
            // row; these are the defaults that each bind restores.
            mHolder.mStatusText = mHolder.mStatus.getText();
            mHolder.mStatusBg = mHolder.mStatus.getBackground();
            view.setTag(mHolder);
        } else {
            mHolder = (viewHolder) view.getTag();
        }

        mHolder.mName.setText(listNameBeen.get(i).getPn());
        mHolder.mStatus.setText(mHolder.mStatusText);
        mHolder.mStatus.setBackgroundDrawable(mHolder.mStatusBg);

        GlideUtils.loadCricleImage(context, Config.getDefaultUrl(listNameBeen.get(i).getPp()), mHolder.mIcon);

        // Linear scan over the connected list. Each participant's getpUri must not be null, since
        // equals is called on it, and duplicate matches only set the same label again.
        for (int j = 0; j < jonMeetBeenMeeting.size(); j++) {
            if (listNameBeen.get(i).getpUri().equals(jonMeetBeenMeeting.get(j).getpUri())) {
                mHolder.mStatus.setText("已连接");
            }
        }

        // This scan runs second, so a pUri present in both lists ends with 连麦 and the
        // bottombt_team background rather than 已连接.
        for (int k = 0; k < jonMeetBeenUn.size(); k++) {
            if (listNameBeen.get(i).getpUri().equals(jonMeetBeenUn.get(k).getpUri())) {
                mHolder.mStatus.setText("连麦");
                mHolder.mStatus.setBackgroundResource(R.drawable.bottombt_team);
            }
        }


        // The index is reset on every bind, so a listener reading this Integer tag gets the row's
        // current position even on a recycled view.
        mHolder.mStatus.setTag(i);
        mHolder.mStatus.setOnClickListener(onClickListener);

        return view;
    }

    class viewHolder {
        private TextView mName, mStatus;
        ImageView mIcon;
        CharSequence mStatusText;
        Drawable mStatusBg;
    }
}
