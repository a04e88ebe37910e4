/*
 * Shows a list of TeamListBean entries, one row each with a name, an icon and two checkboxes. Taps
 * on the icon background and check changes on the delete box go to listeners set from outside.
 * Each of those views carries its row position as its tag, so one shared listener can tell which
 * entry was touched. Entries of type "0" show as an add button with both checkboxes hidden; the
 * others show the delete box and load a round icon from the configured URL.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.bean.TeamListBean;
import com.quataren.exp.utils.GlideUtils;

import java.util.List;

public class NewVideoMeetingAdapter extends BaseAdapter{
	private CompoundButton.OnCheckedChangeListener mOnCheckedChange;
	private List<TeamListBean> list;
	private Context context;
	/**
	 * The list is kept by reference, so the caller's later edits show after notifyDataSetChanged.
	 */
	public NewVideoMeetingAdapter(List<TeamListBean> list, Context context){
		this.list = list;
		this.context = context;
	}

	/**
	 * getView reads this field and mOnCheckedChange when it binds a row, so they must be set
	 * before rows are built to reach every row.
	 */
	public View.OnClickListener mOnClick;

	public void setmOnCLick(View.OnClickListener click){
		this.mOnClick = click;
	}
	public void setNewVideoMeetingAdapter(CompoundButton.OnCheckedChangeListener click){
		this.mOnCheckedChange = click;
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
		ViewHolder mHolder = null;
        if(convertView!=null&&convertView.getTag()==null){
            mHolder = (ViewHolder) convertView.getTag();
        }else {
        	// A fresh holder looks up the five child views once and is stored as the row's tag.
        	mHolder  = new ViewHolder();
        	convertView = View.inflate(context, R.layout.new_videometting_item, null);
        	
        	mHolder.tvName = (TextView) convertView.findViewById(R.id.item_videoMetting_add_name);
        	mHolder.ckAdd = (CheckBox) convertView.findViewById(R.id.item_videoMetting_add_chekbox);
        	mHolder.imIcon = (ImageView) convertView.findViewById(R.id.item_videoMetting_add_icon); 
        	mHolder.iconBg = (RelativeLayout) convertView.findViewById(R.id.item_videoMetting_add_iconbg);
        	mHolder.ckdelete = (CheckBox) convertView.findViewById(R.id.item_videoMetting_add_chekbox_delete);
        	convertView.setTag(mHolder);
        }
		String type = list.get(position).getType();
		// Type "0" is the add entry: it gets the fixed add drawable and no checkboxes.
		if ("0".equals(type)){
			mHolder.imIcon.setImageResource(R.drawable.bg_my_tools_btn_add);
			mHolder.ckdelete.setVisibility(View.GONE);
			mHolder.ckAdd.setVisibility(View.GONE);
		} else {
			mHolder.ckdelete.setVisibility(View.VISIBLE);
			// When the icon is null or empty no load starts, so the ImageView keeps whatever it
			// showed before.
			if(list.get(position).getIcon()!=null && !"".equals(list.get(position).getIcon())){
				GlideUtils.loadCricleImage(context, Config.getDefaultUrl(list.get(position).getIcon()),mHolder.imIcon);
			}
		}

		// Tagging with the position lets the shared click listener find which row was tapped.
		mHolder.iconBg.setTag(position);
		mHolder.iconBg.setOnClickListener(mOnClick);

		// The tag is set before the listener so it is already in place when the listener fires.
		mHolder.ckdelete.setTag(position);
		mHolder.ckdelete.setOnCheckedChangeListener(mOnCheckedChange);
		mHolder.tvName.setText(list.get(position).getName());
		return convertView;
	}
	class ViewHolder{
		 private TextView tvName;
		 private CheckBox ckAdd;
		 private CheckBox ckdelete;
		 private ImageView imIcon;
		 private RelativeLayout iconBg;
	}
}
