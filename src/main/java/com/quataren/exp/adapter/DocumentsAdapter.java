/*
 * Shows a user's documents as rows of name, creation time and size. Items come either from a ready
 * list or from a JSONArray that the constructor parses once into DocumentData objects. The public
 * list can be changed directly or through remove. Neither path redraws the view, so the caller
 * must call notifyDataSetChanged afterwards. Each row takes its size text from the raw bdid string
 * when there is one, and otherwise from the object name.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.common.utils.ParserCustomFileName;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.data.DocumentData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentsAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<DocumentData> list;

    public DocumentsAdapter(Context context, JSONArray arr) {
        this.context = context;
        list = new ArrayList<>();
        loadDocuments(arr);
    }

    public DocumentsAdapter(Context context, ArrayList<DocumentData> list) {
        this.context = context;
        this.list = list;
    }

    // 加载函数
    private void loadDocuments(JSONArray arr) {
        // A null array leaves the list empty instead of failing.
        if (arr == null) {
            return;
        }
        // One try covers the whole loop. A missing di or ts key throws, which stops the load at
        // that entry but keeps the items already added.
        try {
            for (int i = 0; i < arr.length(); i++) {
                DocumentData item = new DocumentData();
                JSONObject json = arr.getJSONObject(i);
                item.setDoc_id(json.getInt("di"));
                item.setDoc_name(json.optString("dn", ""));
                item.setObj_name(json.optString("on", ""));
                item.setDescription(json.optString("d", ""));
                item.setCreated_time(json.getLong("ts"));
                // optString returns an empty string when bdid is absent. The untrimmed value is
                // kept as the size source, and only the part before the first underscore becomes
                // the bdid. For example, "ab_12" keeps size "ab_12" and bdid "ab".
                String bdid = json.optString("bdid");
                item.setSize(bdid);
                if (bdid != null && !"".equals(bdid) && bdid.contains("_")) {
                    bdid = bdid.substring(0, bdid.indexOf("_"));
                }
                item.setBdid(bdid);
                item.setBdt(json.optString("bdt"));
                list.add(item);
            }
            Log.i("Tag", "yq--->" + arr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(int position) {
        list.remove(position);
    }

    // 重写几个函数
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the position is out of range.
        Object item = null;
        try {
            item = list.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any binding error is only logged, so a partly filled row is returned and the list keeps
        // running.
        try {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.mydocument_item, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.docName);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.doc_Time);
                holder.tvSize = (TextView) convertView
                        .findViewById(R.id.doc_Intro);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DocumentData item = list.get(position);
            holder.tvName.setText(item.getDoc_name());
            holder.tvTime.setText(Util.displayTime(item.getCreated_time()));
            // 布多数据 大小 拼装
            String bdid = item.getBdid();
            // When bdid is non-empty, the stored full bdid string feeds ParserCustomFileName;
            // otherwise the object name does. Either way the row shows the parser's size with its
            // unit.
            if (bdid != null && !"".equals(bdid)) {
                ParserCustomFileName x = new ParserCustomFileName(
                        item.getSize());
                holder.tvSize.setText(x.getFileSizeWithUnit());
            } else {
                ParserCustomFileName x = new ParserCustomFileName(
                        item.getObj_name());
                holder.tvSize.setText(x.getFileSizeWithUnit());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView tvName;
        public TextView tvTime;
        public TextView tvSize;
    }
}
