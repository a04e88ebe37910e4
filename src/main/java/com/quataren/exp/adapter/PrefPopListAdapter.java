/*
 * Builds a list of text rows, each with an image whose visibility marks a selected option. A row's
 * text comes from strings by position, and maps holds a Boolean per position that shows or hides
 * the image. Every getView call inflates a fresh row with no recycling, which is why the
 * ViewHolder lint warning is suppressed.
 */
package com.quataren.exp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.exp.R;

import java.util.Iterator;
import java.util.Map;

@SuppressLint("ViewHolder")
public class PrefPopListAdapter extends BaseAdapter {

	private Context context;
	private Map<Integer, Boolean> maps;
	private String[] strings;
	private int type;

	public PrefPopListAdapter(Context context, Map<Integer, Boolean> maps,
			String[] strings) {
		this.context = context;
		this.maps = maps;
		this.strings = strings;
	}

	public PrefPopListAdapter(Context context, Map<Integer, Boolean> maps,
			String[] strings, int type) {
		this.context = context;
		this.maps = maps;
		this.strings = strings;
		this.type = type;
	}

	@Override
	public int getCount() {
		
		// With type 1 only the first three strings are shown; the three-argument constructor
		// leaves type at 0, so every string is shown.
		return type==1? 3:strings.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh= new ViewHolder();
		View view = View.inflate(context,
				R.layout.layout_prefecture_pop_listitem, null);
		vh.textView=(TextView)view.findViewById(R.id.tv_pref_pop_lititme);
		vh.imageView=(ImageView)view.findViewById(R.id.iv_pref_pop_listitem);
		vh.textView.setText(strings[position]);
		// Row 0 starts visible, but a map entry for position 0 still overrides this below.
		if (position == 0){
			vh.imageView.setVisibility(View.VISIBLE);
		}
		if (maps!= null) {
			Iterator<Integer> iterator = maps.keySet().iterator();
			while (iterator.hasNext()) {
				Integer integer = iterator.next();
				if (integer.intValue() == position) {
					if (maps.get(integer) == true) {
						vh.imageView.setVisibility(View.VISIBLE);
					} else {
						vh.imageView.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		return view;
	}
	class ViewHolder{
		TextView textView;
		ImageView imageView;
	}
}
