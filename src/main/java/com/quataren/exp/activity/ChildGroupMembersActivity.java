/*
 * Shows one client group's members in a grid and lets the user add or remove them. loadMembers
 * fetches every client group and keeps only the one whose "i" equals groupId. It refills idSet
 * with that group's member ids and replaces the adapter's data with the members plus control
 * cells. Adding goes through AddressBookSelectActivity for a result, and removing starts from the
 * adapter's delete callback. Both end in editMembers, which posts the change and calls loadMembers
 * again. The static flags outlive any one instance, so they are reset on create and destroy.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.quataren.common.config.AppConfig;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.adapter.GroupMemberAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.widget.MyGridView;
import com.quataren.gstonechat.data.MemberInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The clients of one of the user's client groups (extras group_id + group_name, or groupId): a
 * grid with an add cell and a remove cell. Changes elsewhere set IS_CHANGE_GROUP_MEMEBER, which
 * makes the grid reload when the screen shows again.
 */
public class ChildGroupMembersActivity extends FragmentActivity {

	/** 1 while the grid shows its delete marks (shared with GroupMemberAdapter). */
	public static int SHOW_DELETE_BUTTON = 0;
	/** Set to 1 by the screens that change a client group's members. */
	public static int IS_CHANGE_GROUP_MEMEBER = 0;

	/**
	 * Matched in onActivityResult to recognise the contact picker's reply.
	 */
	private static final int ADD_MEMBER_REQUEST = 4;

	private String groupId;
	private GroupMemberAdapter adapter;
	/**
	 * Member ids of the current grid. The picker receives them, and they are subtracted from its
	 * selection so existing members are never posted again.
	 */
	private final HashSet<String> idSet = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes after super.onCreate but still before setContentView, which is the order the
		// window feature needs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_child_group_members);
		// The static flag may still hold 1 from an earlier instance, so delete mode is switched
		// off for the new grid.
		SHOW_DELETE_BUTTON = 0;
		// A string group_id wins. Otherwise the groupId extra of any type is turned into a string,
		// e.g. an Integer 12 becomes "12".
		groupId = getIntent().hasExtra("group_id") ? getIntent().getStringExtra("group_id")
				: String.valueOf(getIntent().getExtras().get("groupId"));
		String groupName = getIntent().getStringExtra("group_name");
		((TitleBar) findViewById(R.id.child_group_title)).setTitleStr(groupName == null ? "" : groupName,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// click is a field initialiser, so it is already set when onCreate hands it to the
		// adapter.
		adapter = new GroupMemberAdapter(this, 1, null, click, groupName, null);
		((MyGridView) findViewById(R.id.child_group_member_gv)).setAdapter(adapter);
		loadMembers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flag before reloading, so each change elsewhere triggers only one reload.
		if (IS_CHANGE_GROUP_MEMEBER == 1) {
			IS_CHANGE_GROUP_MEMEBER = 0;
			loadMembers();
		}
	}

	@Override
	protected void onDestroy() {
		SHOW_DELETE_BUTTON = 0;
		super.onDestroy();
	}

	private void loadMembers() {
		HttpManager.getInstance().get(this, Config.getBuddyGroupListUrl(), new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				List<MemberInfo> members = new ArrayList<MemberInfo>();
				// Emptied before refilling, so ids of removed members do not linger and block
				// re-adding them.
				idSet.clear();
				JSONArray groups = json.optJSONArray("bg");
				// A missing "bg" array leaves members empty, and the grid then shows only the add
				// cell.
				for (int i = 0; groups != null && i < groups.length(); i++) {
					JSONObject group = groups.optJSONObject(i);
					JSONArray list = group.optJSONArray("bl");
					// optString turns a numeric "i" into text, so a group id of 12 matches groupId
					// "12". Groups without a "bl" list are skipped.
					if (!groupId.equals(group.optString("i")) || list == null) {
						continue;
					}
					for (int j = 0; j < list.length(); j++) {
						JSONObject obj = list.optJSONObject(j);
						MemberInfo member = new MemberInfo();
						member.setMid(obj.optString("i"));
						member.setType(obj.optInt("t"));
						member.setName(obj.optString("n"));
						member.setHeadPath(obj.optString("p"));
						member.setCertifiStatus(obj.optInt("sts"));
						idSet.add(member.getMid());
						members.add(member);
					}
				}
				// The add cell is always placed after the real members.
				MemberInfo add = new MemberInfo();
				add.setShowType(1);
				members.add(add);
				// More than one entry means at least one real member. Two members give [m1, m2,
				// add, minus], none gives just [add].
				if (members.size() > 1) {
					MemberInfo minus = new MemberInfo();
					minus.setShowType(2);
					members.add(minus);
				}
				// Clearing first makes each load replace the grid rather than append to it.
				adapter.clear();
				adapter.appendData(members);
			}

			@Override
			public void onFailure(int code, String description) {
			}
		}, true);
	}

	/** Adds (o = 1) or removes (o = 2) clients of this group, then reloads the grid. */
	private void editMembers(int operation, List<String> uris) {
		try {
			JSONObject params = new JSONObject();
			params.put("o", operation);
			// groupId must be numeric. A NumberFormatException is caught below, and then nothing
			// is posted.
			params.put("i", Integer.parseInt(groupId));
			params.put("bl", new JSONArray(uris));
			HttpManager.getInstance().post(this, Config.getEditBuddyGroupUrl(), params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// RESULT_OK tells the caller the members changed, and the stored
					// "update_buddy_group" setting marks the buddy groups as changed for screens
					// that check it.
					setResult(RESULT_OK);
					AppConfig.setAppSettingBoolean(ChildGroupMembersActivity.this, "update_buddy_group", true);
					loadMembers();
				}

				@Override
				public void onFailure(int code, String description) {
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final GroupMemberAdapter.OnGroupMemberAdapterClick2 click = new GroupMemberAdapter.OnGroupMemberAdapterClick2() {
		@Override
		public void onClickAddMember() {
			Intent intent = new Intent(ChildGroupMembersActivity.this, AddressBookSelectActivity.class);
			// idSet is a HashSet, which is Serializable, so it travels as a serializable extra.
			intent.putExtra("ids", idSet);
			startActivityForResult(intent, ADD_MEMBER_REQUEST);
		}

		@Override
		public void onClickDeleteMember2(MemberInfo memberInfo) {
			ArrayList<String> uris = new ArrayList<String>();
			uris.add(memberInfo.getMid());
			editMembers(2, uris);
		}

		@Override
		public void onClickItemMember(MemberInfo item) {
			Intent intent;
			// Ids starting with "e" open LawyerActivity with the rest parsed as a number, e.g.
			// "e42" gives 42.
			if (item.getMid().startsWith("e")) {
				intent = new Intent(ChildGroupMembersActivity.this, LawyerActivity.class);
				intent.putExtra("id", Integer.parseInt(item.getMid().substring(1)));
			} else {
				// Other ids open ContactsOperationActivity as a registered friend with an empty
				// phone number.
				ContactInfo contactInfo = new ContactInfo();
				contactInfo.setUsr_uri(item.getMid());
				contactInfo.setPhoneNumber("");
				contactInfo.setType(item.getType());
				contactInfo.setName(item.getName());
				contactInfo.setInFriendList(true);
				contactInfo.setRegistered(true);
				intent = new Intent(ChildGroupMembersActivity.this, ContactsOperationActivity.class);
				intent.putExtra("ContactInfo", contactInfo);
			}
			startActivity(intent);
		}

		@Override
		public void onClickMinusMember() {
			// Delete mode stays on until this screen is destroyed or recreated.
			adapter.setShowDeleteButton(1);
		}

		@Override
		public void onClickGoToChildGroupMemberActivity() {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_MEMBER_REQUEST && resultCode == RESULT_OK && data != null) {
			ArrayList<String> selection = data.getStringArrayListExtra("selectLinkman");
			if (selection != null) {
				// Drops ids already in the group. A selection [a, b] with idSet {a} posts only
				// [b], and an empty remainder posts nothing.
				selection.removeAll(idSet);
				if (!selection.isEmpty()) {
					editMembers(1, selection);
				}
			}
		}
	}
}
