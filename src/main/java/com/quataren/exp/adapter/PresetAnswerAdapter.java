/*
 * Shows a JSONArray of preset replies directly, without copying it into beans. getCount and
 * getItem read the array, and getView pulls the "t" and "c" strings of the object at that
 * position.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Preset replies as the server lists them ({ai, t, c}): each row shows the title and the content;
 * getItem gives the row's JSONObject.
 */
public class PresetAnswerAdapter extends BaseAdapter {
	private JSONArray array;
	private LayoutInflater inflater;

	public PresetAnswerAdapter(Context context, JSONArray array) {
		this.array = array;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null instead of throwing when the entry at this index is not an
		// object, so a caller of getItem may receive null.
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false applies the row's layout parameters without
			// attaching the row; the adapter view attaches it itself.
			convertView = inflater.inflate(R.layout.item_preset_answer, parent, false);
		}
		// optString gives an empty string for a missing key, so a reply without "t" or "c" shows a
		// blank line rather than failing.
		JSONObject json = array.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.item_preset_answer_title_tv)).setText(json.optString("t"));
		((TextView) convertView.findViewById(R.id.item_preset_answer_content_tv)).setText(json.optString("c"));
		return convertView;
	}
}
