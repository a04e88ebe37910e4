/*
 * Binds team members into rows with a circular icon, two text fields, and a checkbox whose state
 * and icon come from each member's ischeck flag. The checkbox listener is supplied from outside
 * through setChoseMemberListAdapter. Each checkbox carries its row index as a tag, so that
 * listener can tell which member changed.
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
import com.quataren.exp.bean.TeamListBean;
import com.quataren.exp.utils.GlideUtils;

import java.util.List;

/**
 * 描述：视频模块选择成员时候的adapter
 */
public class ChoseMemberListAdapter extends BaseAdapter {
    private List<TeamListBean> list;
    private Context context;
    private CompoundButton.OnCheckedChangeListener mChekedChange;
    boolean isChecked = true;

    public ChoseMemberListAdapter(Context context, List<TeamListBean> listExpert) {
        this.context = context;
        list =listExpert;
    }

    /**
     * The listener is attached during each bind, so rows drawn before this call keep the previous
     * listener until they are bound again.
     */
    public void setChoseMemberListAdapter(CompoundButton.OnCheckedChangeListener mChekedChange) {
        this.mChekedChange = mChekedChange;

    }

    public void setChecked(boolean isChecked){
        this.isChecked =isChecked;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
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
            view = View.inflate(context, R.layout.video_chosemember_item, null);
            mHolder.mCK = (CheckBox) view.findViewById(R.id.video_cb_GridSelect);
            mHolder.mIcon = (ImageView) view.findViewById(R.id.videoMetting_choseItemIcon);
            mHolder.mName = (TextView) view.findViewById(R.id.videoMetting_choseItemN);
            mHolder.mPhone = (TextView) view.findViewById(R.id.videoMetting_choseItemP);

            // A new row starts with the unchecked icon, and the bind below replaces it for checked
            // members.
            mHolder.mCK.setButtonDrawable(context.getDrawable(R.mipmap.tool_select_false));
            view.setTag(mHolder);
        } else{
            mHolder = (ViewHolder) view.getTag();
        }

        mHolder.mPhone.setText(list.get(i).getName());
        mHolder.mName.setText(list.get(i).getPhoneNum());
        // The icon address comes from Config.getDefaultUrl applied to the member's icon value, and
        // GlideUtils loads it as a circle.
        GlideUtils.loadCricleImage(context, Config.getDefaultUrl(list.get(i).getIcon()), mHolder.mIcon);

        mHolder.mCK.setTag(i);
        // The listener is attached before setChecked. When a recycled checkbox holds a different
        // state from this member, the listener is told of the change, and by then the tag already
        // holds this row's index.
        mHolder.mCK.setOnCheckedChangeListener(mChekedChange);
        mHolder.mCK.setChecked(list.get(i).ischeck());
        // The icon is set for both states, so a recycled view shows the current row's state.
        if (list.get(i).ischeck()) {
            mHolder.mCK.setButtonDrawable(context.getDrawable(R.mipmap.tool_select_true));
        } else {
            mHolder.mCK.setButtonDrawable(context.getDrawable(R.mipmap.tool_select_false));
        }

        return view;
    }

    class ViewHolder  {
        ImageView mIcon;

        CheckBox mCK;
        TextView mName;
        TextView mPhone;
    }

}
