/*
 * Lists meeting participants by name and avatar, recycling rows through a ViewHolder kept in the
 * view tag. Both checkboxes in the item layout are hidden on every bind, so the rows only display
 * data.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.bean.VideoMettingListItemBean;
import com.quataren.exp.utils.GlideUtils;

import java.util.List;

public class VideoMeetingDetailAdapter extends BaseAdapter {


    private Context context;
    private List<VideoMettingListItemBean> list;
    public View.OnClickListener mOnClick;

    public void setmOnCLick(View.OnClickListener mOnClick) {
        this.mOnClick = mOnClick;
    }

    /**
     * The arguments come list first and context second, the reverse of the other adapters in this
     * package.
     */
    public VideoMeetingDetailAdapter(List<VideoMettingListItemBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    //获取选中状态
    private CompoundButton.OnCheckedChangeListener mOnCheckedChange;

    //设置checkbox点击接口
    public void setNewVideoMeetingAdapter(CompoundButton.OnCheckedChangeListener onCheckedChange) {
        this.mOnCheckedChange = onCheckedChange;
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
        if (view != null && view.getTag() == null) {
            mHolder = (ViewHolder) view.getTag();
        } else {
            mHolder = new ViewHolder();
            // The layout's five child views are looked up once for each inflation and kept in the
            // holder.
            view = View.inflate(context, R.layout.new_videometting_item, null);
            mHolder.tvName = (TextView) view.findViewById(R.id.item_videoMetting_add_name);//名字
            mHolder.ckAdd = (CheckBox) view.findViewById(R.id.item_videoMetting_add_chekbox);//勾选框
            mHolder.imIcon = (ImageView) view.findViewById(R.id.item_videoMetting_add_icon);//头像
            mHolder.iconBg = (RelativeLayout) view.findViewById(R.id.item_videoMetting_add_iconbg);//边粗
            mHolder.ckdelete = (CheckBox) view.findViewById(R.id.item_videoMetting_add_chekbox_delete);//删除
            view.setTag(mHolder);
        }
        // Both the add and delete checkboxes are hidden on every bind.
        mHolder.ckdelete.setVisibility(View.GONE);
        mHolder.ckAdd.setVisibility(View.GONE);

        // An avatar load starts only for a non-null, non-empty getPp; its path is resolved through
        // Config.getDefaultUrl first.
        if (list.get(i).getPp() != null && !"".equals(list.get(i).getPp())) {
            GlideUtils.loadCricleImage(context, Config.getDefaultUrl(list.get(i).getPp()), mHolder.imIcon);
        }
        mHolder.tvName.setText(list.get(i).getPn());
        return view;
    }

    class ViewHolder {
        private TextView tvName;
        private CheckBox ckAdd;
        private ImageView imIcon;
        private RelativeLayout iconBg;
        private CheckBox ckdelete;
    }

}
