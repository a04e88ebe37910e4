/*
 * Backs a contact address list in which at most one row appears checked. Each row shows the bean's
 * name and a check box whose image is swapped by hand to match the bean's checked flag. Checking a
 * row reports its position through ICheckedCallBack.isChecked, clears every bean, marks that one
 * and refreshes the list. Unchecking reports through isUnChecked. The adapter edits the beans of
 * the list it was given, so the caller sees the changes.
 */
package com.quataren.exp.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.bean.ContactAddressBean;
import com.quataren.exp.interfaces.ICheckedCallBack;

import java.util.List;

class ConstactsAdressAdapter extends BaseAdapter {

    /**
     * Same list object the caller passed in; getCount, getItem and the check handler all read it
     * directly.
     */
    private List<ContactAddressBean> childlist;  //列表数据
    private Context context;  //上下文
    private boolean isClearSerch=false;
    private int selectCount=-1;
    private ICheckedCallBack iCheckedCallBack;
    public ConstactsAdressAdapter(List<ContactAddressBean> childlist, Context context, ICheckedCallBack iCheckedCallBack) {
        this.childlist = childlist;
        this.context = context;
        this.iCheckedCallBack = iCheckedCallBack;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public void setClearSearch(boolean clearSerch) {
        isClearSerch = clearSerch;
    }

    private CompoundButton.OnCheckedChangeListener mChekedChange;
    private static class ChildViewHolder {
        TextView tvTitle; //标题
        CheckBox ck;  //复选框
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
        // The row position serves as the item ID.
        return i;
    }
    public void setChecked(CompoundButton.OnCheckedChangeListener chekedChange){
        this.mChekedChange=chekedChange;
    }
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ChildViewHolder childViewHolder;
        if (convertView ==null) {
            convertView=LayoutInflater.from(context).inflate(R.layout.constactchild_item,viewGroup,false);
            childViewHolder=new ChildViewHolder();
            childViewHolder.tvTitle=(TextView)convertView.findViewById(R.id.constactChild_title);
            childViewHolder.ck=(CheckBox)convertView.findViewById(R.id.constactChild_ck);
            childViewHolder.ck.setButtonDrawable(context.getResources().getDrawable(R.mipmap.tool_select_false));
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder=(ChildViewHolder)convertView.getTag();
        }
        // The image is chosen on every bind because a recycled row still shows the previous row's
        // image.
        if(childlist.get(i).isChecked()==true){
            childViewHolder.ck.setButtonDrawable(context.getResources().getDrawable(R.mipmap.tool_select_true));
        } else {
            childViewHolder.ck.setButtonDrawable(context.getResources().getDrawable(R.mipmap.tool_select_false));
        }


        childViewHolder.ck.setTag(i);
        // The old listener is detached before setChecked so rebinding a recycled row doesn't fire
        // a handler tied to an earlier position.
        childViewHolder.ck.setOnCheckedChangeListener(null);
        childViewHolder.ck.setChecked(childlist.get(i).isChecked());
        childViewHolder.ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Example: with row 2 checked, checking row 4 calls isChecked(4), sets every bean
                // to false, then sets row 4 to true; notifyDataSetChanged rebinds row 2 with the
                // unchecked image.
                if (b == true) {
                    iCheckedCallBack.isChecked(i);
                    for(int j=0;j<childlist.size();j++){
                        childlist.get(j).setChecked(false);
                    }
                    childlist.get(i).setChecked(true);
                }else {
                    iCheckedCallBack.isUnChecked(i);
                    for(int j=0;j<childlist.size();j++){
                        childlist.get(i).setChecked(false);
                    }
                }
                notifyDataSetChanged();
            }
        });
        childViewHolder.tvTitle.setText(childlist.get(i).getName());
        return convertView;
    }
}
