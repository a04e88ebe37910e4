/*
 * Binds a list of MyUtilsBean.Tl items to grid cells, each with a section header, a title, a
 * checkbox and a top image loaded with Glide. Cells are recycled through a ViewHolder stored as
 * the view tag, so each getView call resets every view it touches. The header text for a cell
 * depends on the item before it.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.bean.MyUtilsBean;

import java.util.List;

public class MyUtilsGridAdapter extends BaseAdapter {
    private Context context;
    private List<MyUtilsBean.Tl>  beanList;
    private int count = 0;

    public MyUtilsGridAdapter(Context context, List<MyUtilsBean.Tl> beanList) {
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
            // Inflating with a null root means the root's layout params are not taken from the
            // grid. The holder is tagged once here and read back when the cell is recycled.
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, null);
            holder.tv_header = (TextView) convertView.findViewById(R.id.tv_heander);
            holder.tv_GridContent = (TextView) convertView.findViewById(R.id.tv_GridContent);
            holder.iv_GridTop  = (ImageView) convertView.findViewById(R.id.iv_GridTop);
            holder.cb_GridSelect = (CheckBox) convertView.findViewById(R.id.cb_GridSelect);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        MyUtilsBean.Tl bean = beanList.get(position);
        // getVisible() goes straight to setVisibility, so it must hold one of the View visibility
        // constants.
        holder.tv_header.setVisibility(bean.getVisible());
        // Position 0 always shows tbn and positions 1 to 3 are always blank. From position 4 on,
        // tbn shows only when it differs from the previous item's tbn, so tbn values A,A,A,A,B,B
        // give text at positions 0 and 4 only.
        if(position == 0){
            holder.tv_header.setText(bean.getTbn());
        } else if(position >= 4 && !beanList.get(position - 1).getTbn().equals(bean.getTbn())){
            holder.tv_header.setText(bean.getTbn());
        } else {
            holder.tv_header.setText("");
        }
        // An empty tn hides the checkbox. Otherwise the checkbox is checked for any ia other than
        // 0, so ia 0 gives unchecked and ia 3 gives checked.
        if(!bean.getTn().equals("")) {
            holder.cb_GridSelect.setVisibility(View.VISIBLE);
            if (bean.getIa() == 0) {
                holder.cb_GridSelect.setChecked(false);
            } else {
                holder.cb_GridSelect.setChecked(true);
            }
        } else {
            holder.cb_GridSelect.setVisibility(View.GONE);
        }
        holder.tv_GridContent.setText(bean.getTn());
        Glide.with(context).load(Config.getDefaultUrl(bean.getTi())).into(holder.iv_GridTop);
        return convertView;
    }

    class ViewHolder{
        TextView tv_header, tv_GridContent;
        ImageView iv_GridTop;
        CheckBox cb_GridSelect;
    }

}
