/*
 * Shows only the matches of the last filter run: the full list lives in a private copy,
 * performFiltering builds a fresh match list from that copy, and publishResults swaps the match
 * list into the adapter with a single change notice.
 */
package com.quataren.common.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * AutoCompleteTextView 的联想适配器：列出包含所输入文字的历史记录（不区分大小写），
 * firstItem（最近一次使用的记录）匹配时排在最前。
 */
public class ActvSearchAdapter<T> extends ArrayAdapter<T> {

    /**
     * Copied in the constructor, so later changes to the caller's list do not change the
     * suggestions; the adapter's own list starts empty and only ever holds the current matches.
     */
    private final List<T> all;
    private final T firstItem;
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint becomes an empty key, which every item contains, so the whole list
            // matches.
            String key = constraint == null ? "" : constraint.toString().toLowerCase();
            List<T> matched = new ArrayList<T>();
            for (T item : all) {
                // An item that appears twice in the list is shown once.
                if (item.toString().toLowerCase().contains(key) && !matched.contains(item)) {
                    if (item.equals(firstItem)) {
                        // Inserting at index 0 keeps firstItem on top wherever it sits in the
                        // list; e.g. list [b, a, c], firstItem c and an empty key give [c, b, a].
                        matched.add(0, item);
                    } else {
                        matched.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = matched;
            results.count = matched.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Notification is off during clear and addAll so they do not each redraw the list; the
            // notifyDataSetChanged below redraws it once.
            setNotifyOnChange(false);
            clear();
            addAll((List<T>) results.values);
            notifyDataSetChanged();
        }
    };

    public ActvSearchAdapter(Context context, int resource, List<T> objects, T firstItem) {
        super(context, resource, new ArrayList<T>());
        this.all = new ArrayList<T>(objects);
        this.firstItem = firstItem;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
