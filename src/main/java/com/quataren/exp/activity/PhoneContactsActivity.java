/*
 * Lists the address book as multiple-choice rows and returns the phone numbers of the checked
 * rows. Rows are built in the order of linkmans, so a checked list position points to the same
 * Directory entry in onClick. The result is RESULT_OK even when nothing is checked, with an empty
 * list.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quataren.exp.R;
import com.quataren.exp.data.Directory;
import com.quataren.exp.utils.LinkmanUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机联系人: the phone's address book with a check box per number. "确定" returns the checked phone
 * numbers as the ArrayList extra "selectLinkman".
 */
public class PhoneContactsActivity extends Activity implements View.OnClickListener {

	private ListView listView;
	private List<Directory> linkmans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_contacts);
		setTitle("手机联系人");
		linkmans = LinkmanUtil.getLinkmans(getApplicationContext());
		List<String> rows = new ArrayList<String>();
		for (Directory d : linkmans) {
			// One row per Directory entry: the name, two spaces, then the phone.
			rows.add(d.getLinkman() + "  " + d.getPhone());
		}
		listView = (ListView) findViewById(R.id.lv_phone_contacts);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setEmptyView(findViewById(R.id.tv_phone_contacts_empty));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
		// This is the only view that uses this listener, so onClick does not check the view id.
		findViewById(R.id.bt_phone_contacts_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ArrayList<String> selectLinkman = new ArrayList<String>();
		// Positions that were never checked read as false.
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		// Walks every entry in list order, so the returned numbers keep that order; a phone number
		// appearing in two checked rows is returned twice.
		for (int i = 0; i < linkmans.size(); i++) {
			if (checked.get(i)) {
				selectLinkman.add(linkmans.get(i).getPhone());
			}
		}
		Intent data = new Intent();
		data.putStringArrayListExtra("selectLinkman", selectLinkman);
		setResult(RESULT_OK, data);
		finish();
	}
}
