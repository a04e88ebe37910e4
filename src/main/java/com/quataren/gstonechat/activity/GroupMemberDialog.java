/*
 * Shows group members in a grid inside a dialog that slides in at the bottom of the screen over a
 * transparent background. Both constructors run the same steps in the same order: window style,
 * content view, then listeners. A tap on the root view or on the cancel item dismisses it. Callers
 * supply the members through displayGroupMembers and the row behaviour through
 * setOnItemClickListener.
 */
package com.quataren.gstonechat.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quataren.gstonechat.R;
import com.quataren.exp.adapter.MemberAdapter;
import com.quataren.gstonechat.data.MemberInfo;

import java.util.List;

public class GroupMemberDialog extends Dialog {
	private Context context;
	private View thisView;
	private GridView gvMember;
	
	public GroupMemberDialog(Context context) {
		// With no theme given, it uses the full-screen light theme without a title bar.
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		this.context = context;
		// Must come before setContentView, because requestWindowFeature fails once content has
		// been added.
		setWindowStyle();
		// Inflated with no parent, so the layout's root params are not applied until
		// setContentView.
		thisView = LayoutInflater.from(context).inflate(R.layout.layout_group_member, null);
		setContentView(thisView);
		initialize();
	}
	
	public GroupMemberDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setWindowStyle();
		thisView = LayoutInflater.from(context).inflate(R.layout.layout_group_member, null);
		setContentView(thisView);
		initialize();
	}
	
	private void setWindowStyle() {
		//set the dialog or activity without title style
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//set the windows style for transparent layout
		Window wnd = getWindow();
		wnd.setGravity(Gravity.BOTTOM);//set the gravity of the layout to be the bottom
		wnd.setBackgroundDrawableResource(R.color.transparent);
		wnd.setWindowAnimations(R.style.menu_sheet_style);
	}
	
	private void initialize() {
		// A tap on the root that no child consumes closes the dialog.
		thisView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Lookups work only because setContentView has already run in the constructor.
		gvMember = (GridView) findViewById(R.id.gvMember);
		View vCancel = findViewById(R.id.item_cancel);
		vCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * gvMember exists from construction on, so this may be called before or after members are
	 * displayed.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClick) {
		gvMember.setOnItemClickListener(onItemClick);
	}
	
	/**
	 * Each call builds a new MemberAdapter over the given list, replacing the grid's previous
	 * adapter.
	 */
	public void displayGroupMembers(List<MemberInfo> members) {
		MemberAdapter adapter = new MemberAdapter(context, R.layout.row_group_member, members);
		gvMember.setAdapter(adapter);
	}
}
