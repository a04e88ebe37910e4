/*
 * Shows chat group members as name-and-avatar cells, optionally followed by one extra cell drawn
 * as an add button. The static load builds MemberInfo objects from a JSON array and wraps them in
 * a new adapter. getCount decides whether the trailing cell exists. getView draws either that cell
 * or a member whose avatar AvatarLoader fetches asynchronously, and the avatar is applied only if
 * the cell still shows that member.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quataren.common.net.IBitmapCallback;
import com.quataren.common.storage.AvatarLoader;
import com.quataren.common.widget.RoundImageView;
import com.quataren.exp.R;
import com.quataren.gstonechat.data.MemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberAdapter extends ArrayAdapter<MemberInfo> {

	private Activity activity;
	private List<MemberInfo> objects;
	/**
	 * True hides the trailing add cell; see getCount.
	 */
	private boolean mIsGreen = false;
	/**
	 * One loader per adapter, shared by every row's avatar request.
	 */
	private AvatarLoader loader = new AvatarLoader();
	
	public MemberAdapter(Context context, int resource,
			List<MemberInfo> objects,boolean isGreen) {
		super(context, resource, objects);
		// The cast requires an Activity context, which getView later uses for runOnUiThread and
		// resources.
		activity = (Activity)context;
		this.objects = objects;
		this.mIsGreen = isGreen;
	}
	
	/** Members only, with no add cell. */
	public MemberAdapter(Context context, int resource, List<MemberInfo> objects) {
		this(context, resource, objects, true);
	}

	public static MemberAdapter load(Context context, int resource, JSONArray members,boolean isGreen){
		List<MemberInfo> objects = new ArrayList<MemberInfo>();
		if(members != null){
			try {
				// Each entry must have "i" and "t". A missing one throws, the catch ends the loop,
				// and only the members parsed before it are kept. "n" is optional and becomes an
				// empty string.
				for(int i=0;i < members.length();i++){
					JSONObject obj = members.getJSONObject(i);
					MemberInfo member = new MemberInfo();
					member.setMid(obj.getString("i"));
					member.setType(obj.getInt("t"));
					member.setName(obj.optString("n"));
					objects.add(member);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A null array yields an adapter over an empty list.
		return new MemberAdapter(context, resource, objects,isGreen);
	}
	
	public ArrayList<MemberInfo> getMembers(){
		// The cast holds only when the list passed in is an ArrayList, as load always supplies.
		return (ArrayList<MemberInfo>)objects;
	}
	
	// An extra trailing cell holds the add button unless in green mode
	@Override
	public int getCount() {
		// For example, 4 members give 5 cells, or 4 in green mode.
		return objects == null ? 1 : mIsGreen ? objects.size() : objects.size() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_chat_member, parent, false);
		}
		
		try{
			
			final TextView tvName = (TextView)convertView.findViewById(R.id.tv_chat_more_name);
			final RoundImageView ivAvatar = (RoundImageView)convertView.findViewById(R.id.civ_chat_more_avator);
			
			// position equal to the member count is the trailing add cell, which is reachable only
			// outside green mode; with 3 members, position 3 is the add button.
			if(position == objects.size()){
				tvName.setText("");
				// Clearing the tag makes any avatar callback still pending for this recycled view
				// fail its identity check.
				ivAvatar.setTag(null);
				ivAvatar.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_more_add));
			}
			else{
				
				final MemberInfo item = getItem(position);
				tvName.setText(item.getName());
				// The member object itself is the tag, so the callback can compare identity before
				// drawing.
				ivAvatar.setTag(item);
				// Cleared first so a recycled cell does not show the previous member's avatar
				// while the new one loads.
				ivAvatar.setImageDrawable(null);
		    	
				// Avatars are looked up by member id plus ".png". The callback can arrive off the
				// UI thread, hence runOnUiThread, and it is ignored if the row has since been
				// recycled for another member.
				loader.loadAvatar(getContext(),item.getMid() + ".png", new IBitmapCallback(){

				    	@Override
				    	public void OnFailure(String objectKey) {
				    	}

				    	@Override
				    	public void OnSuccess(String objectKey, final Bitmap bmp) {
				    		activity.runOnUiThread(new Runnable() {
			    				public void run() {
					    			if(ivAvatar.getTag() == item)
					    				ivAvatar.setImageBitmap(bmp);
			    				}});
				    	}
				    	
				    });
				
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}		
		return convertView;
	}
}
