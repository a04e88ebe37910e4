/*
 * Lists chat groups from the EMGroup SDK as question rows, showing each group's owner and its
 * last-modified time as month and day. The adapter keeps its own values list next to
 * ArrayAdapter's storage, and add, remove and clear update both. getCount, getItem and getView
 * read only values, so items must go in through these overrides to be shown.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.quataren.exp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 问答
 */
public class QuestionAdapter extends ArrayAdapter<EMGroup>{
    private List<EMGroup> values = new ArrayList<EMGroup>();
    /**
     * The pattern gives a two-digit month and day with Chinese month and day suffixes.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

    public QuestionAdapter(Context context) {
        super(context, R.layout.row_question);
    }

    @Override
    public void add(EMGroup object) {
        super.add(object);
        values.add(object);
    }

    @Override
    public int getCount() {
        return this.values.size();
    }

    @Override
    public void clear() {
        // A new list is assigned rather than the old one cleared, so any outside reference to the
        // old list keeps its contents.
        this.values=new ArrayList<EMGroup>();
        super.clear();
    }

    /**
     * Removes the first equal entry from both stores; an object that is not present leaves both
     * unchanged.
     */
    @Override
    public void remove(EMGroup object) {
        values.remove(object);
        super.remove(object);
    }

    @Override
    public EMGroup getItem(int position) {
        return this.values.get(position);
    }

    /**
     * Looks up the group by index in values, then removes it by identity through remove, so it
     * goes from both stores.
     */
    public void removeAtPostion(int pos) {
        this.remove(this.getItem(pos));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final EMGroup group = this.values.get(position);

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_question, parent, false);

            viewHolder.tvName = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.text_time);
            viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.text_msg);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(group.getOwner());

        viewHolder.tvTime.setText(sdf.format(new Date(group.getLastModifiedTime())));

        return convertView;
    }

    static class ViewHolder {
        public TextView tvName;
        private ImageView imageView;
        public TextView tvTime;
        public TextView tvMessage;
    }

}
