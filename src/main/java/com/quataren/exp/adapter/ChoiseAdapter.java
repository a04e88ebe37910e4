/*
 * Shows a list of strings, each with a checkbox, and keeps each row's checked state in a
 * SparseArray keyed by position. The constructor fills that array before any row is drawn: every
 * position starts unchecked, and then the codes in the optional preselection list are marked. Each
 * bind copies the stored state into the row's checkbox. A click toggles the stored value, applies
 * the rule for the current type, and redraws the list from the array.
 */
package com.quataren.exp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quataren.exp.R;

import java.util.ArrayList;
import java.util.List;

public class ChoiseAdapter extends BaseAdapter {
    public List<String> list = new ArrayList<String>();
    /**
     * Holds the checked state for each row position. getView unboxes the value for its position,
     * so every position needs an entry, and initDate supplies one for each.
     */
    @SuppressLint("UseSparseArrays")
    public SparseArray<Boolean> isSelected;
    private LayoutInflater inflater = null;
    Context context;
    /**筛选条件分类*/
    int type;

    public ChoiseAdapter(List<String> list, Context context, int type) {
        this(list,context,type,null);
    }

    public static class ViewHolder {
        TextView tv;
        CheckBox cb;
    }

    public ChoiseAdapter(List<String> list, Context context, int type,ArrayList<Integer> regionList) {
        isSelected = new SparseArray<>();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.type = type;
        initDate(regionList);
    }

    /**
     * Every position is set to false first, so rows not named in regionList still have a value.
     * For types -1, 1 and 100 the codes are one-based and 99 means the last row: with five rows
     * and codes [2, 99], positions 1 and 4 are checked. For any other type, a code is used as the
     * position itself. An exception stops the marking at that entry and is only printed.
     */
    private void initDate(ArrayList<Integer> regionList) {
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, false);
        }

        try{
            if(regionList!=null&&!regionList.isEmpty()){
                for (int i = 0; i < regionList.size(); i++) {
                    int k = regionList.get(i);
                    if(type==-1||type==1||type==100){
                        if(k==99){//其他
                            isSelected.put(list.size()-1,true);
                        }else {
                            isSelected.put(k-1,true);
                        }
                    }else {
                        isSelected.put(k,true);
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.lv_choise_item,
                    null);
            holder.tv = (TextView) convertView
                    .findViewById(R.id.item_tv);
            holder.cb = (CheckBox) convertView
                    .findViewById(R.id.item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv.setText(list.get(position));
        holder.cb.setChecked(isSelected.get(position));
        // The position travels in the tag so the listener reads the row this checkbox is bound to
        // now, not the one it was first created for.
        holder.cb.setTag(position);
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                if (isSelected.get(position)) {
                    isSelected.put(position, false);

                } else {
                    isSelected.put(position, true);

                }
                // For type 0, row 0 excludes the others. Checking any other row unchecks row 0,
                // and when row 0 ends up checked, every later position is unchecked.
                if (type == 0) {
                    if (isSelected.get(position) && position != 0) {
                        if (isSelected.get(0)) {
                            isSelected.put(0, false);
                        }
                    } else {
                        if (isSelected.get(0)) {
                            for (int i = 1; i < isSelected.size(); i++) {
                                isSelected.put(i, false);
                            }

                        }
                    }

                } else if (type == 1) {

                }

                // The whole list is redrawn because the type 0 rule can change rows other than the
                // clicked one.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
