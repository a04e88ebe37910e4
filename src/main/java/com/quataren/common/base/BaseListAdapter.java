/*
 * Keeps the items in its own list and leaves rows to subclasses: getView calls createConvertView
 * only when no row can be reused, and calls freshConvertView every time to bind the data for that
 * position. Every change made through appendData, remove or clear ends with a change notice.
 */
package com.quataren.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of T: a row is built by createConvertView when there is none to reuse,
 * then bound by freshConvertView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * getList hands out this same list, so edits made on it directly only show after
     * notifyDataSetChanged.
     */
    private final List<T> mList = new ArrayList<T>();

    /** Subclasses keep the context themselves where they need it. */
    public BaseListAdapter(Context context) {
    }

    /**
     * Builds an empty row; it need not fill in data, because freshConvertView runs on it right
     * after.
     */
    protected abstract View createConvertView(int position, ViewGroup parent);

    protected abstract void freshConvertView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createConvertView(position, parent);
        }
        // Runs on new and recycled rows alike, so it must set every view that varies by position.
        freshConvertView(position, convertView, parent);
        return convertView;
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null list adds nothing but still sends the change notice.
     */
    public void appendData(List<T> data) {
        if (data != null) {
            mList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first equal item; if none is equal the list is unchanged, but the notice is
     * still sent.
     */
    public void remove(T item) {
        mList.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }
}
