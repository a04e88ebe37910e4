/*
 * Grid adapter that maps positions to label indexes. selected holds indexes into labels, so
 * position p shows labels[selected.get(p)]. Cells are plain TextViews built in code, styled once
 * when created and relabelled when reused.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.R;

import java.util.List;

/**
 * Read-only grid of the chosen entries of a task: one cell per selected index, showing its label.
 */
public class TendersReleaseTypeAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> selected;
    private String[] labels;

    public TendersReleaseTypeAdapter(Context context, List<Integer> selected, String[] labels) {
        this.context = context;
        this.selected = selected;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return selected.size();
    }

    @Override
    public Object getItem(int position) {
        // Every entry of selected must be a valid index into labels. For example, selected [0, 3]
        // with four labels shows labels[0] and then labels[3].
        return labels[selected.get(position)];
    }

    @Override
    public long getItemId(int position) {
        // The id is the label index, not the position, so a label keeps the same id wherever it
        // sits in the grid.
        return selected.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view can be cast directly because this adapter only ever hands out
        // TextViews.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            // Styling runs only when a cell is created; a recycled cell already has it, so only
            // the text is set afterwards. The padding values are pixels.
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(4, 8, 4, 8);
            tv.setBackgroundResource(R.drawable.tenders_tag_bg);
            tv.setTextColor(context.getResources().getColor(R.color.bule));
        }
        tv.setText((String) getItem(position));
        return tv;
    }
}
