/*
 * Renders video meeting rows with a status, a name, a meeting time, a title, an optional selection
 * checkbox and a grid of participant avatars. setEditor decides whether the checkboxes show. Each
 * checkbox takes its checked state from the bean's isChecked, carries its row index as a tag and
 * reports changes to the listener set through setCheckedListener. A meeting with no participants
 * shows a single default head image in place of the grid.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.bean.VideoMeetingListBean;
import com.quataren.exp.bean.VideoMettingListItemBean;
import com.quataren.exp.groupimageview.NineGridImageView;
import com.quataren.exp.groupimageview.NineGridImageViewAdapter;
import com.quataren.exp.utils.DateUtils;
import com.quataren.exp.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoMeetingAdapter extends BaseAdapter {

    private Context context;

    private List<VideoMeetingListBean> listBean;
    //监听选中
    private CompoundButton.OnCheckedChangeListener onCheckedListener;
    //判断是否全选
    private boolean isClear;
    //判断是否编辑
    private boolean isEditer;

    //设置选中监听
    public void setCheckedListener(CompoundButton.OnCheckedChangeListener onListener) {
        this.onCheckedListener = onListener;
    }

    public void clearChecked(boolean isClear) {
        this.isClear = isClear;
    }

    //设置编辑
    public void setEditor(boolean isEditer) {
        this.isEditer = isEditer;
    }

    public VideoMeetingAdapter(Context context, List<VideoMeetingListBean> bean) {
        this.context = context;
        this.listBean = bean;
    }

    @Override
    public int getCount() {
        return listBean.size();
    }

    @Override
    public Object getItem(int i) {
        return listBean.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder;
        if (view == null) {
            mHolder = new ViewHolder();
            view = View.inflate(context, R.layout.item_videomeeting_list, null);
            mHolder.mIcon = (NineGridImageView) view.findViewById(R.id.videoMetting_listIcon);
            mHolder.mIcon2 = (ImageView) view.findViewById(R.id.videoMetting_listIcon2);
            mHolder.mName = (TextView) view.findViewById(R.id.videoMetting_listName);
            mHolder.mTime = (TextView) view.findViewById(R.id.videoMetting_listTime);
            mHolder.mTitle = (TextView) view.findViewById(R.id.videoMetting_listTitle);
            mHolder.mStatus = (TextView) view.findViewById(R.id.videoMetting_listStatus);

            //选择框
            mHolder.mCheckBox = (CheckBox) view.findViewById(R.id.videoMetting_GridSelect);
            view.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        String status = listBean.get(i).getMs();
        // Comparing with "1".equals means a null status falls through to the ended text instead of
        // throwing.
        if ("1".equals(status)) {
            mHolder.mStatus.setText("会议未开始");
        } else if ("2".equals(status)) {
            mHolder.mStatus.setText("进行中...");
        } else {
            mHolder.mStatus.setText("会议已结束");
        }

        mHolder.mName.setText("姓名：" + listBean.get(i).getMon());
        // getMeettime must be a numeric string, because Long.parseLong throws on anything else.
        mHolder.mTime.setText("时间：" + DateUtils.TimeStamp2Date03(Long.parseLong(listBean.get(i).getMeettime())));
        mHolder.mTitle.setText(listBean.get(i).getMt());

        // isEditer is read only here, so after setEditor the caller must call notifyDataSetChanged
        // for rows to pick up the new mode.
        mHolder.mCheckBox.setVisibility(isEditer ? View.VISIBLE : View.GONE);//恢复初始状态显示
        // The checked-change callback receives only the CompoundButton, so the row is recovered by
        // reading this Integer tag back.
        mHolder.mCheckBox.setTag(Integer.valueOf(i));
        // The tag is set before setChecked. On a recycled row the earlier listener is still
        // attached at that moment, so a state change fires it with this row's index, not the old
        // one.
        mHolder.mCheckBox.setChecked(listBean.get(i).isChecked());
        mHolder.mCheckBox.setOnCheckedChangeListener(onCheckedListener);

        //头像显示
        List<String> listImg = new ArrayList<>();
        // Each participant in getMp is cast to VideoMettingListItemBean, and its getPp path is
        // resolved through Config.getDefaultUrl; three participants give a three-URL list for the
        // grid.
        for (int j = 0; j < listBean.get(i).getMp().size(); j++) {
            listImg.add(Config.getDefaultUrl(((VideoMettingListItemBean) listBean.get(i).getMp().get(j)).getPp()));
        }
        // With zero participants the fallback headimage shows; otherwise it is hidden, so a
        // recycled row does not keep it.
        if (listImg == null || listImg.size() < 1) {
            mHolder.mIcon2.setVisibility(View.VISIBLE);
            mHolder.mIcon2.setImageResource(R.drawable.headimage);
        } else {
            mHolder.mIcon2.setVisibility(View.GONE);
        }

        // A new grid adapter is built on every bind. It loads each URL through GlideUtils and
        // leaves image view creation to the base class.
        NineGridImageViewAdapter<String> mAdapter = new NineGridImageViewAdapter<String>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, String s) {
                GlideUtils.loadCricleImage(context, s, imageView);
            }

            @Override
            protected ImageView generateImageView(Context context) {
                return super.generateImageView(context);
            }
        };
        mHolder.mIcon.setAdapter(mAdapter);
        mHolder.mIcon.setImagesData(listImg);


        return view;
    }

    class ViewHolder {

        private TextView mName, mStatus, mTitle, mTime;
        private NineGridImageView mIcon;
        private ImageView mIcon2;
        private CheckBox mCheckBox;
    }
}
