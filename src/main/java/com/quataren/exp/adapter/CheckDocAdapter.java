/*
 * Shows documents as rows with a name and a creation time. getView inflates a row only when none
 * is recycled, and keeps a ViewHolder in the view tag so a reused row skips the findViewById
 * lookups.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.data.DocData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CheckDocAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DocData> docDataArrayList;
    /**
     * One formatter is shared by all rows; getCreated_time is passed to Date as milliseconds since
     * the epoch.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CheckDocAdapter(Context context, ArrayList<DocData> docDatas) {
        this.docDataArrayList = docDatas;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return docDataArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return docDataArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocData docData = docDataArrayList.get(position);
        ViewHolder viewHolder;
        // Only a fresh inflation looks up the child views; a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            // Inflated with a null parent, so the root layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.mydocument_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_Name = (TextView) convertView.findViewById(R.id.docName);
            viewHolder.tv_Time = (TextView) convertView.findViewById(R.id.doc_Time);
            viewHolder.tv_Intro = (TextView) convertView.findViewById(R.id.doc_Intro);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_Name.setText(docData.getName());
        // The time text is rewritten on every call, so a recycled row never keeps another
        // document's time.
        viewHolder.tv_Time.setText(sdf.format(new Date(docData.getCreated_time())));
        return convertView;
    }
    
    class ViewHolder {
        TextView tv_Name;
        TextView tv_Time;
        TextView tv_Intro;
    }
}
