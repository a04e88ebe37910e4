/*
 * Fills a list with OrganizationBean items, one text row per item showing the bean's cn field.
 * getItemResource names the row layout for BambooBaseAdapter. getItemView gets the row view for a
 * position and only sets its text.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.base.BambooBaseAdapter;
import com.quataren.exp.base.ViewHolder;
import com.quataren.exp.bean.OrganizationBean;

/**
 * 组织架构选择adapter
 */
public class OrganzationAdapter extends BambooBaseAdapter<OrganizationBean> {

	public OrganzationAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_organzation;
	}

	@Override
	public View getItemView(int position, View convertView) {
		TextView mName = ViewHolder.get(convertView, R.id.organzation_name);
		OrganizationBean mBean = getItem(position);
		// cn is written as is, so a null value leaves the row text empty.
		mName.setText(mBean.cn);
		return convertView;
	}

}
