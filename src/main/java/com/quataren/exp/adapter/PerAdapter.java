/*
 * Fills a list with PerBean items, one text row per item showing the bean's n field.
 * getItemResource names the row layout for BambooBaseAdapter. getItemView gets the row view for a
 * position and only sets its text on it.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.base.BambooBaseAdapter;
import com.quataren.exp.base.ViewHolder;
import com.quataren.exp.bean.PerBean;

public class PerAdapter extends BambooBaseAdapter<PerBean>{
    public PerAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource() {
        return R.layout.item_select_circle_release;
    }

    @Override
    public View getItemView(int position, View convertView) {
        TextView mTextView = ViewHolder.get(convertView, R.id.item_select_circle_release_textview);
        PerBean perBean = getItem(position);
        // n is written as is, with no fallback for null.
        mTextView.setText(perBean.n);
        return convertView;
    }
}
