/*
 * Gives BambooBaseAdapter the row layout for viewing-time totals and binds one ClassHourListBean
 * into each row view by position.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.base.BambooBaseAdapter;
import com.quataren.exp.bean.ClassHourListBean;

import java.util.List;

/**
 * People with their total viewing time in minutes (QueryTrainTime.do).
 */
public class ClassHourAdapter extends BambooBaseAdapter<ClassHourListBean> {

    public ClassHourAdapter(Context context, List<ClassHourListBean> beans) {
        super(context);
        // The caller's list is held by reference in mListData, not copied, so later changes to it
        // show after the next refresh.
        mListData = beans;
    }

    @Override
    public int getItemResource() {
        return R.layout.item_classhour;
    }

    /**
     * The minutes value is appended as it comes, with no rounding or unit conversion, followed by
     * " 分钟".
     */
    @Override
    public View getItemView(int i, View view) {
        ((TextView) view.findViewById(R.id.classhour_name)).setText(mListData.get(i).getDtName());
        ((TextView) view.findViewById(R.id.classhour_time)).setText(mListData.get(i).getTrainTime() + " 分钟");
        return view;
    }
}
