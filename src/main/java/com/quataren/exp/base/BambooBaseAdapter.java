/*
 * Base list adapter that keeps its items in a List and leaves the row layout and binding to
 * subclasses. getView inflates getItemResource only when no recycled view is given, then hands the
 * view to getItemView. Each change method except clear calls notifyDataSetChanged.
 */
package com.quataren.exp.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BambooBaseAdapter<T> extends BaseAdapter
{

	protected Context mContext;
	protected List<T> mListData; 

	public BambooBaseAdapter(Context context) 
	{
		mContext = context;
		mListData = new ArrayList<T>();
	}
	
	public void setData(List<T> mListData) 
	{
		// The caller's list is kept rather than copied, so later edits the caller makes to it show
		// up after the next notify.
		this.mListData = mListData;
		notifyDataSetChanged();
	}
	
	public void addAll(List<T> lists)
	{
		mListData.addAll(lists);
		notifyDataSetChanged();
	}
	
	public void remove(int position)
	{
		mListData.remove(position);
		notifyDataSetChanged();
	}
	
	public void remove(T obj)
	{
		mListData.remove(obj);
		notifyDataSetChanged();
	}
	
	public void removeAll()
	{
		mListData.clear();
		notifyDataSetChanged();
	}
	
	public void clear()
	{
		mListData.clear();
	}
	
	public abstract int getItemResource();
	
	public abstract View getItemView(int position, View convertView);
	
	@Override
	public int getCount()
	{
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public T getItem(int position) 
	{
		// An index at or past the end returns null instead of throwing.
		return position >= mListData.size() ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		return getItemView(position, convertView == null ? LayoutInflater.from(mContext).inflate(getItemResource(), null) : convertView);
	}

}
