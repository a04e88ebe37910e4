/*
 * Shows the user's scheduled live sessions with a title, speaker, start time and two radio
 * buttons, one to start streaming through CameraActivity and one to share. getItemView fills the
 * row, then sets the start button's visibility from the time left before livetime and the status
 * field ls. It also installs a new checked-change listener bound to that row's bean. share builds
 * the content, title, link and image and passes them to UMShare.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.utils.UMShare;
import com.quataren.exp.R;
import com.quataren.exp.base.BambooBaseAdapter;
import com.quataren.exp.base.ViewHolder;
import com.quataren.exp.bean.VideoLiveBean;
import com.quataren.exp.ksystreamer.CameraActivity;
import com.quataren.exp.utils.DateUtils;

public class MyLiveAdapter extends BambooBaseAdapter<VideoLiveBean> {

    public MyLiveAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource() {
        return R.layout.item_live;
    }

    @Override
    public View getItemView(int position, View convertView) {
        ImageView view = ViewHolder.get(convertView, R.id.my_live_img);
        TextView mTitle = ViewHolder.get(convertView, R.id.my_live_title);
        TextView mType = ViewHolder.get(convertView, R.id.my_live_type);
        TextView mTime = ViewHolder.get(convertView, R.id.my_live_time);
        RadioGroup mGroup = ViewHolder.get(convertView, R.id.my_live_radiogroup);
        final RadioButton mReset = ViewHolder.get(convertView, R.id.my_live_reset);
        final RadioButton mShare = ViewHolder.get(convertView, R.id.my_live_share);

        final VideoLiveBean myLiveBean = getItem(position);

        mTitle.setText(myLiveBean.lt);
        mType.setText("主讲人：" + myLiveBean.sn);
        // livetime is epoch milliseconds held as a string; parseLong throws on an empty or
        // non-numeric value, and it is parsed again below.
        mTime.setText("时间：" + DateUtils.TimeStamp2Date02(Long.parseLong(myLiveBean.livetime)));

        // The start button shows from ten minutes before the scheduled time, unless the status is "3"
        long nowStr = System.currentTimeMillis();
        long bookStr = Long.parseLong(myLiveBean.livetime);
        long pareStr = 10 * 60 * 1000;
        long currStr = bookStr - nowStr;
        // For example, a livetime 5 minutes ahead gives currStr 300000, which is at most 600000,
        // so the button shows; 20 minutes ahead gives 1200000 and hides it. A time already past
        // gives a negative value, which also shows it.
        if (currStr <= pareStr && !TextUtils.equals("3", myLiveBean.ls)) {
            mReset.setVisibility(View.VISIBLE);
        } else {
            mReset.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on every bind, so a recycled row acts on the bean
        // for its current position.
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.my_live_reset:
                    if (myLiveBean != null) {
                        // Backslashes are removed from ra and it is trimmed before being passed;
                        // the remaining arguments are fixed values handed straight to
                        // CameraActivity.
                        CameraActivity.startActivity(mContext, 0, myLiveBean.ldid, myLiveBean.ra.replace("\\", "").trim(), 15, 800, 48, 0, 10, 1, 3, 1, 3,
                                false, false);
                    }
                    break;
                case R.id.my_live_share:
                    // A session whose ip is "2" cannot be shared and gets a toast instead.
                    if (TextUtils.equals("2", myLiveBean.ip)) {
                        Toast.makeText(mContext, "内部课程不能分享", Toast.LENGTH_SHORT).show();
                    } else {
                        share(myLiveBean);
                    }
                    break;
                }
                // Both buttons are unchecked after handling, so a later tap on either one checks
                // it again and reaches this listener.
                mReset.setChecked(false);
                mShare.setChecked(false);
            }
        });

        return convertView;
    }

    public void share(VideoLiveBean myLiveBean){
        if (myLiveBean != null) {
            UMShare umShare = new UMShare((Activity) mContext, 1);
            // The share image falls back to the current user's avatar path when sp is empty.
            String s = TextUtils.isEmpty(myLiveBean.sp) ? AppContext.getCurrentUser().getAvatarPath() : myLiveBean.sp;
            String shareContent = myLiveBean.sn + "带来关于" + myLiveBean.lt + "的精彩讲课";
            String title = myLiveBean.lt;
            // The share link carries dou, lid and ldid as query values.
            String shareUrl = "http://share.example/mobile/wxMiddle.html?target=LiveDetail&ownUri=" + myLiveBean.dou + "&lid=" + myLiveBean.lid
                    + "&ldid=" + myLiveBean.ldid;
            umShare.setShareContent(shareContent, title, shareUrl, umShare.makeUmImage(mContext, Config.getDefaultUrl(s), "", "", shareUrl, 100));
            umShare.share();
        }else{
            Toast.makeText(mContext, "没有可分享的内容", Toast.LENGTH_SHORT).show();
        }
    }

}
