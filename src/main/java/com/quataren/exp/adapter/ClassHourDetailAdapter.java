/*
 * Shows training records as rows with a name, a duration in minutes, and formatted start and end
 * times. Each time arrives as a string holding a numeric timestamp; it is parsed to a long and
 * formatted by DateUtils.TimeStamp2Date03. An empty or null string leaves that field blank.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.bean.ClassHourListDetialBean;
import com.quataren.exp.utils.DateUtils;

import java.util.List;

public class ClassHourDetailAdapter extends BaseAdapter {
    private Context context;
    private List<ClassHourListDetialBean> listDetialBeans;

    public ClassHourDetailAdapter(Context context, List<ClassHourListDetialBean> beans) {
        this.context = context;
        this.listDetialBeans = beans;
    }

    @Override
    public int getCount() {
        return listDetialBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return listDetialBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder;
        // Views are looked up once per inflated row and kept in the tag, so recycled rows skip
        // findViewById.
        if(view == null){
            view = View.inflate(context, R.layout.item_classhour_detial, null);
            mHolder = new ViewHolder();
            mHolder.tvName = (TextView) view.findViewById(R.id.classhour_detail_name);
            mHolder.tvEndTime = (TextView) view.findViewById(R.id.classhour_detail_endTime);
            mHolder.tvStartTime = (TextView) view.findViewById(R.id.classhour_detail_startTime);
            mHolder.tvTime = (TextView) view.findViewById(R.id.classhour_detail_time);
            view.setTag(mHolder);
        }else{
            mHolder = (ViewHolder) view.getTag();
        }

        // The duration is shown as given with a minutes suffix, so a trainTime of 45 reads "45
        // 分钟".
        mHolder.tvTime.setText(listDetialBeans.get(i).getTrainTime()+" 分钟");
        if (!TextUtils.isEmpty(listDetialBeans.get(i).getStartTime())) {
            // A non-numeric timestamp makes Long.parseLong throw NumberFormatException, and
            // nothing here catches it.
            mHolder.tvStartTime.setText(DateUtils.TimeStamp2Date03(Long.parseLong(listDetialBeans.get(i).getStartTime())));
        } else {
            // Blanking is needed because a recycled row would otherwise keep the previous record's
            // time.
            mHolder.tvStartTime.setText("");
        }
        if (!TextUtils.isEmpty(listDetialBeans.get(i).getEndTime())) {
            mHolder.tvEndTime.setText(DateUtils.TimeStamp2Date03(Long.parseLong(listDetialBeans.get(i).getEndTime())));
        } else {
            mHolder.tvEndTime.setText("");
        }
        mHolder.tvName.setText(listDetialBeans.get(i).getLivedName());
        return view;
    }

    class ViewHolder {
        private TextView tvEndTime;
        private TextView tvName;
        private TextView tvStartTime;
        private TextView tvTime;
    }
}
