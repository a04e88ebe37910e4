/*
 * Gives BambooBaseAdapter the item_introduce layout and a binding that writes each bean's getDn
 * value into the row's name text.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.base.BambooBaseAdapter;
import com.quataren.exp.bean.IntroduceListBean;

import java.util.List;

/**
 * The document rows of a lesson's introduction: the document name (dn).
 */
public class IntroduceAdapter extends BambooBaseAdapter<IntroduceListBean> {

    public IntroduceAdapter(Context context, List<IntroduceListBean> beans) {
        super(context);
        // The caller's list is held by reference in mListData, so the rows show whatever that list
        // holds when the view refreshes.
        mListData = beans;
    }

    @Override
    public int getItemResource() {
        return R.layout.item_introduce;
    }

    @Override
    public View getItemView(int i, View view) {
        ((TextView) view.findViewById(R.id.introduce_item_name)).setText(mListData.get(i).getDn());
        // Only the name view is filled; the rest of the layout stays as inflated.
        return view;
    }
}
