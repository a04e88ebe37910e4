/*
 * Binds a list of TypicalCase records to list rows that show a year-and-month date and the case
 * text. getView reuses a recycled row through the ViewHolder stored in its tag, so the two
 * TextView lookups run only when a row is first inflated.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.data.TypicalCase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TypicalCaseListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<TypicalCase> list;
    private Context context;

    public TypicalCaseListAdapter(Context context, ArrayList<TypicalCase> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The pattern keeps only year and month, with Chinese unit characters, so two cases in the
     * same month get the same label.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TypicalCase aCase = list.get(position);

        ViewHolder holder;
        if (null == convertView) {
            // Inflating with a null parent means the layout_ attributes on the root of
            // typical_case_item are not applied.
            convertView = mInflater.inflate(R.layout.typical_case_item, null);
            holder = new ViewHolder();
            holder.tvTimestamp = (TextView) convertView.findViewById(R.id.typical_case_timestamp);
            holder.tvContent = (TextView) convertView.findViewById(R.id.typical_case_brief_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getTimewstamp is wrapped in a Date, so it is read as epoch milliseconds; a value in
        // seconds would show a date in January 1970.
        holder.tvTimestamp.setText(sdf.format(new Date(aCase.getTimewstamp())));
        holder.tvContent.setText(aCase.getContent());
        return convertView;
    }

    static class ViewHolder {
        TextView tvTimestamp;
        TextView tvContent;
    }

}
