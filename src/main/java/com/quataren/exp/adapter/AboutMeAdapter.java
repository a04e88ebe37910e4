/*
 * Shows rows that each pair a time string with a description taken from two lists at the same
 * index. The row count comes from the time list alone, so the description list must hold at least
 * as many entries. Row views are recycled through a holder kept in each view's tag.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.R;

import java.util.ArrayList;

public class AboutMeAdapter extends BaseAdapter {

    ArrayList<String> etcTimeList;
    Context context;
    ArrayList<String> etDescriptionList;

    public AboutMeAdapter(Context context, ArrayList<String> etcTimeList,ArrayList<String> etDescriptionList){
        this.context = context;
        this.etcTimeList = etcTimeList;
        this.etDescriptionList = etDescriptionList;
    }
    @Override
    public int getCount() {
        // Only the time list sets the count; extra descriptions are never shown, and fewer
        // descriptions than times would make get(position) throw.
        return etcTimeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the string at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       AboutMeAdapter.ViewHolder viewHolder;
        // Inflates only when no recycled view is offered, and stores the holder in the tag so
        // findViewById runs once per row view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.typical_case_item, null);
            viewHolder = new AboutMeAdapter.ViewHolder();
            viewHolder.tvTimestamp = (TextView) convertView.findViewById(R.id.typical_case_timestamp);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.typical_case_brief_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AboutMeAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.tvTimestamp.setText(etcTimeList.get(position).toString());
        viewHolder.tvContent.setText(etDescriptionList.get(position).toString());
        return convertView;
    }
    class ViewHolder {
        TextView tvTimestamp;
        TextView tvContent;
    }
}
