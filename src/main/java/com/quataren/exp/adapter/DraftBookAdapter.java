/*
 * A fixed list of three rows that all inflate the same layout. Only the leading number differs, so
 * the adapter holds no data, just the context used to inflate.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.R;

/**
 * The payment steps of a tender book draft: three numbered rows of layout_draft_book.
 */
public class DraftBookAdapter extends BaseAdapter {
    private Context context;

    public DraftBookAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count does not depend on any data; it is always 3.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // No data object backs a row, so getItem always returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused. Rewriting only the number is enough because every row
        // otherwise shows the same layout.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_draft_book, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_draft_book_list_num)).setText((position + 1) + "、");
        // Numbering starts at 1: position 0 shows "1、" and position 2 shows "3、".
        return convertView;
    }
}
