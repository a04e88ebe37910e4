/*
 * Lists experts as rows with a title and a checkbox, and checking one row clears the checked flags
 * of all the others. Every bind resets the checkbox from the expert's flag and attaches a fresh
 * listener tied to that row's index. A tap reports the index to ICheckedCallBack, updates the
 * flags, and redraws the list. Rows report themselves as disabled, so the list does not treat taps
 * on them as item clicks.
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
import com.quataren.exp.bean.ExpertBean;
import com.quataren.exp.interfaces.ICheckedCallBack;

import java.util.HashMap;
import java.util.List;

public class ConstactsExpertAdapter extends BaseAdapter {
    private List<ExpertBean> childlist;
    private Context context;
    private ICheckedCallBack iCheckedCallBack;
    private CompoundButton.OnCheckedChangeListener mChekedChange;

    HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    private boolean isClearSerch = false;
    private int selectCount = -1;
    private List<Integer> listId;

    public ConstactsExpertAdapter(List<ExpertBean> listExpert, Context context, ICheckedCallBack iCheckedCallBack) {
        this.childlist = listExpert;
        this.context = context;
        this.iCheckedCallBack = iCheckedCallBack;
    }

    public void setSelectCount(int i) {

        this.selectCount = i;
    }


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
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ChildViewHolder childViewHolder;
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


        if (childlist.get(i).isChecked()) {
            childViewHolder.ck.setButtonDrawable(context.getResources().getDrawable(R.mipmap.tool_select_true));
        } else {
            childViewHolder.ck.setButtonDrawable(context.getResources().getDrawable(R.mipmap.tool_select_false));
        }
        childViewHolder.ck.setTag(i);
        // The old listener holds the index of the row this view showed last. It is removed first
        // so that setChecked on a recycled checkbox does not run it.
        childViewHolder.ck.setOnCheckedChangeListener(null);
        childViewHolder.ck.setChecked(childlist.get(i).isChecked());

        childViewHolder.ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The callback runs before the flags change, so while it runs the beans still show
                // the earlier selection. For example, with rows A, B and C and B checked, checking
                // C calls isChecked(2), clears all three flags, sets C, and the redraw shows only
                // C checked.
                if (isChecked) {
                    iCheckedCallBack.isChecked(i);
                    for (int j = 0; j < childlist.size(); j++) {
                        childlist.get(j).setChecked(false);
                    }
                    childlist.get(i).setChecked(true);

                } else {
                    // Unchecking reports the index to the callback, then sets this row's flag to
                    // false.
                    iCheckedCallBack.isUnChecked(i);
                    for (int j = 0; j < childlist.size(); j++) {
                        childlist.get(i).setChecked(false);
                    }
                }
                // Redrawing is needed so that the other rows' icons and checkboxes reflect the
                // cleared flags.
                notifyDataSetChanged();
            }
        });

        childViewHolder.tvTitle.setText(childlist.get(i).getSn());

        return convertView;
    }

    private static class ChildViewHolder {
        CheckBox ck;
        TextView tvTitle;
    }
}
