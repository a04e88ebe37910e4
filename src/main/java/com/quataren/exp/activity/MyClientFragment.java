/*
 * Shows the signed-in user's header, a one-row grid for the default buddy group, a list of its
 * child groups and a set of shortcut rows. onActivityCreated binds views, then draws a two-tile
 * grid and requests the group list; on success showMembers parses it, refills idSet, members and
 * the child-group adapter, and lays out the grid and rows again. Adding members (contact picker
 * result through onActivityResult), and creating, renaming or deleting child groups, each post a
 * change and then call bindGroupMembers to reload. The fields members, idSet and
 * clickChildGroupBean carry state between the parse, the picker, addMember and the long-press
 * dialogs.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.config.AppConfig;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.SysUtils;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.utils.LvshiViewUtils;
import com.quataren.common.widget.ChildGroupLongClickDialog;
import com.quataren.exp.R;
import com.quataren.exp.adapter.ChildGroupAdapter;
import com.quataren.exp.adapter.GroupMemberAdapter;
import com.quataren.exp.data.ChildGroupBean;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.helper.ITipHelper;
import com.quataren.exp.utils.HttpUtility;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.widget.MyBarCodeDialog;
import com.quataren.gstonechat.data.MemberInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MyClientFragment extends Fragment implements View.OnClickListener {
	private String TAG = "MyClentFragment";
	private TextView mSalutationTv, mBarcodeTv, mAddGroupTv;
	private SimpleDraweeView mPortraitIv;
	private LinearLayout mUserInfoRl, mChildGroupLl;
	TextView applyCertif;
	ImageView addV ;
	/**
	 * Mids of the default group's members, cleared and refilled by each getMemberInfoList run;
	 * handed to the contact picker as "ids". The HashSet drops repeated mids.
	 */
	private HashSet<String> idSet = new HashSet<String>();
	/**
	 * Window bounds from SysUtils; the grid layouts use its right edge as the usable width when
	 * spacing tiles.
	 */
	private Rect scrRect; // 屏幕大小
	public RelativeLayout mDefaultGroupRl, mDefaultGroupTitleRl;
	private GroupMemberAdapter mGroupMemberAdapter2;
	private ChildGroupAdapter mChildGroupAdapter;
	/**
	 * The child group last long-pressed in setChildGroups; the long-click dialog callbacks read it
	 * when the user picks rename or delete.
	 */
	private ChildGroupBean clickChildGroupBean;

	public static final int MY_CLIENT_TO_TO_MIPCA_CAPTURE_REQUEST_CODE = 108;
	/**
	 * Used both to launch the contact picker and to route its result to addMember in
	 * onActivityResult.
	 */
	public static final int PHONE_CONTACTS_REQUEST = 4;
	/**
	 * Raw "bl" entries of the default group. showMembers resets it to an empty array, and
	 * addMember uses it to drop contacts that are already members.
	 */
	private JSONArray members;

	// 客服
	private GroupMemberAdapter.OnGroupMemberAdapterClick2 mGroupMemberAdapterClick2 = new GroupMemberAdapter.OnGroupMemberAdapterClick2() {

		@Override
		public void onClickDeleteMember2(MemberInfo memberInfo) {

		}

		// A tile whose name equals the on_duty string opens the customer-service chat. Because the
		// match is by name, any member with that exact name takes the same branch.
		@Override
		public void onClickItemMember(MemberInfo memberInfo) {
			LogUtil.i(TAG, "onClickItemMember");
			if (getResources().getString(R.string.on_duty).equals(memberInfo.getName())) {
				HttpUtility.createClientChat(getActivity());
			} else {
				goContactsOperationActivity(memberInfo);
			}
		}

		@Override
		public void onClickAddMember() {
			// The trailing add tile (showType 1) opens the contact picker.
			gotoPhoneActivity();
		}

		@Override
		public void onClickMinusMember() {
			mGroupMemberAdapter2.setShowDeleteButton(1);
		}

		@Override
		public void onClickGoToChildGroupMemberActivity() {
			gotoPhoneActivity();
			LogUtil.i(TAG, "onClickGoToChildGroupMemberActivity");
		}
	};

	// 分组
	private ChildGroupLongClickDialog.OnChildGroupLongClickDialog onChildGroupLongClickDialog = new ChildGroupLongClickDialog.OnChildGroupLongClickDialog() {
		// The right and left buttons map to showOptionChildGroupDialog types 2 (delete) and 1
		// (rename), both for the group stored in clickChildGroupBean.
		@Override
		public void onRightClick() {
			showOptionChildGroupDialog(2, clickChildGroupBean);
		}

		@Override
		public void onLeftClick() {
			showOptionChildGroupDialog(1, clickChildGroupBean);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_my_client2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView must run first: initData writes to mPortraitIv and uses both adapters and
		// scrRect, all of which initView sets.
		initView();

		initData();
	}

	private void initView() {
		mUserInfoRl = (LinearLayout) getView().findViewById(R.id.my_client_fragment_info_rl);
		mPortraitIv = (SimpleDraweeView) getView().findViewById(R.id.my_client_fragment_portrait_civ);
		mSalutationTv = (TextView) getView().findViewById(R.id.my_client_fragment_salutation_tv);
		mBarcodeTv = (TextView) getView().findViewById(R.id.my_client_fragment_my_barcode_tv);
		mDefaultGroupTitleRl = (RelativeLayout) getView().findViewById(R.id.my_client_fragment_default_group_title_rl);
		mDefaultGroupRl = (RelativeLayout) getView().findViewById(R.id.my_client_fragment_default_group_rl);
		// Must be set before any grid layout runs, because setDefaultGroupMembersN divides this
		// width into tile gaps.
		scrRect = SysUtils.getWindowRect(getActivity());
		mAddGroupTv = (TextView) getView().findViewById(R.id.my_client_fragment_add_group_tv);
		mChildGroupLl = (LinearLayout) getView().findViewById(R.id.my_client_fragment_child_group_ll);
		mGroupMemberAdapter2 = new GroupMemberAdapter(getActivity(), 0, null, mGroupMemberAdapterClick2, null, null);
		mChildGroupAdapter = new ChildGroupAdapter(getActivity());
		mChildGroupLl.setSelected(false);

		getView().findViewById(R.id.lv_car).setOnClickListener(this);
		getView().findViewById(R.id.lv_pay_item).setOnClickListener(this);

		getView().findViewById(R.id.lv_document).setOnClickListener(this);
		getView().findViewById(R.id.lv_contact).setOnClickListener(this);
		applyCertif = (TextView) getView().findViewById(R.id.lv_application_certification);
		addV = (ImageView) getView().findViewById(R.id.lv_add_v);
		setListener();
	}

	private void initData() {
		// initCustomerService clears the adapter and lays out the on-duty and add tiles.
		// showMembers, run from the request's onSuccess, clears the adapter again and lays out the
		// fetched members.
		initAvtor();
		bindGroupMembers();
		initCustomerService();
	}

	private void setListener() {
		mUserInfoRl.setOnClickListener(this);
		mDefaultGroupRl.setOnClickListener(this);
		mBarcodeTv.setOnClickListener(this);
		mPortraitIv.setOnClickListener(this);
		mDefaultGroupTitleRl.setOnClickListener(this);
		mAddGroupTv.setOnClickListener(this);
		applyCertif.setOnClickListener(this);
	}

	public void initAvtor() {
		// When logged out, only the salutation is cleared; the portrait keeps whatever it showed
		// before.
		if (AppContext.isLogined()) {
			AppUser user = AppContext.getCurrentUser();
			LogUtil.i(TAG, "user: " + user.toString());
			user.getUri();
			mPortraitIv.setImageURI(GstoneUtil.getHeadUri(user.getAvatarPath()));

			String name = user.getName();
			mSalutationTv.setText("" + name);
		} else {
			mSalutationTv.setText("");
		}
	}

	/**
	 * Builds the minimal grid: the on-duty tile (showType 0) followed by the add tile (showType
	 * 1), with no members.
	 */
	private void initCustomerService() {
		mGroupMemberAdapter2.clear();
		List<MemberInfo> newList = new ArrayList<MemberInfo>();
		MemberInfo greenMemberInfo = new MemberInfo();
		greenMemberInfo.setName(getResources().getString(R.string.on_duty));
		greenMemberInfo.setShowType(0);
		newList.add(greenMemberInfo);

		MemberInfo addMemberInfo = new MemberInfo();
		addMemberInfo.setShowType(1);
		newList.add(addMemberInfo);

		mGroupMemberAdapter2.appendData(newList);
		setDefaultGroupMembersN();
	}

	public void bindGroupMembers() {
		// Skips the request while the fragment has no activity, such as when a reload is triggered
		// from a callback after the fragment has detached.
		if (null != getActivity()) {
			try {
				// On failure nothing is redrawn, so the grid and child rows keep their previous
				// contents.
				HttpManager.getInstance().get(getActivity(), Config.getBuddyGroupListUrl(), new IJSONCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						try {
							showMembers(json);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int code, String description) {
					}
				}, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showMembers(JSONObject json) {
		// Because members is reset here first, a response with no "bl" in group 0 gives an empty
		// member list rather than the previous one.
		members = new JSONArray();
		try {

			mGroupMemberAdapter2.clear();
			List<MemberInfo> newList = new ArrayList<MemberInfo>();
			MemberInfo greenMemberInfo = new MemberInfo();
			greenMemberInfo.setName(getResources().getString(R.string.on_duty));
			greenMemberInfo.setShowType(0);
			newList.add(greenMemberInfo);

			// getMemberInfoList runs twice. Each call clears idSet and the child groups and
			// rebuilds them, so the result is the same both times.
			if (getMemberInfoList(json).size() > 0) {
				newList.addAll(getMemberInfoList(json));

			}
			List<MemberInfo> tempList = new ArrayList<MemberInfo>();
			// Keeps the on-duty tile plus at most three members, so that with the add tile the
			// grid has no more than five tiles. For example, 6 members make 7 entries, the first 4
			// are kept, and adding the add tile gives 5. idSet still holds all 6 mids.
			if (newList.size() > 3) {
				for (int i = 0; i < 4; i++) {
					tempList.add(newList.get(i));
				}
				newList.clear();
				newList.addAll(tempList);
			}
			MemberInfo addMemberInfo = new MemberInfo();
			addMemberInfo.setShowType(1);
			newList.add(addMemberInfo);

			mGroupMemberAdapter2.appendData(newList);
			setDefaultGroupMembersN();
			// Runs after getMemberInfoList has refilled mChildGroupAdapter, so the rows match this
			// response.
			setChildGroups();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the member list "ml" (hostUri, plus hisUri when it is non-empty) and the type "t". On
	 * success it opens the group chat with the returned "gi", titled with the on_duty string.
	 * optLong gives 0 when "gi" is absent.
	 */
	public void createChatGroup(String hostUri, String hisUri, int type) {
		String url = "http://chat.example/exp/CreateGroup.do?v=1.0.0";
		try {
			JSONObject params = new JSONObject();
			ArrayList<String> uriList = new ArrayList<String>();
			uriList.add(hostUri);
			if (!TextUtils.isEmpty(hisUri)) {
				uriList.add(hisUri);
			}
			JSONArray jsonArray = new JSONArray(uriList);
			params.put("ml", jsonArray);
			params.put("t", Integer.valueOf(type));
			HttpManager.getInstance().post(getActivity(), url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					Long groupId = json.optLong("gi");
					IntentUtils.goGroupChatActivity(getActivity(), String.valueOf(groupId),
							getResources().getString(R.string.on_duty), null);
				}

				@Override
				public void onFailure(int code, String description) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置默认分组里面的用户
	 */
	void setDefaultGroupMembers2() {
		// Four-column variant using a 50dp avatar. The gap is the width left after the side
		// margins and four avatars, split into three. For example, with a 1080 px window, a 60 px
		// margin and a 150 px avatar, padding = (1080 - 120 - 600) / 3 = 120 px.
		int count = mGroupMemberAdapter2.getCount();
		int topMargin = LvshiViewUtils.dip2px(getActivity(), 14);
		int margin = LvshiViewUtils.dip2px(getActivity(), 20);
		int avatarSize = LvshiViewUtils.dip2px(getActivity(), 50);
		int padding = (scrRect.right - margin * 2 - avatarSize * 4) / 3;

		int left = margin;
		int top = topMargin;
		int itemHeight = 0;
		// count % 4 == 1 means the last row holds a single tile, for example with 5 tiles; in that
		// case the container's padding is cleared.
		if (1 == (count % 4)) {
			mDefaultGroupRl.setPadding(0, 0, 0, 0);
		}
		for (int i = 0; i < count; ++i) {
			View convertView = null;
			// Existing children are passed back as convertView so the adapter can rebind them;
			// only new views are added further down.
			if (mDefaultGroupRl.getChildCount() > i) {
				convertView = mDefaultGroupRl.getChildAt(i);
			}
			View v = mGroupMemberAdapter2.getView(i, convertView, mDefaultGroupRl);
			if (itemHeight == 0) {
				// Height is taken once, from the first tile. A raw pixel count read as a
				// MeasureSpec has mode UNSPECIFIED, so an unmeasured view reports its own
				// preferred height.
				if (v.getMeasuredHeight() == 0) {
					v.measure(avatarSize, avatarSize);
				}
				itemHeight = v.getMeasuredHeight();
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
			params.leftMargin = left;
			params.topMargin = top;
			params.width = avatarSize;
			params.height = itemHeight;
			v.setLayoutParams(params);

			// After every fourth tile the next one wraps to a new row: left returns to the margin
			// and top grows by the tile height plus the same gap used horizontally.
			if ((i + 1) % 4 == 0) {
				left = margin;
				top += itemHeight + padding;
			} else {
				left += avatarSize + padding;
			}
			if (null == convertView) {
				mDefaultGroupRl.addView(v);
			}
		}
		// Drops children left over from a longer earlier list, so the view count equals the
		// adapter count.
		if (mDefaultGroupRl.getChildCount() > count) {
			mDefaultGroupRl.removeViews(count, mDefaultGroupRl.getChildCount() - count);
		}
	}

	/**
	 * Finds the group whose "i" is 0 in "bg" and takes its "bl" list as members. If "bg" is
	 * missing or malformed, members keeps its earlier value. Each member fills idSet with its "i".
	 * idSet is later passed to the contact picker as ids to mark as present. The other groups go
	 * to mChildGroupAdapter.
	 */
	private List<MemberInfo> getMemberInfoList(JSONObject json) {
		idSet.clear();
		mChildGroupAdapter.clear();
		JSONArray bgJsonArray;
		try {
			// getJSONArray throws when "bg" is missing, and getInt throws on an entry without "i".
			// Either throw lands in the silent catch, so child groups added before the bad entry
			// stay in the adapter.
			bgJsonArray = json.getJSONArray("bg");
			for (int i = 0; i < bgJsonArray.length(); i++) {
				JSONObject obj = bgJsonArray.getJSONObject(i);
				if (obj.getInt("i") == 0) {
					if (obj.has("bl")) {
						members = obj.getJSONArray("bl");
						LogUtil.i(TAG, "showMembers:" + members.toString());
					}
				} else {
					// Every entry with a nonzero "i" becomes a child-group row, with "n" as its
					// name.
					mChildGroupAdapter.getList().add(new ChildGroupBean(obj.getInt("i"), obj.getString("n")));
				}
			}

		} catch (Exception e) {
		}

		List<MemberInfo> memberInfoList = new ArrayList<MemberInfo>();
		try {
			if (members != null) {
				for (int i = 0; i < members.length(); i++) {
					JSONObject obj = members.getJSONObject(i);
					MemberInfo member = new MemberInfo();
					// The opt getters never throw on missing keys: a missing "i", "n" or "p" gives
					// "", and a missing "t" or "sts" gives 0.
					member.setMid(obj.optString("i"));
					member.setType(obj.optInt("t"));
					member.setName(obj.optString("n"));
					member.setHeadPath(obj.optString("p"));
					member.setCertifiStatus(obj.optInt("sts"));
					idSet.add(member.getMid());
					memberInfoList.add(member);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtil.i(TAG, "memberlsit size:" + memberInfoList.size());
		return memberInfoList;
	}

	/**
	 * The launch goes through the activity's startActivityForResult, so the result arrives through
	 * the host activity. The picker receives the current idSet to mark existing members.
	 */
	private void gotoPhoneActivity() {
		LogUtil.e("TASK", "&=gotoPhoneActivity==========================>>");
		Intent intent = new Intent(getActivity(), AddressBookSelectActivity.class);
		intent.putExtra("ids", idSet);
		intent.putExtra("invitation", true);
		intent.putExtra("show_type", 2);
		intent.putExtra("requestCode", PHONE_CONTACTS_REQUEST);
		getActivity().startActivityForResult(intent, PHONE_CONTACTS_REQUEST);
	}

	/**
	 * Expects data to carry a "selectLinkman" list, whose size is read right away. Contacts
	 * already in members are removed first. For example, selecting [a, b] while a is a member
	 * posts only [b].
	 */
	public void addMember(Intent data) {

		List<String> selection = data.getStringArrayListExtra("selectLinkman");
		LogUtil.i(TAG, "addMember data:" + data.getDataString());
		LogUtil.i(TAG, "selection size:" + selection.size());
		// With members still null, no filtering happens and every selected contact is posted.
		if (members != null) {
			ArrayList<String> arrString = new ArrayList<String>();
			try {
				for (int i = 0; i < selection.size(); i++) {
					String uri = selection.get(i);
					for (int j = 0; j < members.length(); j++) {
						if (uri.equals(members.getJSONObject(j).optString("i"))) {
							arrString.add(uri);
						}
					}
				}
				// 去掉已在分组中的成员
				selection.removeAll(arrString);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if (selection.size() == 0) {
			LogUtil.i(TAG, "selection size:" + selection.size());
		} else {
			JSONArray arrayJson = new JSONArray();
			for (String str : selection) {
				LogUtil.i(TAG, "selection str" + str);
				arrayJson.put(str);
			}
			try {

				if (selection.size() > 0) {
					JSONObject params = new JSONObject();
					// Operation 1 on group 0, the same id getMemberInfoList treats as the default
					// group, adding the uris in "bl". On success the whole view reloads.
					params.put("o", Integer.parseInt("1"));
					params.put("i", Integer.parseInt("0"));
					params.put("bl", arrayJson);

					HttpManager.getInstance().post(getActivity(), Config.getEditBuddyGroupUrl(), params,
							new IJSONCallback() {
								@Override
								public void onSuccess(JSONObject json) {
									try {
										bindGroupMembers();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int code, String description) {
								}
							}, true);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * type 0 creates a group and gets a null bean; type 1 renames and type 2 deletes, and only
	 * those two read childGroupBean. Any other value is handled like type 2.
	 */
	private void showOptionChildGroupDialog(final int type, final ChildGroupBean childGroupBean) {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_rounded_miaobian);
		dialog.setContentView(R.layout.dialog_option_group);
		LinearLayout deleteDescriptionLl = (LinearLayout) dialog
				.findViewById(R.id.dialog_add_or_update_delete_description_ll);
		final EditText editText = (EditText) dialog.findViewById(R.id.dialog_add_or_update_et);
		TextView dialogTitleTv = (TextView) dialog.findViewById(R.id.dialog_add_or_update_title_tv);
		TextView cancelTv = (TextView) dialog.findViewById(R.id.dialog_add_or_update_cancel_tv);
		TextView confirmTv = (TextView) dialog.findViewById(R.id.dialog_add_or_update_confirm_tv);

		if (type == 1) {
			// Prefills the current name and places the cursor at its end.
			editText.setText(childGroupBean.getName());
			editText.setSelection(childGroupBean.getName().length());
			dialogTitleTv.setText("编辑分组");
			// Runs before dialog.show() so that the window flags and soft-input mode are in place
			// when the window first appears.
			showInputDialog(dialog);
		} else if (type == 0) {
			dialogTitleTv.setText("新建分组");
			editText.setHint("请输入分组名称");
			showInputDialog(dialog);
		} else {
			dialogTitleTv.setText("删除分组：" + childGroupBean.getName());
			deleteDescriptionLl.setVisibility(View.VISIBLE);
			// The delete form hides the name field, and the confirm handler does not check the
			// text for type 2.
			editText.setVisibility(View.GONE);
		}

		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		confirmTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String groupName = editText.getText().toString().trim();
				if (type == 2) {
					dialog.dismiss();
					deleteChildGroup(childGroupBean);
				} else {
					// A blank or whitespace-only name keeps the dialog open and shows a toast
					// instead of sending a request.
					if (TextUtils.isEmpty(groupName)) {
						ToastUtils.makeText(getActivity(), "分组名称不能为空", 0);
					} else {
						dialog.dismiss();
						if (type == 0) {
							addChildGroup(groupName);
						} else if (type == 1) {
							// The bean is renamed before the request is sent, so its local name
							// changes even if the post fails.
							childGroupBean.setName(groupName);
							updateChildGroup(childGroupBean);
						}
					}
				}

			}
		});

		dialog.show();

	}

	/**
	 * Buddy-group endpoint ops: 1 creates ("n"), 2 renames ("n", "i") and 3 deletes ("i"). Each
	 * success reloads the default grid and the child groups.
	 */
	private void addChildGroup(String groupName) {
		// On success the reload rebuilds the child rows from the server list, so the new group
		// appears only after the round trip.
		JSONObject params;
		try {
			params = new JSONObject();
			params.put("o", Integer.parseInt("1"));
			params.put("n", groupName);
			HttpManager.getInstance().post(getActivity(), Config.getBuddyGroupUrl(), params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						bindGroupMembers();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the bean's id with its already updated name.
	 */
	private void updateChildGroup(ChildGroupBean childGroupBean) {
		JSONObject params;
		try {
			params = new JSONObject();
			params.put("o", Integer.parseInt("2"));
			params.put("n", childGroupBean.getName());
			params.put("i", childGroupBean.getId());
			HttpManager.getInstance().post(getActivity(), Config.getBuddyGroupUrl(), params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					bindGroupMembers();
				}

				@Override
				public void onFailure(int code, String description) {

				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs after the confirm dialog is dismissed; the row disappears only when the reload on
	 * success redraws the list.
	 */
	private void deleteChildGroup(ChildGroupBean childGroupBean) {
		JSONObject params;
		try {
			params = new JSONObject();
			params.put("o", Integer.parseInt("3"));
			params.put("i", childGroupBean.getId());
			HttpManager.getInstance().post(getActivity(), Config.getBuddyGroupUrl(), params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					bindGroupMembers();

				}

				@Override
				public void onFailure(int code, String description) {
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the member page for the default group (id "0"). The result goes to the host activity
	 * under ChildGroupAdapter's request code.
	 */
	private void gotoChildGroupMemberActivity() {
		Intent defaultGroupintent = new Intent(getActivity(), ChildGroupMembersActivity.class);
		defaultGroupintent.putExtra("group_id", "0");
		defaultGroupintent.putExtra("group_name", "客户");
		getActivity().startActivityForResult(defaultGroupintent, ChildGroupAdapter.SHOW_CHILD_GROUP_MEMBER_REQUEST);
	}

	/**
	 * Builds a ContactInfo marked as friend and registered, with an empty phone number.
	 */
	private void goContactsOperationActivity(MemberInfo item) {
		ContactInfo contactInfo = new ContactInfo();
		contactInfo.setUsr_uri(item.getMid());
		contactInfo.setPhoneNumber("");
		contactInfo.setType(item.getType());
		contactInfo.setName(item.getName());
		contactInfo.setInFriendList(true);
		contactInfo.setRegistered(true);

		Intent intent;
		// A mid starting with "e" opens LawyerActivity with the rest parsed as an int, so "e42"
		// gives id 42. The rest must be a decimal int, or parseInt throws.
		if (item.getMid().startsWith("e")) {
			intent = new Intent(getActivity(), LawyerActivity.class);
			intent.putExtra("id", Integer.parseInt(item.getMid().substring(1)));
		} else {
			intent = new Intent(getActivity(), ContactsOperationActivity.class);
		}

		LogUtil.i(TAG, "goContactsOperationActivity");

		intent.putExtra("ContactInfo", contactInfo);
		getActivity().startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Every click is ignored when logged out or offline, including the shortcut rows.
		if (!AppContext.isLogined() || !AndroidUtil.isNetworkAvailable(getActivity())) {
			return;
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.my_client_fragment_info_rl:
			if (AppContext.isLogined()) {
				intent = new Intent(getActivity(), LawyerActivity.class);

				getActivity().startActivity(intent);
			}
			break;
		case R.id.my_client_fragment_portrait_civ:
			intent = new Intent(getActivity(), LawyerActivity.class);
			getActivity().startActivity(intent);

			break;

		case R.id.lv_application_certification:

			HashMap<String, Object> maps = new HashMap<String, Object>();
			// Passed through Tools.activityJump as an extra telling the certification screen where
			// it was opened from.
			maps.put("from_main_page", true);
			Tools.activityJump(getActivity(), BecomeCertifyLawyerActivity.class, false, maps);
			break;

		case R.id.my_client_fragment_my_barcode_tv:

			MyBarCodeDialog myBarCodeDialog = new MyBarCodeDialog(getActivity());
			myBarCodeDialog.setOnDismissListener(new Dialog.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
				}
			});
			myBarCodeDialog.show();
			break;
		// 进入分组成员页面
		case R.id.my_client_fragment_default_group_title_rl:
			gotoChildGroupMemberActivity();
			break;
		case R.id.my_client_fragment_add_group_tv:
			// Type 0 opens the create-group form, so no bean is needed.
			showOptionChildGroupDialog(0, null);
			break;
		case R.id.lv_car:
			AppUser currentUser = AppContext.getCurrentUser();
			// An uncertified user is sent to certification first; a null user goes straight to the
			// search screen.
			if (currentUser != null && !currentUser.isCertified()) {
				new ITipHelper().toCertify(getActivity());
			} else {
				Tools.activityJump(getActivity(), SearchExpertMainActivity.class, false);
			}

			break;
		case R.id.lv_pay_item:
			Tools.activityJump(getActivity(), ProjectManagementActivity.class, false);

			break;
		case R.id.lv_document:
			Tools.activityJump(getActivity(), MyDocumentActivity.class, false);
			break;
		case R.id.lv_contact:
			Tools.activityJump(getActivity(), AddressBookActivity.class, false);
			break;

		default:
			break;
		}
	}

	/**
	 * Clears the two flags that keep a dialog window from taking focus or showing the input
	 * method, so the EditText can be typed into, and asks for the keyboard to be shown.
	 */
	private void showInputDialog(final Dialog dialog) {

		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
		if (AppContext.isLogined()) {
			// The flag is cleared before reloading, so each time it is set elsewhere it triggers
			// one reload.
			if (AppConfig.getAppSettingBoolean(getActivity(), "update_buddy_group")) {
				AppConfig.setAppSettingBoolean(getActivity(), "update_buddy_group", false);
				if (mGroupMemberAdapter2 != null) {
					bindGroupMembers();
				}
			}
			if (mPortraitIv != null) {
				initAvtor();
			}
			// Assumes a logged-in session always has a current user. Certified users see the V
			// badge instead of the apply link.
			if (AppContext.getCurrentUser().isCertified()) {
				applyCertif.setVisibility(View.GONE);
				addV.setVisibility(View.VISIBLE);
			} else {
				addV.setVisibility(View.GONE);
				if (applyCertif.getVisibility() == View.GONE) {
					applyCertif.setVisibility(View.VISIBLE);
				}
			}

		}

	}

	@Override
	public void onStart() {
		LogUtil.i(TAG, "onResume");
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.i(TAG, "onActivityResult");
		// Only successful results that carry data are handled; the capture request code is
		// accepted but does nothing.
		if (Activity.RESULT_OK == resultCode) {
			if (data != null) {
				switch (requestCode) {
				case MY_CLIENT_TO_TO_MIPCA_CAPTURE_REQUEST_CODE:
					break;
				case PHONE_CONTACTS_REQUEST:
					addMember(data);
					break;
				default:

					break;
				}

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 设置子分组: one row per group; a long press offers renaming or deleting it.
	 */
	void setChildGroups() {
		// Rows are rebuilt from scratch on each call, with no view reuse.
		mChildGroupLl.removeAllViews();
		for (int i = 0; i < mChildGroupAdapter.getCount(); i++) {
			final ChildGroupBean childGroupBean = mChildGroupAdapter.getItem(i);
			View v = mChildGroupAdapter.getView(i, null, mChildGroupLl);
			v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Each listener captures its own bean. Storing it in the field lets the shared
					// dialog callbacks act on the row that was pressed, and returning true
					// consumes the long press.
					clickChildGroupBean = childGroupBean;
					new ChildGroupLongClickDialog(getActivity(), onChildGroupLongClickDialog).show();
					return true;
				}
			});
			mChildGroupLl.addView(v);
		}
	}

	/**
	 * 设置默认分组里面的用户
	 */
	void setDefaultGroupMembersN() {
		// getResources() throws when the fragment is not attached, and this runs from network
		// callbacks, hence the activity check.
		if (null != getActivity()) {

			int count = mGroupMemberAdapter2.getCount();
			int topMargin = LvshiViewUtils.dip2px(getActivity(), 14);
			int margin = LvshiViewUtils.dip2px(getActivity(), 20);
			int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_new);
			// Five columns with the avatar_size_new dimension. For example, with a 1080 px window,
			// a 60 px margin and a 150 px avatar, padding = (1080 - 120 - 750) / 4 = 52 px, after
			// integer division.
			int padding = (scrRect.right - margin * 2 - avatarSize * 5) / 4;

			int left = margin;
			int top = topMargin;
			int itemHeight = 0;
			if (1 == (count % 5)) {
				mDefaultGroupRl.setPadding(0, 0, 0, 0);
			}
			for (int i = 0; i < count; ++i) {

				View convertView = null;
				if (mDefaultGroupRl.getChildCount() > i) {
					convertView = mDefaultGroupRl.getChildAt(i);
				}

				View v = mGroupMemberAdapter2.getView(i, convertView, mDefaultGroupRl);
				if (itemHeight == 0) {
					if (v.getMeasuredHeight() == 0) {
						v.measure(avatarSize, avatarSize);
					}
					itemHeight = v.getMeasuredHeight();
				}

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
				params.leftMargin = left;
				params.topMargin = top;
				params.width = avatarSize;
				params.height = itemHeight;
				v.setLayoutParams(params);

				// Wraps after every fifth tile. With showMembers capping the list at five tiles,
				// its grid fills a single row.
				if ((i + 1) % 5 == 0) {
					left = margin;
					top += itemHeight + padding;
				} else {
					left += avatarSize + padding;
				}
				if (null == convertView) {

					mDefaultGroupRl.addView(v);
				}

			}
			if (mDefaultGroupRl.getChildCount() > count) {
				mDefaultGroupRl.removeViews(count, mDefaultGroupRl.getChildCount() - count);
			}
		}
	}

}
