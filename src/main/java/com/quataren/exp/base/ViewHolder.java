/*
 * Caches an item view's children in a SparseArray held as its tag, so findViewById runs once per
 * id per view.
 */
package com.quataren.exp.base;

import android.util.SparseArray;
import android.view.View;

//ListView的Holder

public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The tag must be unset or already hold this SparseArray; any other tag object makes this
        // cast throw.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();//类似key-values类型；
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        } else {
            viewHolder = (SparseArray<View>) view.getTag();
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
