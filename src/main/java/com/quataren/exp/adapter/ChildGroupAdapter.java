/*
 * Lists child groups by name. Tapping a row opens ChildGroupMembersActivity for that group through
 * startActivityForResult, so the hosting Activity gets the result back under
 * SHOW_CHILD_GROUP_MEMBER_REQUEST. HasGroup lets callers check whether a name is already in the
 * list.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.common.base.BaseListAdapter;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.quataren.exp.activity.ChildGroupMembersActivity;
import com.quataren.exp.data.ChildGroupBean;

public class ChildGroupAdapter extends BaseListAdapter<ChildGroupBean> {

	/**
	 * Request code passed to startActivityForResult; the result returns to the hosting Activity
	 * with this value.
	 */
	public static int SHOW_CHILD_GROUP_MEMBER_REQUEST = 107;
	protected String TAG = "ChildGroupAdapter";
	private Activity ctx;
	
	public ChildGroupAdapter(Context context) {
		super(context);
		// The context must be an Activity, because startActivityForResult is called on it.
		ctx = (Activity) context;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		
		View convertView = View.inflate(ctx, R.layout.item_child_group_list, null);
		
		holder.itemRl = (RelativeLayout) convertView.findViewById(R.id.item_child_group_rl);
		holder.nameTv = (TextView) convertView.findViewById(R.id.item_child_group_name_tv);
		
		convertView.setTag(holder);
		
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView,
			ViewGroup parent) {

		ViewHolder holder = (ViewHolder)convertView.getTag();
		final ChildGroupBean childGroupBean = getItem(position);
		holder.nameTv.setText(childGroupBean.getName());
		// The listener is set again on every refresh, so a recycled row opens the group it now
		// shows, captured through the final childGroupBean.
		holder.itemRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.i(TAG, "itemRl onClick");
				Intent intent = new Intent(ctx, ChildGroupMembersActivity.class);
				// The extras "groupId" and "group_name" carry the tapped group's id and name to
				// the members screen.
				intent.putExtra("groupId", childGroupBean.getId());
				intent.putExtra("group_name", childGroupBean.getName());
				ctx.startActivityForResult(intent, SHOW_CHILD_GROUP_MEMBER_REQUEST);
			}
		});
	}

	static class ViewHolder {
		RelativeLayout itemRl;
		TextView nameTv;
	}
	
	/**
	 * Scans every row comparing names with exact, case-sensitive equals; an empty list returns
	 * false.
	 */
	public boolean HasGroup(String groupName){
		
		for (int i=0;i<getCount();i++) {
			ChildGroupBean childGroupBean = getItem(i);
			if (childGroupBean.getName().equals(groupName)) {
				return true;
			}
		}
		return false ;
	}

}
