/*
 * Binds team members to rows showing name, grade, phone number and an icon. Rows are inflated from
 * item_team_list only when no recycled view is offered; otherwise the holder kept in the view's
 * tag is reused. Every field is rewritten on each bind, so recycled rows show the current member.
 * The adapter reads the caller's list directly, so changes show once the caller notifies it.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.bean.TeamListBean;
import com.quataren.exp.utils.GlideUtils;

import java.util.List;

public class TeamManagerAdapter  extends BaseAdapter{
    private Context context;
    private List<TeamListBean> list;

    public TeamManagerAdapter(Context context, List<TeamListBean> list) {
        this.context = context;
        this.list = list;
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
        if (view==null)
        {
            // Inflating with a null parent leaves the row's size to the list's own defaults.
            view=View.inflate(context, R.layout.item_team_list,null);
            mHolder=new ViewHolder();
            mHolder.tv_Name= (TextView) view.findViewById(R.id.item_team_name);
            mHolder.tv_Credit= (TextView) view.findViewById(R.id.item_team_credit);
            mHolder.tv_PhoneNum= (TextView) view.findViewById(R.id.item_team_phoneNum);
            mHolder.im_Icon= (ImageView) view.findViewById(R.id.item_team_icon);
            view.setTag(mHolder);
        }else
        {
            mHolder= (ViewHolder) view.getTag();
        }

        mHolder.tv_PhoneNum.setText(list.get(i).getPhoneNum());
        mHolder.tv_Credit.setText(list.get(i).getGrade());
        mHolder.tv_Name.setText(list.get(i).getName());
        // The stored icon value is first turned into a full URL by Config.getDefaultUrl, then
        // loaded through GlideUtils.
        GlideUtils.loadCricleImage(context, Config.getDefaultUrl(list.get(i).getIcon()),mHolder.im_Icon);

        return view;
    }

    class ViewHolder
    {
        private ImageView im_Icon;
        private TextView tv_Name,tv_Credit,tv_PhoneNum;
    }
}
