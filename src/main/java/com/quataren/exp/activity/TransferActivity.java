/*
 * Lets the user pick a phone contact to transfer money to and opens
 * TransferInstructionSingleActivity with that contact's name and number. The contacts come from
 * PhonebookMgr when the screen is created and are shown through PhoneContactAdapter. Tapping the
 * search label enters search mode: the action bar hides and an input field with a cancel button
 * appears. The cancel button and the back key both undo this through the same steps, and isSearch
 * records which mode the screen is in.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.adapter.PhoneContactAdapter;
import com.quataren.exp.content.PhonebookMgr;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.widget.SearchDialog;

import java.util.ArrayList;

public class TransferActivity extends Activity {
	private EditText et_pho_Nam;
	private ListView lv_lately_contacts;
	private PhoneContactAdapter adapter;
	private ImageView clear_edit;
	private Button cancle;
	private TextView tv_search;
	/**
	 * Lets onKeyDown know whether Back should leave search mode or close the screen.
	 */
	private boolean isSearch = false;
	private ArrayList<ContactInfo> contacts;
	SearchDialog.OnSearchKeywordsListener listener = new SearchDialog.OnSearchKeywordsListener() {		
		@Override
		public void getSeachKeywords(String strKeyWords) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer);
		initActionBar();
		// The intent is handled before the views are looked up, which is possible because
		// handleIntent only logs and touches no view.
		handleIntent(getIntent());
		clear_edit = (ImageView) findViewById(R.id.iv_clear_edit);
		clear_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_pho_Nam.setText("");
				clear_edit.setVisibility(View.GONE);
			}
		});
		tv_search = (TextView) findViewById(R.id.tv_phoneNum);
		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search mode hides the action bar and shows the input field in place of the
				// label. Cancel and Back reverse each step.
				getActionBar().hide();
				tv_search.setVisibility(View.GONE);
				et_pho_Nam.setVisibility(View.VISIBLE);
				cancle.setVisibility(View.VISIBLE);
				isSearch = true;
			}
		});
		lv_lately_contacts = (ListView) findViewById(R.id.lv_lately_contact);
		et_pho_Nam = (EditText) findViewById(R.id.et_phoneNum);
		et_pho_Nam.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the field has text; clicking it empties the
				// field and hides the icon again.
				if (s.length() != 0) {
					clear_edit.setVisibility(View.VISIBLE);
				} else {
					clear_edit.setVisibility(View.GONE);
				}
				// Only redraws the list; this watcher does not filter the contacts itself.
				adapter.notifyDataSetChanged();
			}
		});
		// Must run after lv_lately_contacts is found, since it attaches the adapter to that list.
		bindListView();
		cancle = (Button) findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				getActionBar().show();
				// The field is cleared only when it holds more than whitespace, so the watcher
				// does not fire for a field that is already blank.
				if (!et_pho_Nam.getText().toString().trim().equals("")) {
					et_pho_Nam.setText("");
				}
				tv_search.setVisibility(View.VISIBLE);
				et_pho_Nam.setVisibility(View.GONE);
				cancle.setVisibility(View.GONE);
				isSearch = false;
			}
		});
		lv_lately_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(getApplicationContext()
						, TransferInstructionSingleActivity.class);
					// The list has no header, so position indexes contacts directly.
					intent.putExtra("TransferToUserName", contacts.get(position).getName());
					intent.putExtra("TransferToUserPhoneNum", contacts.get(position).getPhoneNumber());
					startActivity(intent);
			}
		});
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if(actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			
			LayoutInflater inflater = (LayoutInflater) 
					getSystemService(LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(
					R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);

			actionBar.setCustomView(actionBarLayout, layout);
			
			actionBarLayout.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							TransferActivity.this.finish();
						}
					});
			
			((TextView)actionBarLayout.findViewById(R.id.actionbar_custom_tv))
				.setText("转账");
		}
	}
	/**
	 * Fills a new contacts list from the phone book. The adapter and the item click handler both
	 * read that list, so it must be filled before any row can be tapped.
	 */
	private void bindListView() {
		contacts = new ArrayList<ContactInfo>();
		PhonebookMgr.getPhonebookMobile(this, contacts);
		adapter = new PhoneContactAdapter(this, contacts);
		lv_lately_contacts.setAdapter(adapter);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent and not the one that first
		// started the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Only search intents are handled; their query is logged.
		if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			Log.v("query", query);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first Back event is handled: it leaves search mode, or finishes the
			// activity when search mode is off. Auto-repeat events go to the default handling.
			if(event.getRepeatCount() == 0){
				if (isSearch == true) {
					InputMethodManager inputManager = (InputMethodManager) 
							getSystemService(INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), 
							InputMethodManager.HIDE_NOT_ALWAYS);
					getActionBar().show();
					et_pho_Nam.setText("");
					tv_search.setVisibility(View.VISIBLE);
					et_pho_Nam.setVisibility(View.GONE);
					cancle.setVisibility(View.GONE);
					isSearch = false;
				} else {
					finish();
				}
			return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
