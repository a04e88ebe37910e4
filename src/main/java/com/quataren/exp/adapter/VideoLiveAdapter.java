/*
 * Shows live-stream entries with status, time, presenter, title, an access-and-fee label and a
 * cover image, recycling rows through a ViewHolder kept in the view tag. The edit and delete
 * container is hidden when the userUri given at construction differs from the current user's URI.
 * Tapping edit opens NewLiveActivity with the row's bean. Tapping delete passes only the row
 * position to the MyAdapterCallBack given at construction.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.exp.R;
import com.quataren.exp.activity.NewLiveActivity;
import com.quataren.exp.bean.VideoLiveBean;
import com.quataren.exp.callback.MyAdapterCallBack;
import com.quataren.exp.utils.DateUtils;
import com.quataren.exp.utils.GlideUtils;

import java.util.List;

public class VideoLiveAdapter extends BaseAdapter {

    private Context context;
    private List<VideoLiveBean> myLiveBean = null;

    private View.OnClickListener onClickListener;

    private MyAdapterCallBack adapterCallBack;
    private String userUri;

    /**
     * The list is held by reference, so getCount and getView see later changes to it only after
     * the caller calls notifyDataSetChanged.
     */
    public VideoLiveAdapter(Context context, String userUri, List<VideoLiveBean> myLiveBean, MyAdapterCallBack
            adapterCallBack) {
        this.context = context;
        this.myLiveBean = myLiveBean;
        this.userUri = userUri;
        this.adapterCallBack = adapterCallBack;
    }


    // 删除按钮点击
    public void setVideoDeleteOnClick(View.OnClickListener onClick) {
        this.onClickListener = onClick;
    }

    @Override
    public int getCount() {
        return myLiveBean.size();
    }

    @Override
    public Object getItem(int i) {
        return myLiveBean.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder;
        if (view == null) {
            mHolder = new ViewHolder();
            view = View.inflate(context, R.layout.item_videolive, null);
            mHolder.mImg = (ImageView) view.findViewById(R.id.my_live_img);
            mHolder.mStatus = (TextView) view.findViewById(R.id.my_live_status);
            mHolder.mTime = (TextView) view.findViewById(R.id.my_live_times);
            mHolder.mTitle = (TextView) view.findViewById(R.id.my_live_title);
            mHolder.mType = (TextView) view.findViewById(R.id.my_live_types);
            mHolder.mTypeFei = (TextView) view.findViewById(R.id.my_live_typeFie);
            mHolder.mReset = (TextView) view.findViewById(R.id.videofragment_reset);
            mHolder.mDelete = (TextView) view.findViewById(R.id.videofragment_delete);
            mHolder.mLinear = (LinearLayout) view.findViewById(R.id.videofragment_linear);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        //直播状态
        if (myLiveBean.get(i).getLs().equals("1")) {
            mHolder.mStatus.setText("未直播");
        } else if (myLiveBean.get(i).getLs().equals("2")) {
            mHolder.mStatus.setText("直播中");

        } else {
            mHolder.mStatus.setText("已结束");

        }

        // ip "1" gives public and any other value gives internal; ife "1" gives free and any other
        // value gives paid. The two labels are joined, so ip "1" with ife "2" shows 公开收费.
        String ip, ife;
        if (myLiveBean.get(i).getIp().equals("1")) {
            ip = "公开";
        } else {
            ip = "内部";
        }

        if (myLiveBean.get(i).getIfe().equals("1")) {
            ife = "免费";
        } else {
            ife = "收费";
        }

        // getLivetime must be a numeric string: Long.parseLong throws NumberFormatException out of
        // getView for empty or non-numeric text.
        mHolder.mTime.setText("时间:" + DateUtils.TimeStamp2Date03(Long.parseLong(myLiveBean.get(i).getLivetime())));
        mHolder.mType.setText("主讲人:" + myLiveBean.get(i).getSn());
        mHolder.mTitle.setText(myLiveBean.get(i).getLt());
        mHolder.mTypeFei.setText(ip + ife);
        // The cover path from getSp is passed through Config.getDefaultUrl before GlideUtils loads
        // it into mImg.
        GlideUtils.loadCricleImage(context, Config.getDefaultUrl(myLiveBean.get(i).getSp()), mHolder.mImg);

        // TextUtils.equals treats two nulls as equal, so a null userUri matches a current user
        // whose getUri is also null.
        if (!TextUtils.equals(userUri, AppContext.getCurrentUser().getUri())) {
            mHolder.mLinear.setVisibility(View.GONE);
        }

        //在列表重新编辑上传
        mHolder.mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the final position i, so it reads the bean at that index
                // when tapped, not when the row was bound.
                Intent intent = new Intent(context, NewLiveActivity.class);
                Bundle bn = new Bundle();
                // NewLiveActivity receives the "Tag" value "1" and the bean under "liveBean";
                // putSerializable requires VideoLiveBean to be Serializable.
                bn.putString("Tag", "1");
                bn.putSerializable("liveBean", myLiveBean.get(i));
                intent.putExtras(bn);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //如果任务栈中存在Activity，就让这个Activity上面的Activity全部结束
                context.startActivity(intent);
            }
        });

        //在列表删除
        mHolder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the index is handed over; the adapter itself does not change myLiveBean.
                adapterCallBack.clickAndPosition(i);
            }
        });
        return view;
    }

    class ViewHolder {

        LinearLayout mLinear;
        TextView mTitle, mStatus, mType, mTime, mTypeFei, mReset, mDelete;
        ImageView mImg;
    }

}
