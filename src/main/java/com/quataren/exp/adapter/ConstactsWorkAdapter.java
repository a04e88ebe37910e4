/*
 * Lists studios as rows with a title and a checkbox that mirrors each studio's checked value.
 * Checkbox events go to one listener supplied from outside through setChecked. Each checkbox
 * carries its row index in the tag, so that listener can find the studio. When the clear-search
 * flag is set, each bind also resets the title colour.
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
import com.quataren.exp.bean.AllStudioBean;

import java.util.List;

public class ConstactsWorkAdapter extends BaseAdapter {
    private List<AllStudioBean> childlist;
    private Context context;
    private CompoundButton.OnCheckedChangeListener mChekedChange;
    private boolean isClearSerch = false;

    public ConstactsWorkAdapter(List<AllStudioBean> listExpert, Context context) {
        this.childlist = listExpert;
        this.context = context;
    }

    /**
     * The flag stays in effect for every later bind until it is set again, and setting it does not
     * redraw the list by itself.
     */
    public void setClearSearch(boolean clearSerch) {
        this.isClearSerch = clearSerch;
    }


    public void setChecked(CompoundButton.OnCheckedChangeListener mChekedChange) {
        this.mChekedChange = mChekedChange;

    }

    @Override
    public int getCount() {
        return childlist.size();
    }

    @Override
    public Object getItem(int i) {
        return childlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.constactchild_item, viewGroup, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.constactChild_title);
            childViewHolder.ck = (CheckBox) convertView.findViewById(R.id.constactChild_ck);
            childViewHolder.ck.setButtonDrawable(context.getResources().getDrawable(R.mipmap.tool_select_false));
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        childViewHolder.ck.setOnCheckedChangeListener(null);
        childViewHolder.ck.setTag(i);
        // With the clear-search flag, the checkbox is unchecked and the title is set to black1.
        // The next step then applies the studio's own value, so only the colour reset lasts. A
        // colour set this way stays on the recycled view after the flag is cleared.
        if (isClearSerch) {
            childViewHolder.ck.setChecked(false);
            childViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.black1));
        }
        // No listener is attached here, so this setChecked does not report to it.
        childViewHolder.ck.setChecked(childlist.get(i).getCheked());

        // The icon follows the bean value for every bind.
        if (childlist.get(i).getCheked()) {
            childViewHolder.ck.setButtonDrawable(context.getResources().getDrawable(R.mipmap.tool_select_true));
        } else {
            childViewHolder.ck.setButtonDrawable(context.getResources().getDrawable(R.mipmap.tool_select_false));
        }
        // The listener goes on only after the state and icon are set, so it hears user taps and
        // not this bind.
        childViewHolder.ck.setOnCheckedChangeListener(mChekedChange);

        childViewHolder.tvTitle.setText(childlist.get(i).getDn());

        return convertView;
    }

    private static class ChildViewHolder {
        CheckBox ck;
        TextView tvTitle;
    }
}
