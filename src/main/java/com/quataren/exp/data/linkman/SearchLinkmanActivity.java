/*
 * Lets the user filter the device contacts by typed text, tick some of them, and hand the ticked
 * phone numbers back to the caller. onCreate sets up a custom action bar: its right area closes
 * the screen and its right button returns the selection. initView then loads contacts from
 * LocalContacts, binds them to a LinkmanListAdapter, and wires up row clicks and the search box.
 * Each text change rebuilds the adapter over a new filtered list, using the static search and
 * contains rules.
 */
package com.quataren.exp.data.linkman;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.activity.TendersBookActivity;
import com.quataren.exp.utils.CharacterParser;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**搜索联系人，多选返回
 */
public class SearchLinkmanActivity extends Activity {
	/**
	 * These lists are static, so they are shared by every instance of this activity and outlive
	 * it. initView replaces them with freshly loaded contacts each time it runs.
	 */
	private static ArrayList<Linkman> allLinkmansList = new ArrayList<Linkman>();
	/**
	 * Always the list the current adapter shows. Click positions index into it, so it must be
	 * reassigned together with the adapter.
	 */
	private static ArrayList<Linkman> searchedLinkmansList = new ArrayList<Linkman>();
	private TextView tvNoResult;
	private ListView listView;
	private LinkmanListAdapter adapter;
	/**
	 * Phone numbers of ticked contacts, kept without duplicates. They are stored by number rather
	 * than row position, so they stay valid when the filtered list changes.
	 */
	private ArrayList<String> checkedList = new ArrayList<String>();
	private String tendersBook;
	private ActionBar actionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_linkman);
		ViewGroup actionBarLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.tenders_ationbar, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		actionBarLayout.findViewById(R.id.bt_tenders_title_right).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				inviteToTendersBook();
			}
			
		});
		initView();
		// Only whether this extra is present matters: inviteToTendersBook returns a result only
		// when it is non-null.
		tendersBook = getIntent().getStringExtra("tendersbook");
	}
	
	private void initView(){
		//键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		SearchView searchView = (SearchView)findViewById(R.id.search_linkman_search_view);
		tvNoResult = (TextView)findViewById(R.id.search_linkman_no_result_tv);
		listView = (ListView)findViewById(R.id.search_linkman_list_view);
		LocalContacts contacts = new LocalContacts(SearchLinkmanActivity.this);
		allLinkmansList = contacts.linkmanArrayList;
		searchedLinkmansList = allLinkmansList;
		adapter = new LinkmanListAdapter(SearchLinkmanActivity.this, searchedLinkmansList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's tag is its adapter ViewHolder. The tick is toggled and stored under
				// the row position, and then the contact's phone number is added to or removed
				// from checkedList.
				LinkmanListAdapter.ViewHolder holder = (LinkmanListAdapter.ViewHolder)view.getTag();
				holder.checkBox.toggle();
				LinkmanListAdapter.getIsSelected().put(position, holder.checkBox.isChecked());
				if(holder.checkBox.isChecked()){
					if(!checkedList.contains(searchedLinkmansList.get(position).getTelephone_number())){
						checkedList.add(searchedLinkmansList.get(position).getTelephone_number());
					}
				}else{
					if(checkedList.contains(searchedLinkmansList.get(position).getTelephone_number())){
						checkedList.remove(searchedLinkmansList.get(position).getTelephone_number());
					}
				}
				Log.v("checkedList", checkedList.toString());
			}
			
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				Log.v("newText", newText);
				Log.v("allcontact", allLinkmansList.toString());
				Log.v("linkmanList", search(newText,allLinkmansList).toString());
				// Empty text restores the full list. Otherwise the filtered list is shown, and the
				// no-result label appears when the filter matches nothing, for example typing 138
				// when no contact's number or name contains it.
				if(newText.equals("")){
					tvNoResult.setVisibility(View.GONE);
					searchedLinkmansList = allLinkmansList;
					adapter = new LinkmanListAdapter(getApplicationContext(), allLinkmansList);
				}else{
					tvNoResult.setVisibility(View.GONE);
					searchedLinkmansList = search(newText, allLinkmansList);
					adapter = new LinkmanListAdapter(getApplicationContext(), searchedLinkmansList);
					if(search(newText, allLinkmansList).size() == 0){
						tvNoResult.setVisibility(View.VISIBLE);
					}
				}
				listView.setAdapter(adapter);
				return true;
			}});
	}
	
	public void inviteToTendersBook(){
		if(tendersBook != null){
			Intent intent = new Intent(this, TendersBookActivity.class);
			// The ArrayList goes in as a Serializable extra under the key linkman, and -1 is
			// Activity.RESULT_OK.
			intent.putExtra("linkman", checkedList);
			setResult(-1,intent);
			finish();
		}
	}
	
	/**
	 * 通过关键字查找联系人列表
	 * @param keyword
	 * @param allLinkmanList
	 * @return contactList
	 */
	public static ArrayList<Linkman> search(String keyword ,ArrayList<Linkman>allLinkmanList){
		ArrayList<Linkman> contactList = new ArrayList<Linkman>();
		// Text starting with 0, 1 or + is treated as a number and matched as a plain substring of
		// the phone number or name. Anything else, such as zs or Chinese characters, is converted
		// to pinyin and tested with contains. Empty text falls into the pinyin branch.
		if (!keyword.startsWith("0") && !keyword.startsWith("1") && !keyword.startsWith("+")) {
			String result = CharacterParser.getInstance().converterToPinYin(keyword);
			Log.v("result", result);
			for(Linkman contact:allLinkmanList){
				if(contains(contact, result)){
					contactList.add(contact);
				}
			}
		}else{
			for(Linkman contact : allLinkmanList){
				// Contacts missing either a phone number or a name are skipped here, even if the
				// other field would match.
				if (contact.getTelephone_number() != null && contact.getName() != null) {
					if (contact.getTelephone_number().contains(keyword) || contact.getName().contains(keyword)) {
						contactList.add(contact);
					}
				}
			}
		}
		return contactList;
	}
	
	public static boolean contains(Linkman contact, String search) {
		 
		boolean flag = false;
		// A null or empty name or search text never matches, because TextUtils.isEmpty is true for
		// both.
		if (TextUtils.isEmpty(contact.getName()) || TextUtils.isEmpty(search)) {
			return false;
		} else if(search.length() < 6) {
				String nameStr = UnicodeGBK2Alpha.getSimpleCharsOfString(contact.getName());
				Pattern pattern = Pattern.compile("^" + Pattern.quote(search),Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(nameStr);
				flag = matcher.find();;
		} 
		// Reached when the prefix test failed or was skipped. The search text may then occur
		// anywhere in the name's pinyin, ignoring case.
		if (!flag) {
			// The search text is quoted before compiling, so characters such as "(" or "*" are
			// matched literally.
			Pattern pattern2 = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern2.matcher(CharacterParser.getInstance().converterToPinYin(contact.getName()));
			flag = matcher.find();
		}
		return flag;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search_linkman, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed with no action, and other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
