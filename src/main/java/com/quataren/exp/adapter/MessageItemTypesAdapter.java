/*
 * Generic list adapter that keeps raw data items alongside MessageItem wrappers, which the
 * subclass makes in convertDataToMessageItem. Each wrapper supplies the view type, item and view
 * for its position. setDatas replaces both lists, appendDatas adds to both, and resetDatas
 * rebuilds only the wrappers. remove(T) relies on a data item and its wrapper sharing an index.
 */
package com.quataren.exp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quataren.exp.holder.GstoneMessageType;
import com.quataren.exp.interfaces.MessageItem;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageItemTypesAdapter<T> extends BaseAdapter {
	private List<T> arrayList = new ArrayList<T>();
	final List<MessageItem> mMessageItem = new ArrayList<MessageItem>();

	public List<T> getArrayList() {
		return arrayList;
	}

	public List<MessageItem> getMessageItem() {
		return mMessageItem;
	}

	protected MessageItemTypesAdapter() {
	}

	public void setDatas(List<T> datas) {
		mMessageItem.clear();
		arrayList.clear();
		if (arrayList != null && datas != null) {
			arrayList.addAll(datas);
		}
		for (int i = 0; i < datas.size(); i++) {
			mMessageItem.add(convertDataToMessageItem(datas.get(i), i));
		}
		// notifyDataSetInvalidated rather than notifyDataSetChanged, so the list view drops its
		// view of the old data entirely.
		notifyDataSetInvalidated();
	}

	public void appendDatas(List<T> datas) {

		if (arrayList != null && datas != null) {
			arrayList.addAll(datas);
		}
		for (int i = 0; i < datas.size(); i++) {
			mMessageItem.add(convertDataToMessageItem(datas.get(i), i));
		}
		notifyDataSetChanged();
	}

	public void appendData(MessageItem messageItem, int position) {

		// Inserts into the wrapper list only, and makes no notify call.
		mMessageItem.add(position, messageItem);
	}

	public void resetDatas(List<T> datas) {
		mMessageItem.clear();
		// The raw data list is left unchanged; only the wrappers are rebuilt from datas.
		for (int i = 0; i < datas.size(); i++) {
			mMessageItem.add(convertDataToMessageItem(datas.get(i), i));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// One view type per GstoneMessageType constant; every wrapper's getViewType must lie in 0
		// to this count minus one, as ListView requires.
		return GstoneMessageType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return mMessageItem.get(position).getViewType();
	}

	@Override
	public int getCount() {
		return mMessageItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageItem.get(position).getItem();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The wrapper builds or refreshes the row; ListView hands back only views of the same
		// type, because getItemViewType reports each wrapper's type.
		return mMessageItem.get(position).getView(convertView, position);
	}

	protected abstract MessageItem convertDataToMessageItem(T data, int position);

	public void clear() {
		if (mMessageItem != null)
			mMessageItem.clear();
		if (arrayList != null)
			arrayList.clear();
	}

	public void remove(T t) {
		// The data list is searched for t, and the entry at the same index is removed from each
		// list.
		int index = arrayList.indexOf(t);
		if (index >= 0) {
			arrayList.remove(index);
			if (index < mMessageItem.size())
				mMessageItem.remove(index);
		}
		notifyDataSetChanged();
	}

	public void remove(int index) {
		// Removes the wrapper only; the raw data list keeps its entry.
		mMessageItem.remove(index);
		notifyDataSetChanged();
	}
}
