package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.bean.IntroduceListBean;

import java.util.List;

/**
 * The document rows of a lesson's introduction: the document name (dn).
 */
public class IntroduceAdapter extends BaseAdapter {
    private Context context;
    private List<IntroduceListBean> listBeans;

    public IntroduceAdapter(Context context, List<IntroduceListBean> beans) {
        this.context = context;
        this.listBeans = beans;
    }

    @Override
    public int getCount() {
        return listBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return listBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.item_introduce, null);
        }
        ((TextView) view.findViewById(R.id.introduce_item_name)).setText(listBeans.get(i).getDn());
        return view;
    }
}
