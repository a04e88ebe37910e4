/*
 * Binds a caller-owned list of StudioBean entries to rows that each show a title and a check box
 * whose icon follows the bean's checked flag. One shared OnCheckedChangeListener serves every row.
 * Each check box carries its position as a tag so that listener can find the matching bean. The
 * clear-search flag is set from outside and read on each bind.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quataren.exp.R;

import java.util.List;

public class ContactsStudioAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes the caller makes to this list show once the adapter is
     * notified.
     */
    private List<StudioBean> childlist;
    private Context context;
    private boolean isClearSerch = false;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;


    public ContactsStudioAdapter(List<StudioBean> childlist, Context context) {
        super();
        this.childlist = childlist;
        this.context = context;
    }

    public void setClearSearch(boolean isClearSerch) {
        this.isClearSerch = isClearSerch;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public int getCount() {
        return childlist.size();
    }

    @Override
    public Object getItem(int position) {
        return childlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.constactchild_item, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.constactChild_title);
            childViewHolder.ck = (CheckBox) convertView.findViewById(R.id.constactChild_ck);
            // A new row starts with the unselected icon, and binding below replaces it with the
            // bean's state.
            childViewHolder.ck.setButtonDrawable(context.getResources().getDrawable(R.mipmap.tool_select_false));
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // The listener is detached before setChecked so that restoring a recycled row does not
        // report a change to the shared listener. It is reattached once the row matches its bean.
        childViewHolder.ck.setOnCheckedChangeListener(null);
        // The position tag lets the shared listener map a toggled box back to its entry in
        // childlist.
        childViewHolder.ck.setTag(position);
        if (isClearSerch) {
            childViewHolder.ck.setChecked(false);
        }
        childViewHolder.ck.setChecked(childlist.get(position).getCheked());
        // The selected drawable is set for checked rows and the unselected one for the rest, so a
        // recycled row always shows its bean's state.
        if (childlist.get(position).getCheked()) {
            childViewHolder.ck.setButtonDrawable(context.getResources().getDrawable(R.mipmap.tool_select_true));
        } else {
            childViewHolder.ck.setButtonDrawable(context.getResources().getDrawable(R.mipmap.tool_select_false));
        }
        childViewHolder.ck.setOnCheckedChangeListener(onCheckedChangeListener);
        childViewHolder.tvTitle.setText(childlist.get(position).getCn());
        return convertView;
    }

    private static class ChildViewHolder {
        TextView tvTitle;
        CheckBox ck;
    }
}
