/*
 * Shows the signed-in user's friend notices from the local store, one row per person, and sends a
 * tap to a screen chosen by the row's state. onCreate collects the URIs of current friends from
 * the "list" extra into friendUris, then loadRequests rebuilds requests from the notice messages
 * and gives each row a tag that both the adapter and open read. A pending request opens the
 * verification screen for a result. onActivityResult then either deletes the rejected notice or
 * adds the accepted URI to friendUris, and reloads, so the row turns to 已添加 without a fresh
 * friends list.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.exp.R;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 新的朋友: the friend notices of the signed-in user, newest first, one row per person. A request
 * to me (notice 9) opens the verification screen (agree / reject); a request I sent (1000) waits;
 * the others are friends now. Extra "list": the current friends.
 */
public class NewFriendActivity extends Activity {
	/**
	 * Request code checked in onActivityResult, so only results from the verification screen
	 * trigger a reload.
	 */
	private static final int VERIFICATION_CODE = 1;
	/**
	 * Rows read by the adapter, in the order the notice query returns them; it is cleared and
	 * refilled in place, so the adapter keeps the same list.
	 */
	private final List<ContactInfo> requests = new ArrayList<ContactInfo>();
	/**
	 * URIs of people who are already friends; a type-9 notice from one of them shows 已添加 instead
	 * of 接受. It also grows when a request is accepted on this screen.
	 */
	private final Set<String> friendUris = new HashSet<String>();
	private RequestAdapter adapter;
	private TextView tvNoRequest;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.actionbar_my_custom);
		((TextView) bar.getCustomView().findViewById(R.id.actionbar_custom_tv)).setText("新的朋友");
		bar.getCustomView().findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// When the extra is missing, friendUris stays empty and every type-9 notice shows 接受.
		List<ContactInfo> friends = (List<ContactInfo>) getIntent().getSerializableExtra("list");
		if (friends != null) {
			for (ContactInfo friend : friends) {
				friendUris.add(friend.getUsr_uri());
			}
		}
		tvNoRequest = (TextView) findViewById(R.id.new_friend_no_request_tv);
		ListView listView = (ListView) findViewById(R.id.new_friend_lv);
		adapter = new RequestAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(requests.get(position));
			}
		});
		findViewById(R.id.new_friend_search_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewFriendActivity.this, SearchNewFriendsActivity.class);
				// Hands the search screen a copy of the current rows, so later reloads here do not
				// change what it received.
				intent.putExtra("list", new ArrayList<ContactInfo>(requests));
				startActivity(intent);
			}
		});
		// Runs last because loadRequests writes to both tvNoRequest and adapter.
		loadRequests();
	}

	/** Reads the notices again; the newest notice of a person decides the row. */
	private void loadRequests() {
		// Clearing first makes a reload from onActivityResult replace the rows instead of
		// appending to them.
		requests.clear();
		// Holds the URIs that already have a row. add returns false for a repeat, so the first
		// notice met for a person decides the row. For example, notices 1000 then 9 for the same
		// URI give one "waiting" row.
		Set<String> seen = new HashSet<String>();
		for (EMMessage message : LocalDataManager.getInstance(this).queryFriendNoticeMessage()) {
			ContactInfo request = new ContactInfo();
			request.initDataForBuddyNotifies(message, message.getIntAttribute("nt", 0));
			// Notices without a URI get no row.
			if (request.getUsr_uri() == null || !seen.add(request.getUsr_uri())) {
				continue;
			}
			int noticeType = request.getTradeType();
			// A request to me counts as open only while the sender is not a friend. After
			// acceptance here, the same notice falls through to 已添加.
			if (noticeType == 9 && !friendUris.contains(request.getUsr_uri())) {
				request.setTag(0); // 接受
			} else if (noticeType == 1000) {
				request.setTag(1); // 等待验证
			} else {
				// Every other type, including ones not listed here, is treated as an existing
				// friend. setInFriendList makes open pass OperationNum 0.
				request.setTag(3); // 已添加
				request.setInFriendList(true);
			}
			request.setSortLetters(Utils.getSortLetter(request.getName()));
			requests.add(request);
		}
		// Shows the empty hint only when no notice produced a row.
		tvNoRequest.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private void open(ContactInfo request) {
		String uri = request.getUsr_uri();
		// Tag 0 rows are open requests and wait for a verification result.
		if (request.getTag() == 0) {
			Intent intent = new Intent(this, ContactPassVerificationActivity.class);
			intent.putExtra("ContactInfo", request);
			startActivityForResult(intent, VERIFICATION_CODE);
		} else if (uri.startsWith("e")) {
			IntentUtils.gotoLawyerActivity(this, Integer.parseInt(uri.substring(1)));
		} else {
			Intent intent = new Intent(this, ContactsOperationActivity.class);
			// 0 for rows already in the friend list (every tag-3 row) and 1 for the rest, which
			// here are the waiting rows.
			intent.putExtra("OperationNum", request.isInFriendList() ? 0 : 1);
			intent.putExtra("ContactInfo", request);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of the verification screen, or returning without data, leaves the list
		// unchanged.
		if (requestCode == VERIFICATION_CODE && resultCode == RESULT_OK && data != null) {
			// Operation 3 means rejected. Its type-9 notice is deleted so the row disappears on
			// reload, and any other operation counts as accepted.
			if (data.getIntExtra("operation", 0) == 3) { // 拒绝
				LocalDataManager.getInstance(this).deleteNoticeMessage(9, data.getStringExtra("uri"));
			} else {
				friendUris.add(data.getStringExtra("uri"));
			}
			loadRequests();
		}
	}

	private class RequestAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return requests.size();
		}

		@Override
		public Object getItem(int position) {
			return requests.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(NewFriendActivity.this, R.layout.activity_new_friend_item2, null);
			}
			ContactInfo request = requests.get(position);
			// Expert rows get " 律师" after the name.
			boolean expert = request.getUsr_uri().startsWith("e");
			((TextView) view.findViewById(R.id.tv_friend_name)).setText(request.getName() + (expert ? " 律师" : ""));
			// Notice types 10 and 16 show a fixed "agreed to your request" text instead of the
			// notice's own message.
			String message = request.getTradeType() == 10 || request.getTradeType() == 16 ? "同意了您的好友请求"
					: request.getMessage();
			((TextView) view.findViewById(R.id.tv_friend_message)).setText(message);
			((TextView) view.findViewById(R.id.tv_friend_state)).setText(
					request.getTag() == 0 ? "接受" : request.getTag() == 1 ? "等待验证" : "已添加");
			((FrameLayout) view.findViewById(R.id.add_certify_fl)).setVisibility(
					request.getCertifiStatus() == 2 ? View.VISIBLE : View.GONE);
			((SimpleDraweeView) view.findViewById(R.id.civ_phone_contacts)).setImageURI(
					GstoneUtil.getHeadUri(request.getHeadPath()));
			return view;
		}
	}
}
