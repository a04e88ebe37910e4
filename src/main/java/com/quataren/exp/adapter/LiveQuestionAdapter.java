/*
 * Renders questions asked during a live session: each row shows the asker's circular avatar, name,
 * a time string and the question text over a background drawable from LvshiViewUtils.shapeView.
 * The base adapter supplies the row layout through getItemResource and the bean through getItem.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.base.BambooBaseAdapter;
import com.quataren.exp.base.ViewHolder;
import com.quataren.exp.bean.LiveQuestionBean;
import com.quataren.exp.utils.DateUtils;
import com.quataren.exp.utils.GlideUtils;
import com.quataren.exp.utils.LvshiViewUtils;

public class LiveQuestionAdapter extends BambooBaseAdapter<LiveQuestionBean> {

    public LiveQuestionAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource() {
        return R.layout.item_live_question;
    }

    @Override
    public View getItemView(int position, View convertView) {
        ImageView mImg = ViewHolder.get(convertView, R.id.live_quetion_img);
        TextView mName = ViewHolder.get(convertView, R.id.live_quetion_name);
        TextView mTime = ViewHolder.get(convertView, R.id.live_quetion_time);
        TextView mContent = ViewHolder.get(convertView, R.id.live_quetion_content);
        RelativeLayout mLayout = ViewHolder.get(convertView, R.id.content_layout);

        LiveQuestionBean questionBean = getItem(position);

        GlideUtils.loadCricleImage(mContext, Config.getDefaultUrl(questionBean.qp), mImg);
        mName.setText(questionBean.qn);
        // ts must be a numeric string; Long.parseLong throws NumberFormatException otherwise,
        // before the content text is set.
        mTime.setText(DateUtils.getTimeStr(Long.parseLong(questionBean.ts)));
        mContent.setText(questionBean.qd);
        // The background is rebuilt on every bind from the white color resource, read through the
        // content view's resources.
        mLayout.setBackground(LvshiViewUtils.shapeView(mContent.getResources().getColor(R.color.white), 0, 0, 10));

        return convertView;
    }
}
