/*
 * Binds MyUtilsBean.Tl items to list rows with a header, a title and a round left image loaded
 * through GlideUtils. Rows are recycled via a ViewHolder tag, so every branch sets the header's
 * visibility and a reused row never keeps an old state.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.bean.MyUtilsBean;
import com.quataren.exp.utils.GlideUtils;

import java.util.List;

public class MyUtilsListAdapter extends BaseAdapter {
    private Context context;
    private List<MyUtilsBean.Tl>  beanList;


    public MyUtilsListAdapter(Context context, List<MyUtilsBean.Tl> beanList) {
        this.context = context;
        this.beanList = beanList;
    }

    @Override
    public int getCount() {
        return beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
            holder.tv_ListCount = (TextView) convertView.findViewById(R.id.tv_ListContent);
            holder.header = (TextView) convertView.findViewById(R.id.tv_heander);
            holder.iv_ListLeft  = (ImageView) convertView.findViewById(R.id.iv_ListLeft);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        MyUtilsBean.Tl bean = beanList.get(position);
        // Positions 0 and 4 always show a header and positions 1 to 3 never do. After position 4,
        // a header appears only when the previous item's tbt does not compare equal with ==, so
        // tbt values 7,7,8 at positions 4,5,6 show headers at 4 and 6.
        if(position == 0){
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(bean.getTbn());
        } else if(position < 4){
            holder.header.setVisibility(View.GONE);
        } else if(position == 4){
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(bean.getTbn());
        } else if(beanList.get(position - 1).getTbt() == bean.getTbt()) {
            holder.header.setVisibility(View.GONE);
        } else {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(bean.getTbn());
        }
        holder.tv_ListCount.setText(bean.getTn());
        // The image URL is built from ti by Config.getDefaultUrl, the same step the grid adapter
        // uses before its Glide load.
        GlideUtils.loadCricleImage(context, Config.getDefaultUrl(bean.getTi()), holder.iv_ListLeft);

        return convertView;
    }

    class ViewHolder{
        TextView tv_ListCount,header;
        ImageView iv_ListLeft;
    }
}
