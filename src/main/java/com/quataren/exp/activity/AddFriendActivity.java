/*
 * Entry screen for adding friends, offering two routes: a search screen and a phone-contacts
 * screen. It first gathers the URI of each known contact. Those contacts come from the
 * "ContactInfo" intent extra when present, and otherwise from a local database query run on
 * Constant.poolDB. Only the search route receives the URI list, as the "friendUriList" extra. The
 * action bar is hidden before that screen opens and is shown again on resume.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.exp.R;
import com.quataren.exp.config.Constant;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.db.LocalDataManager;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class AddFriendActivity extends Activity implements View.OnClickListener{
	private ActionBar actionBar;
	private ArrayList<ContactInfo> friendList = new ArrayList<ContactInfo>();
	
	/**
	 * Holds the URI of each contact in friendList, filled either in onCreate or on the pool
	 * thread.
	 */
	private ArrayList<String> friendUriList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		initActionBar();
		
		initView();
		Intent intent = getIntent();
		friendList = (ArrayList<ContactInfo>) intent.getSerializableExtra("ContactInfo");
		if(friendList != null){
			for(int i = 0; i < friendList.size(); i++){
				friendUriList.add(friendList.get(i).getUsr_uri());
			}
		}else{
			getContactsFromDB();
		}
	}
	
	/**
	 * The query runs off the main thread, so friendList and friendUriList fill later on that
	 * thread. A search tap made before then sends whatever has been gathered so far.
	 */
	private void getContactsFromDB(){
		Constant.poolDB.execute(new Runnable() {
			@Override
			public void run() {
				friendList = (ArrayList<ContactInfo>) LocalDataManager.getInstance(getApplicationContext()).queryContactBuddy(AppContext.getCurrentUser().getUid());
				for(int i = 0; i < friendList.size(); i++){
					friendUriList.add(friendList.get(i).getUsr_uri());
				}
			}
		});
	}
	
	private void initView(){
		findViewById(R.id.add_friends_search_tv).setOnClickListener(this);
		findViewById(R.id.add_friends_go_phone_contract_tv).setOnClickListener(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Brings back the action bar that was hidden when the search screen opened.
		if(!actionBar.isShowing()){
			actionBar.show();
		}
	}

	private void initActionBar(){
		actionBar = getActionBar();
		if (actionBar!= null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View actionbarView = inflater.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionbarView, layout);
			
			actionbarView.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			TextView titleView = (TextView) actionbarView.findViewById(R.id.actionbar_custom_tv);
			titleView.setText("添加朋友");
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.add_friends_search_tv:
			if(actionBar.isShowing()){
				actionBar.hide();
			}
			intent.setClass(AddFriendActivity.this,SearchContactActivity.class);
			// Hands the search screen the contact URIs gathered so far.
			intent.putStringArrayListExtra("friendUriList", friendUriList);
			startActivity(intent);
			break;
		// This route starts the phone-contacts screen with no extras.
		case R.id.add_friends_go_phone_contract_tv:
			
			intent.setClass(AddFriendActivity.this, PhoneContactsActivity.class);
			startActivity(intent);
			break;
		
		}
		
	}
}
