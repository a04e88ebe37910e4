/*
 * Shows the phone's contacts in a selectable list and, when the action bar's plus button is
 * tapped, posts the chosen entries with a question id to the add-member URL. onCreate builds the
 * custom action bar, then reads the "questionId" extra and binds the list, so the adapter exists
 * before addMember reads its selection. A successful post returns RESULT_OK and closes the screen.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.adapter.ContactSelectionAdapter;
import com.quataren.common.config.Config;
import com.quataren.exp.content.PhonebookMgr;
import com.quataren.exp.data.ContactInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhonebookSelectionActivity extends Activity {

	private ListView lvContacts;
	private ContactSelectionAdapter adapter;
	private long questionId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonebook_selection);
		initializeActionBar();
		initialize();
	}
	
	private void initializeActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_gstone);
		
		View layActionbar = actionBar.getCustomView();
		TextView tvTitle = (TextView) layActionbar.findViewById(R.id.action_title);
		tvTitle.setText(R.string.phonebook);
		
		// 返回按钮
		View layLeft = layActionbar.findViewById(R.id.action_left);
		layLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		
		// 添加按钮
		ImageView ivAdd = (ImageView) layActionbar.findViewById(R.id.action_right);
		ivAdd.setImageResource(R.drawable.plus);
		ivAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addMember();
			}
		});
		ivAdd.setVisibility(View.VISIBLE);
	}
	
	private void initialize() {
		// The id arrives as a string extra; a missing or non-numeric value makes parseLong throw,
		// so callers must pass digits.
		questionId = Long.parseLong(getIntent().getStringExtra("questionId"));
		
		lvContacts = (ListView) findViewById(R.id.lvContacts);
		bindListView();
	}
	
	private void closeWindow() {
		finish();
	}
	
	private void addMember() {
		// An id of zero means there is no question to attach members to, so the screen just closes
		// without a request or a result.
		if(0 == questionId) {
			finish();
			return;
		}
		
		final List<String> selection = adapter.getSelection();
		try {
			JSONArray empList = new JSONArray();
			// Each selected string becomes one element of the "epl" array, in selection order; an
			// empty selection still sends an empty array.
			for(int i = 0; i < selection.size(); i++) {
				empList.put(selection.get(i));
			}
			
			String url = Config.getAddMemberUrl();
			JSONObject params = new JSONObject();
			params.put("qi", this.questionId);
			params.put("epl", empList);
			
			HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					try {
						// The OK result is set only here, after the server has answered the post.
						setResult(RESULT_OK);
						finish();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int code, String error) {
					
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void bindListView() {
		ArrayList<ContactInfo> datas = new ArrayList<>();
		// The empty list is handed to PhonebookMgr to be filled before the adapter is built on it.
		PhonebookMgr.getPhonebookMobile(this, datas);

		this.adapter = new ContactSelectionAdapter(this, 0, datas);
		this.lvContacts.setAdapter(adapter);
	}
}
