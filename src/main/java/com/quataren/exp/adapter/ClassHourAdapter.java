package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.bean.ClassHourListBean;

import java.util.List;

/**
 * People with their total viewing time in minutes (QueryTrainTime.do).
 */
public class ClassHourAdapter extends BaseAdapter {
    private Context context;
    private List<ClassHourListBean> listBeans;

    public ClassHourAdapter(Context context, List<ClassHourListBean> beans) {
        this.context = context;
        this.listBeans = beans;
    }

    @Override
    public int getCount() {
        return listBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return listBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_classhour, null);
            mHolder = new ViewHolder();
            mHolder.tvName = (TextView) view.findViewById(R.id.classhour_name);
            mHolder.tvTime = (TextView) view.findViewById(R.id.classhour_time);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        mHolder.tvName.setText(listBeans.get(i).getDtName());
        mHolder.tvTime.setText(listBeans.get(i).getTrainTime() + " 分钟");
        return view;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvTime;
    }
}
