/*
 * Searches the phone's address book and a remote expert directory as the user types, and shows
 * both result sets in one sectioned list. At start-up the phonebook is read on a background pool,
 * then its numbers are posted to the server, whose reply fills infoList with registration and
 * friend status and updates the loaded contacts in place. Each text change filters infoList, or
 * the raw contacts while infoList is still empty, rebuilds contactsList with a header row, then
 * requests matching experts, whose reply appends a second header and its rows. contactsList is
 * what the adapter draws, so each method that changes it ends with notifyDataSetChanged.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.EditTextWithDelete;
import com.quataren.common.widget.PinnedSectionListView;
import com.quataren.exp.R;
import com.quataren.exp.adapter.PhoneContactAdapter;
import com.quataren.common.config.Config;
import com.quataren.exp.config.Constant;
import com.quataren.exp.content.PhonebookMgr;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.net.JsonUTF8Request;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchContactActivity extends Activity {

	/**
	 * Used as the request tag for HttpManager, so cancelPendingRequests(TAG) drops any expert
	 * search still outstanding.
	 */
	private String TAG = SearchContactActivity.class.getSimpleName();
	private EditTextWithDelete etSearch;
	private View display;
	private TextView tvCancel;
	private TextView tvNoRestult;

	/**
	 * Matches for the current text only; cleared at the start of every afterTextChanged before
	 * being copied into contactsList.
	 */
	private ArrayList<ContactInfo> contactsForShow = new ArrayList<ContactInfo>();
	/**
	 * Set to an empty list in initData so filtering works before loading finishes, then replaced
	 * once the phonebook yields any entry.
	 */
	private ArrayList<ContactInfo> contacts;
	/**
	 * Replaced in initData by the launching intent's extra; entries here mark contacts and experts
	 * as already in the friend list.
	 */
	private ArrayList<String> friendUriList = new ArrayList<String>();

	private RequestQueue mRequestQueue;
	private JsonUTF8Request mJsonObjectRequest;

	/**
	 * Static, so it is shared across instances and grows with each validatePhone call; passed on
	 * to ContactsOperationActivity.
	 */
	public static ArrayList<String> localPhoneList = new ArrayList<String>();

	private PhoneContactAdapter phoneContactAdapter;
	/**
	 * Holds the latest expert reply only; cleared per keystroke and again when each reply arrives.
	 */
	private ArrayList<ContactInfo> expertsDataArrayList = new ArrayList<ContactInfo>();

	/**
	 * Backing list of the adapter: item type 1 marks a section header row, type 0 a contact row.
	 */
	private ArrayList<ContactInfo> contactsList = new ArrayList<ContactInfo>();
	private PinnedSectionListView pListView;

	/**
	 * Stops the expert section header being added twice for one keystroke; reset in
	 * afterTextChanged before each request.
	 */
	private boolean hasAddSection2 = false;

	/**
	 * Phone number to local name, so server entries that carry only a number can show the
	 * address-book name; a later duplicate number overwrites the earlier name.
	 */
	private Map<String, String> phoneNameMap = new HashMap<String, String>();
	/**
	 * Built from the server's reply in validatePhone; once it is non-empty, searches use it
	 * instead of contacts.
	 */
	private List<ContactInfo> infoList = new ArrayList<ContactInfo>();
	
	/**
	 * Length cap enforced in onTextChanged.
	 */
	private int mMaxLength = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_seacrch_contacts);

		// Pins the window to the top and sizes it to the full screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
		getWindow().setGravity(Gravity.TOP);
		getWindow().setLayout(AndroidUtil.getScreenWidth(this), AndroidUtil.getScreenHeight(this));

		// Only getExpertsItems2 sends on this queue; onKey cancels its requests.
		mRequestQueue = Volley.newRequestQueue(this);

		display = findViewById(R.id.framelayout_display);
		initView();
		initData();

		// Must follow initView, because the delayed task reads etSearch.
		openSoftBoard();
	}

	/**
	 * Opens the keyboard on etSearch after 900 ms; the task runs on the Timer's own thread, not
	 * the UI thread.
	 */
	private void openSoftBoard() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Tools.openSoftKeyboard(etSearch);
			}
		}, 900);
	}

	private void initData() {
		friendUriList = getIntent().getStringArrayListExtra("friendUriList");
		Log.v("friendUriList", friendUriList.toString());
		// Starts empty so the text watcher has a list to filter before the background load
		// completes.
		contacts = new ArrayList<ContactInfo>();
		
		getLocalContacts();
	}

	private void getLocalContacts() {
		// The phonebook query and the phoneNameMap fill run on Constant.poolDB; only the final
		// hand-off to contacts and the server check run on the UI thread.
		Constant.poolDB.execute(new Runnable() {

			@Override
			public void run() {
				final ArrayList<ContactInfo> loaded = new ArrayList<ContactInfo>();
				PhonebookMgr.getPhonebookMobile(getApplicationContext(), loaded);

				for (ContactInfo contactInfo : loaded) {
					phoneNameMap.put(contactInfo.getPhoneNumber(), contactInfo.getName());
				}

				// Nothing is posted when the phonebook is empty, so validatePhone never runs and
				// infoList stays empty.
				if (loaded == null || loaded.isEmpty()) {
					return;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						contacts = loaded;
						validatePhone(contacts);
					}
				});
			}
		});
	}

	private void initView() {
		phoneContactAdapter = new PhoneContactAdapter(this, contactsList);
		pListView = (PinnedSectionListView) findViewById(R.id.search_contact_phone_psl);
		pListView.setAdapter(phoneContactAdapter);

		tvNoRestult = (TextView) findViewById(R.id.search_contact_no_result_render);
		etSearch = (EditTextWithDelete) findViewById(R.id.search_contacts_et);

		tvCancel = (TextView) findViewById(R.id.search_contacts_cancel_tv);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etSearch.setOnKeyListener(new IOnKeyListener());

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable editable = etSearch.getText();
				int len = editable.length();
				// Example: pasting text that makes the length 53 keeps the first 50 characters and
				// puts the cursor at the smaller of its old end and 50; setText re-enters this
				// watcher, but at length 50 the branch is skipped, so it does not loop.
				if (len > mMaxLength) {
					ToastUtils.makeText(SearchContactActivity.this, 
							"最多输入 " + mMaxLength + " 个字符");
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					//截取新字符串 
					String newStr = str.substring(0, mMaxLength);
					etSearch.setText(newStr);
					editable = etSearch.getText();

					//新字符串的长度 
					int newLen = editable.length();
					//旧光标位置超过字符串长度       
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					//设置新光标所在的位置 
					Selection.setSelection(editable, selEndIndex);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				contactsForShow.clear();
				Log.v("s", s.toString());
				// Empty text cancels any pending expert search and hides the list, the display and
				// the no-result view.
				if (s.length() == 0) {
					HttpManager.getInstance().cancelPendingRequests(TAG);
					contactsList.clear();
					display.setVisibility(View.INVISIBLE);
					pListView.setVisibility(View.INVISIBLE);
					tvNoRestult.setVisibility(View.GONE);

					phoneContactAdapter.notifyDataSetChanged();
				} else {
					// Text beginning with "1" is treated as a phone prefix, so "138" matches
					// "13812345678"; any other text matches as a substring of the name.
					if (s.toString().startsWith("1")) {
						if(!infoList.isEmpty()) {
							for (int i = 0; i < infoList.size(); i++) {
								if (infoList.get(i).getPhoneNumber().startsWith(s.toString())) {
									contactsForShow.add(infoList.get(i));
								}
							}
						} else {
							for (int i = 0; i < contacts.size(); i++) {
								if (contacts.get(i).getPhoneNumber().startsWith(s.toString())) {
									contactsForShow.add(contacts.get(i));
								}
							}
						}
					} else {
						if(!infoList.isEmpty()) {
							for (int i = 0; i < infoList.size(); i++) {
								if (infoList.get(i).getName().contains(s.toString())) {
									ContactInfo cntctInfo = infoList.get(i);
									contactsForShow.add(cntctInfo);
								}
							}
						} else {
							for (int i = 0; i < contacts.size(); i++) {
								if (contacts.get(i).getName().contains(s.toString())) {
									contactsForShow.add(contacts.get(i));
								}
							}
						}
						
					}
					// Local matches are rebuilt from scratch; expert rows from an earlier
					// keystroke are dropped here too.
					contactsList.clear();

					if (!contactsForShow.isEmpty()) {
						ContactInfo tempContactInfo = new ContactInfo();
						tempContactInfo.setItemType(1);
						tempContactInfo.setSectionTitle("手机联系人");
						contactsList.add(tempContactInfo);

						// Keyed by phone number: type 0 matches go in first and type 1 matches
						// after, so a type 1 entry replaces a type 0 entry with the same number,
						// and entries of any other type are left out. HashMap iteration means rows
						// do not keep filter order.
						HashMap<String, ContactInfo> keys = new HashMap<String, ContactInfo>();
						for (int i = 0; i < contactsForShow.size(); i++) {
							ContactInfo contactInfo = contactsForShow.get(i);
							if (contactInfo.type == 0) {
								contactInfo.setItemType(0);
								keys.put(contactInfo.getPhoneNumber(), contactInfo);
							}
						}
						for (int i = 0; i < contactsForShow.size(); i++) {
							ContactInfo contactInfo = contactsForShow.get(i);
							if (contactInfo.type == 1) {
								contactInfo.setItemType(0);
								keys.put(contactInfo.getPhoneNumber(), contactInfo);
							}
						}
						if (!keys.isEmpty()) {
							for (Map.Entry<String, ContactInfo> entry : keys.entrySet()) {
								contactsList.add(entry.getValue());
							}
						}
					}
					phoneContactAdapter.notifyDataSetChanged();
					// Clears expert state before the new request so its reply starts a fresh
					// second section.
					expertsDataArrayList.clear();
					hasAddSection2 = false;
					
					// Removes percent signs, spaces, apostrophes, characters in the listed
					// surrogate-pair ranges and the U+2600–U+27FF symbol block before the text is
					// sent as the expert keyword.
					String keywords = s.toString().replaceAll("%", "").replaceAll(
							"[\\uD83C\\uDC00-\\uD83C\\uDFFF]", "").replaceAll("[\\uD83D\\uDC00-\\uD83D\\uDFFF]", "")
							   .replaceAll("[\\u2600-\\u27FF]", "").replaceAll(" ", "").replaceAll("'", "");
					// If stripping leaves nothing, for example input "%%", noResult clears even
					// the local matches just built.
					if(TextUtils.isEmpty(keywords)) {
						noResult();
					} else {
						// Asks for page 0 with up to 1000 experts, and tags each returned row with
						// type 1.
						getExpertsItems(0, 1000, 1, keywords, 0, 0, 0);
					}
				}
			}
		});

		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
				AndroidUtil.setInputmethodHide(SearchContactActivity.this, etSearch);
				ContactInfo cntctInfo = phoneContactAdapter.getCurrentItem(pos);
				// Header rows (item type 1) do nothing when tapped.
				if (cntctInfo.getItemType() == 0) {
					// A uri starting with "e" marks an expert; the rest is parsed as the expert
					// id, so "e42" opens expert 42.
					if (cntctInfo.getUsr_uri() != null && cntctInfo.getUsr_uri().startsWith("e")) {// 跳转到专家个人详情
						IntentUtils.gotoLawyerActivity(SearchContactActivity.this,
								Integer.parseInt(cntctInfo.getUsr_uri().substring(1)));
					} else {												
						Intent intent = new Intent(SearchContactActivity.this, ContactsOperationActivity.class);
						intent.putExtra("ContactInfo", cntctInfo);
						intent.putStringArrayListExtra("localPhoneList", localPhoneList);
						startActivity(intent);
					}
				}
			}
		});
		// 添加滑动监听
		scrollHandler();
	}

	/**
	 * Posts every loaded number as "pl" with "t" set to 2, also appending each number to
	 * localPhoneList. On success, the first pass builds a fresh entry per reply item into
	 * infoList, with friend status from Utils.checkIsFriend. The second pass updates matching
	 * items in contacts itself, with friend status from friendUriList. An empty or missing "s"
	 * array leaves both untouched. Failure is ignored.
	 */
	private void validatePhone(ArrayList<ContactInfo> contacts) {
		String url = Config.getQueryByPhoneNum();
		try {
			JSONObject params = new JSONObject();
			JSONArray jaArray = new JSONArray();
			for (int i = 0; i < contacts.size(); i++) {
				localPhoneList.add(contacts.get(i).getPhoneNumber());
				jaArray.put(contacts.get(i).getPhoneNumber());
			}
			params.put("pl", jaArray);
			params.put("t", 2);
			HttpManager.getInstance().post(SearchContactActivity.this, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					JSONObject jObject;
					try {
						JSONArray jsonArray = json.optJSONArray("s");
						if (jsonArray == null || jsonArray.length() == 0) {
							return;
						}
						
						for (int i = 0; i < jsonArray.length(); i++) {
							jObject = (JSONObject) jsonArray.get(i);
							String uri = jObject.optString("u", "");
							String enName = jObject.optString("n");
							String phone = jObject.optString("p");
							int type = jObject.optInt("t", -1);
							ContactInfo _info = new ContactInfo();
							_info.setHeadPath(jObject.optString("por"));
							_info.setCertifiStatus(jObject.optInt("sts"));
							// The reply's own name field goes to enName; the display name comes
							// from the local phonebook via phoneNameMap.
							_info.setName(phoneNameMap.get(phone));
							_info.setPhoneNumber(phone);
							if (!uri.equals("") && uri != null) {
								_info.setRegistered(true);
								_info.setUsr_uri(uri);
								_info.setType(type);
								_info.setEnName(enName);
								if (Utils.checkIsFriend(getApplicationContext(), uri)){
									_info.setInFriendList(true);
								} else {
									_info.setInFriendList(false);
								}								
							} else {
								_info.setRegistered(false);
								_info.setInFriendList(false);
							}				
							infoList.add(_info);
						}
						
						for (int i = 0; i < jsonArray.length(); i++) {
							jObject = (JSONObject) jsonArray.get(i);
							String uri = jObject.optString("u", "");
							String phone = jObject.optString("p");
							// Compares each reply item against every contact, so the work is reply
							// size times contact count; every contact sharing that number is
							// updated.
							for (int j = 0; j < contacts.size(); j++) {
								ContactInfo info = (ContactInfo) contacts.get(j);
								if (info.getPhoneNumber().equals(phone)) {
									info.setType(jObject.optInt("t", -1));
									info.setItemType(0);
									if (uri.equals("")) {
										info.setRegistered(false);
										info.setInFriendList(false);
									} else {
										info.setRegistered(true);
										info.setUsr_uri(uri);
										if (friendUriList.contains(uri)) {
											info.setInFriendList(true);
										} else {
											info.setInFriendList(false);
										}
									}
									info.setHeadPath(jObject.optString("por"));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String error_msg) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels any earlier tagged search first, so an older keystroke's reply still pending is
	 * dropped. The reply's "s" array becomes expert rows appended after the local rows already in
	 * contactsList, then the list or the no-result view is shown depending on whether contactsList
	 * is empty.
	 */
	public void getExpertsItems(int page, int count, final int type, String keywords, int special, int region,
			int grade) {
		try {
			String url = "http://api.example/exp/QueryExpert.do?v=1.0.0" + "&k="
					+ URLEncoder.encode(keywords, "UTF-8") + "&c=" + count + "&p=" + page;
			LogUtil.v(TAG, url);
			// Cancellation must precede the new request; cancelling afterwards would also drop the
			// request just sent.
			HttpManager.getInstance().cancelPendingRequests(TAG);
			HttpManager.getInstance().get(SearchContactActivity.this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					LogUtil.v(TAG, "ok=" + json.toString());
					System.out.println("请求的数据:" + json);
					expertsDataArrayList.clear();
					try {
						// getJSONArray throws when "s" is missing; the catch leaves
						// expertsDataArrayList empty, so only local rows remain.
						JSONArray jsonArray = json.getJSONArray("s");
						ContactInfo contactInfo;
						for (int i = 0; i < jsonArray.length(); i++) {
							contactInfo = new ContactInfo();
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							contactInfo.setName(jsonObject.optString("en", ""));
							contactInfo.setRegistered(true);
							// The "e" prefix is what onItemClick checks to route a tap to the
							// expert page.
							String uriString = "e" + jsonObject.optString("ei");
							contactInfo.setUsr_uri(uriString);
							contactInfo.setCompany(jsonObject.optString("c"));
							contactInfo.setHeadPath(jsonObject.optString("p"));
							contactInfo.setCertifiStatus(jsonObject.optInt("sts"));
							contactInfo.setItemType(0);

							if (friendUriList.contains(uriString)) {
								contactInfo.setInFriendList(true);
							} else {
								contactInfo.setInFriendList(false);
							}
							contactInfo.setType(type);
							expertsDataArrayList.add(contactInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (!expertsDataArrayList.isEmpty() && !hasAddSection2) {
						ContactInfo contactInfo2 = new ContactInfo();
						contactInfo2.setItemType(1);
						contactInfo2.setSectionTitle("蓝湖用户");
						contactsList.add(contactInfo2);
						hasAddSection2 = true;
					}
					for (int j = 0; j < expertsDataArrayList.size(); j++) {
						ContactInfo contactInfoo = expertsDataArrayList.get(j);

						contactInfoo.setItemType(0);
						contactsList.add(contactInfoo);
					}
					LogUtil.v(TAG, contactsList.size() + "");
					display.setVisibility(View.VISIBLE);

					// Empty means no local and no expert matches; only then is the no-result view
					// shown.
					if (contactsList.isEmpty()) {
						pListView.setVisibility(View.INVISIBLE);
						tvNoRestult.setVisibility(View.VISIBLE);
					} else {
						tvNoRestult.setVisibility(View.GONE);
						pListView.setVisibility(View.VISIBLE);
					}
					phoneContactAdapter.notifyDataSetChanged();

				}

				@Override
				public void onFailure(int statusCode, String respStr) {
				}
			}, TAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the "no result" view, clears the list and notifies the adapter.
	 */
	public void noResult() {
		if (contactsList != null && !contactsList.isEmpty()) {
			contactsList.clear();
		}
		display.setVisibility(View.VISIBLE);
		pListView.setVisibility(View.INVISIBLE);
		tvNoRestult.setVisibility(View.VISIBLE);
		phoneContactAdapter.notifyDataSetChanged();
	}

	/**
	 * Hides the keyboard as soon as the user starts dragging the list (touch-scroll state), so
	 * results are not covered.
	 */
	private void scrollHandler() {
		pListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtil.e(TAG, "1=SCROLL_STATE_TOUCH_SCROLL=" + scrollState);
				// OnScrollListener.SCROLL_STATE_TOUCH_SCROLL这个值是1
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					AndroidUtil.setInputmethodHide(SearchContactActivity.this, etSearch);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
	}

	/**
	 * Volley variant of getExpertsItems: the request is tagged with this activity, so
	 * cancelAll(this) here and in onKey removes it, and its reply goes to successLogical with the
	 * given type.
	 */
	public void getExpertsItems2(int page, int count, final int type, String keywords, int special, int region,
			int grade) {
		try {
			String url = "http://api.example/exp/QueryExpert.do?v=1.0.0" + "&k="
					+ URLEncoder.encode(keywords, "UTF-8") + "&c=" + count + "&p=" + page;

			LogUtil.v(TAG, url);
			mRequestQueue.cancelAll(this);
			mJsonObjectRequest = new JsonUTF8Request(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					successLogical(response, type);
					System.out.println("请求结果:" + response.toString());
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					System.out.println("请求错误:" + error.toString());
				}
			});

			mJsonObjectRequest.setTag(this);
			mRequestQueue.add(mJsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * On key-up of a single delete press with the field already empty, cancels both request
	 * channels and hides all result views; returning false lets the key still reach the EditText.
	 */
	class IOnKeyListener implements View.OnKeyListener {

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			String valuse = etSearch.getText().toString();
			LogUtil.e(TAG, "valuse=" + valuse);
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:// 按下事件
				break;
			case KeyEvent.ACTION_UP:// 松开事件
				// Repeat count 0 skips auto-repeat events while the delete key is held.
				if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getRepeatCount() == 0)) {// 单击删除按钮事件
					if (TextUtils.isEmpty(valuse)) {
						HttpManager.getInstance().cancelPendingRequests(TAG);
						if (mRequestQueue != null) {
							mRequestQueue.cancelAll(SearchContactActivity.this);
						}
						contactsList.clear();
						display.setVisibility(View.INVISIBLE);
						pListView.setVisibility(View.INVISIBLE);
						tvNoRestult.setVisibility(View.GONE);
						phoneContactAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			return false;
		}

	}

	/**
	 * Same handling as the reply in getExpertsItems: turns the "s" array into expert rows with the
	 * given type, adds the second header once per keystroke, appends the rows and picks list or
	 * no-result view by whether contactsList is empty.
	 */
	public void successLogical(JSONObject json, int type) {
		System.out.println("请求的数据:" + json);
		expertsDataArrayList.clear();
		try {
			JSONArray jsonArray = json.getJSONArray("s");
			ContactInfo contactInfo;
			for (int i = 0; i < jsonArray.length(); i++) {
				contactInfo = new ContactInfo();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				contactInfo.setName(jsonObject.optString("en", ""));
				contactInfo.setRegistered(true);
				String uriString = "e" + jsonObject.optString("ei");
				contactInfo.setUsr_uri(uriString);
				contactInfo.setCompany(jsonObject.optString("c"));
				contactInfo.setHeadPath(jsonObject.optString("p"));
				contactInfo.setCertifiStatus(jsonObject.optInt("sts"));
				contactInfo.setItemType(0);

				if (friendUriList.contains(uriString)) {
					contactInfo.setInFriendList(true);
				} else {
					contactInfo.setInFriendList(false);
				}
				contactInfo.setType(type);
				expertsDataArrayList.add(contactInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!expertsDataArrayList.isEmpty() && !hasAddSection2) {
			ContactInfo contactInfo2 = new ContactInfo();
			contactInfo2.setItemType(1);
			contactInfo2.setSectionTitle("蓝湖用户");
			contactsList.add(contactInfo2);
			hasAddSection2 = true;
		}
		for (int j = 0; j < expertsDataArrayList.size(); j++) {
			ContactInfo contactInfoo = (ContactInfo) expertsDataArrayList.get(j);

			contactInfoo.setItemType(0);
			contactsList.add(contactInfoo);
		}
		LogUtil.v(TAG, contactsList.size() + "");
		display.setVisibility(View.VISIBLE);

		if (contactsList.isEmpty()) {
			pListView.setVisibility(View.INVISIBLE);
			tvNoRestult.setVisibility(View.VISIBLE);
		} else {
			tvNoRestult.setVisibility(View.GONE);
			pListView.setVisibility(View.VISIBLE);
		}
		phoneContactAdapter.notifyDataSetChanged();
	}
}
