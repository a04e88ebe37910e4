/*
 * Shows a chat group's members and settings, and handles renaming, member add and remove, leaving
 * the group, and a few jumps to other screens. initView reads the intent extras and wires the
 * views, then bindGroupMembers fetches the group over HTTP. showMembers2 parses the reply through
 * getMemberInfoList and fills the member grid and the name and description views. Each action
 * posts to the server and, on success, either re-fetches the group or deletes the local group
 * data, updates MainActivity's static group collections and finishes with a "close" result. The
 * parsed state (members, memberInfoList, idSet and the three id maps) lives in fields shared by
 * these steps, and closeWindow returns it on back press.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.quataren.common.FragmentCallback;
import com.quataren.common.config.AppConfig;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.SysUtils;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.InputDialog;
import com.quataren.exp.R;
import com.quataren.exp.adapter.GroupMemberAdapter;
import com.quataren.exp.adapter.MemberAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.widget.MyGridView;
import com.quataren.exp.widget.TipsDialog;
import com.quataren.gstonechat.data.ChatGroupInfo;
import com.quataren.gstonechat.data.MemberInfo;
import com.quataren.gstonechat.util.ChatMessageUtils;
import com.quataren.gstonechat.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMembersActivity extends FragmentActivity implements View.OnClickListener, FragmentCallback {
    /**
     * Request codes for startActivityForResult; onActivityResult handles QR_SCAN_REQUEST and
     * PHONECONTACTSREQUEST, and a LOGIN_WEB_REQUEST result falls to its default branch.
     */
    private static final int QR_SCAN_REQUEST = 1;
    private static final int LOGIN_WEB_REQUEST = 2;
    private static final int PHONECONTACTSREQUEST = 4;

    /**
     * Uses the runtime class's simple name as the log tag.
     */
    private String TAG = ChatMembersActivity.this.getClass().getSimpleName();

    /**
     * Alias of this, used as the Context inside the anonymous HTTP callbacks and listeners.
     */
    private ChatMembersActivity mActivity = this;

    private String mGroupId;
    private String groupName;
    private String groupDescription;

    private MemberAdapter adapter;
    private RelativeLayout fl_reGroupname;

    /**
     * Raw "mb" array from the latest group reply, reassigned on every getMemberInfoList call;
     * addMember checks it to skip people who are already members, and it is forwarded as a string
     * to FindChatLogActivity.
     */
    private JSONArray members;
    private MyGridView mChildGroupMemberGv;
    private TextView tvGroupName;
    private EditText tvGroupInfo;
    private String default_title;
    /**
     * Set true by a successful doRename and false when a rename fails or is auto-cleared;
     * closeWindow uses it to decide whether a "name" extra must always be returned.
     */
    private boolean dirty = false;
    /**
     * Intent extra "st", passed unchanged into each new GroupMemberAdapter.
     */
    private String st;
    private Rect scrRect;
    private TipsDialog exitGroupDialog;
    /**
     * True when the reply's "gt" is 4; it hides the rename row and suppresses the add and minus
     * cells in the grid.
     */
    private boolean mIsGreen = false;
    /**
     * True when the reply's owner id "oi" equals the current user's uri; it decides whether the
     * minus cell appears and whether leaving calls exitGroup or selfKillGroupMember.
     */
    private boolean mIsOwner = false;
    private GroupMemberAdapter mGroupMemberAdapter;
    /**
     * Ids of members whose "sas" is 0; cleared and rebuilt on each parse and handed to the contact
     * picker as "ids".
     */
    private HashSet<String> idSet = new HashSet<String>();
    /**
     * The three maps below are keyed by member id and are not cleared between refreshes; the name
     * and head maps only get ids starting with "u", while the certify map gets every member.
     */
    private HashMap<String, String> mNameMap = new HashMap<String, String>();
    private HashMap<String, String> mHeadPathMap = new HashMap<String, String>();
    private HashMap<String, Integer> mCertifyhMap = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_members);
        // Resets the static flag shared with ChildGroupMembersActivity; onDestroy does the same,
        // so the flag is 0 both when this screen opens and after it closes.
        ChildGroupMembersActivity.SHOW_DELETE_BUTTON = 0;
        initView();
    }


    /**
     * Builds the result for back press: the three id maps plus a group name, always with
     * RESULT_OK. When dirty, a name is always put, formatted from memberInfoList if groupName is
     * empty. Otherwise a name is only put if groupName is set or the member list is non-empty.
     */
    private void closeWindow() {
        Intent data = new Intent();
        data.putExtra("name_map", mNameMap);
        data.putExtra("head_map", mHeadPathMap);
        data.putExtra("certify_map", mCertifyhMap);
        if (dirty) {
            if (!TextUtils.isEmpty(groupName))
                data.putExtra("name", groupName);
            else
                data.putExtra("name", CommonUtils.formatGroupName(memberInfoList));
            setResult(RESULT_OK, data);
        } else {
            if (!TextUtils.isEmpty(groupName))
                data.putExtra("name", groupName);
            else if (!memberInfoList.isEmpty())
                data.putExtra("name", CommonUtils.formatGroupName(memberInfoList));
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Intent extra "title", forwarded to FindChatLogActivity when the chat log is opened.
     */
    String title = "";

    private void initView() {

        TitleBar mTitleBar = (TitleBar) findViewById(R.id.chat_member_title);
        // The first listener calls finish() directly rather than closeWindow, so on that path none
        // of the map or name extras are set; the second saves the name and description through
        // doRenameNew.
        mTitleBar.setRightStr(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        }, "更多", "保存", new View.OnClickListener() {
            public void onClick(View v) {
                doRenameNew();
            }
        });
        // The extras must be read before bindGroupMembers, because the request URL and every later
        // call use mGroupId.
        mGroupId = getIntent().getStringExtra("groupId");
        default_title = getIntent().getStringExtra("default_title");
        title = getIntent().getStringExtra("title");
        st = getIntent().getStringExtra("st");
        fl_reGroupname = (RelativeLayout) findViewById(R.id.fl_reGroupname);
        fl_reGroupname.setOnClickListener(this);
        mChildGroupMemberGv = (MyGridView) findViewById(R.id.child_group_member_gv);

        View layMenu = findViewById(R.id.layMenu);
        View vRename = layMenu.findViewById(R.id.tvRename);
        vRename.setOnClickListener(this);
        View vFiles = layMenu.findViewById(R.id.tvFiles);
        vFiles.setOnClickListener(this);
        tvGroupName = (TextView) layMenu.findViewById(R.id.tvGroupName);
        tvGroupInfo = (EditText) layMenu.findViewById(R.id.group_info);
        // The EditText would otherwise take initial focus; clearing it keeps the description field
        // from grabbing input on open.
        tvGroupInfo.clearFocus();//ederit默认为第一个获取焦点

        scrRect = SysUtils.getWindowRect(this);
        // Runs after every view is looked up, because the asynchronous reply writes to
        // tvGroupName, tvGroupInfo, fl_reGroupname and the grid.
        bindGroupMembers();
        findViewById(R.id.tvChats).setOnClickListener(this);
        findViewById(R.id.tvExit).setOnClickListener(this);
    }

    /**
     * Fetches the group info with a GET. Success hands the JSON to showMembers2. A failure code of
     * 1014 is treated as the user having been removed from the group, and any other failure only
     * shows the server's description.
     */
    private void bindGroupMembers() {
        try {
            String url = Config.getGroupInfoUrl(mGroupId);
            final IJSONCallback callback = new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        showMembers2(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String description) {
                    // Removal clean-up: deletes the local messages, resets the group's stored last
                    // time to "0", deletes the local group, drops it from MainActivity's list and
                    // id set, records it in the removed-id set, then finishes with the "close"
                    // result.
                    if (code == 1014) {
                        LocalDataManager.getInstance(mActivity).deleteChatMessage(mGroupId);
                        AppConfig.setAppSettingString(mActivity, "group_" + mGroupId + "_last_time", "0");
                        LocalDataManager.getInstance(mActivity).deleteChatGroup(mGroupId);

                        for (int i = 0; i < MainActivity.CHAT_GROUP_LIST.size(); i++) {
                            if (MainActivity.CHAT_GROUP_LIST.get(i).getGroupId().equals(mGroupId)) {
                                MainActivity.CHAT_GROUP_LIST.remove(i);
                                MainActivity.CHAT_GROUP_IDS_SET.remove(mGroupId);
                                MainActivity.CHAT_GROUP_REMOVE_ID_SET.add(mGroupId);
                            }
                        }
                        goChatGroupActivity();
                        ToastUtils.makeText(mActivity, "您已被移出群组");
                    } else {
                        ToastUtils.makeText(ChatMembersActivity.this, description, Toast.LENGTH_SHORT);
                    }
                }
            };

            HttpManager.getInstance().get(this, url, callback, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a group reply. An empty parsed member list is handled exactly like the 1014 removal
     * case. Otherwise it reads the name, description, members, type and owner, sets the rename
     * row's visibility, and builds a fresh adapter and cell list for the grid.
     */
    private void showMembers2(JSONObject json) {
        try {

            // Assigns the field that closeWindow later reads, not the local list declared further
            // down.
            memberInfoList = getMemberInfoList(json);
            if (memberInfoList.size() == 0) {
                LocalDataManager.getInstance(mActivity).deleteChatMessage(mGroupId);
                AppConfig.setAppSettingString(mActivity, "group_" + mGroupId + "_last_time", "0");
                LocalDataManager.getInstance(mActivity).deleteChatGroup(mGroupId);

                for (int i = 0; i < MainActivity.CHAT_GROUP_LIST.size(); i++) {
                    if (MainActivity.CHAT_GROUP_LIST.get(i).getGroupId().equals(mGroupId)) {
                        MainActivity.CHAT_GROUP_LIST.remove(i);
                        MainActivity.CHAT_GROUP_IDS_SET.remove(mGroupId);
                        MainActivity.CHAT_GROUP_REMOVE_ID_SET.add(mGroupId);
                    }
                }
                goChatGroupActivity();
                ToastUtils.makeText(mActivity, "您已被移出群组");

            } else {


                groupName = json.optString("gn");
                groupDescription = json.optString("gd");
                members = json.getJSONArray("mb");
                int groupType = json.optInt("gt");
                String ownerId = json.optString("oi");
                if (groupType == 4) {
                    mIsGreen = true;
                }
                // optString returns "" rather than null for a missing "oi", so equals is called on
                // a non-null value.
                if (ownerId.equals(AppContext.getCurrentUser().getUri())) {
                    mIsOwner = true;
                }
                LogUtil.e("JSON", "&ChatMembersActivity===" + json.toString());
                // More than two members shows the rename row unless the group is type 4. With two
                // or fewer, a row that is still visible is hidden and the name is cleared on the
                // server through doRename("", true). Because of the visibility check, this only
                // fires on the change, e.g. when a refresh after deletion drops the count from 3
                // to 2.
                if (memberInfoList.size() > 2) {
                    if (!mIsGreen) {
                        fl_reGroupname.setVisibility(View.VISIBLE);
                    } else {
                        fl_reGroupname.setVisibility(View.GONE);
                    }
                } else {
                    if (fl_reGroupname.getVisibility() == View.VISIBLE) {
                        fl_reGroupname.setVisibility(View.GONE);
                        // Reset first so only the doRename outcome sets it; a success makes it
                        // true again and makes closeWindow return a formatted name.
                        dirty = false;
                        doRename("", true);
                    }

                }
                if (!TextUtils.isEmpty(groupName)) {
                    tvGroupName.setText(groupName);
                } else {
                    tvGroupName.setText(R.string.unnamed);
                }

                if (!TextUtils.isEmpty(groupDescription)) {
                    tvGroupInfo.setText(groupDescription);
                } else {
                    tvGroupInfo.setText("");
                }

                // This local list shadows the memberInfoList field and only feeds the grid; a new
                // adapter replaces the old one on every refresh.
                List<MemberInfo> memberInfoList = new ArrayList<MemberInfo>();
                mGroupMemberAdapter = new GroupMemberAdapter(mActivity, 1, "确定移除该成员?", mGroupMemberAdapterClick, groupName, st);
                mChildGroupMemberGv.setAdapter(mGroupMemberAdapter);

                // Each getMemberInfoList call parses again and repeats its side effects: clearing
                // and refilling idSet, reassigning members, writing the maps and updating the
                // cached group in MainActivity.
                if (getMemberInfoList(json).size() > 0) {
                    memberInfoList.addAll(getMemberInfoList(json));
                }
                // Green groups (type 4) get neither the add nor the minus cell; others always get
                // an add cell, and owners also get a minus cell when there are members.
                if (!mIsGreen) {
                    boolean hasMembers = memberInfoList.size() > 0;
                    // add button
                    MemberInfo addMemberInfo = new MemberInfo();
                    addMemberInfo.setShowType(1);
                    memberInfoList.add(addMemberInfo);
                    if (hasMembers) {
                        if (mIsOwner) {
                            // minus button
                            MemberInfo minousMemberInfo = new MemberInfo();
                            minousMemberInfo.setShowType(2);
                            memberInfoList.add(minousMemberInfo);
                        }
                    }
                }
                // Pads the list up to a multiple of columnCount with type-3 cells. With
                // columnCount 1, five cells give allCount 1*((5+0)/1)=5 and no padding. With a
                // value of 4, the same five would give (5+3)/4=2 rows, 8 slots and 3 placeholders.
                int dataCount = memberInfoList.size();
                int columnCount = 1;
                int allCount = columnCount * ((dataCount + columnCount - 1) / columnCount);
                int emptyCount = allCount - dataCount;
                while (emptyCount > 0) {
                    --emptyCount;
                    // empty placeholder cell
                    MemberInfo emptyMemberInfo = new MemberInfo();
                    emptyMemberInfo.setShowType(3);
                    memberInfoList.add(emptyMemberInfo);
                }
                mGroupMemberAdapter.appendData(memberInfoList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ArrayList<MemberInfo> memberInfoList = new ArrayList<MemberInfo>();

    /**
     * Parses "mb" into MemberInfo objects. The display name is "nn", falling back to "n". The head
     * path is "p", or "" when absent. Only ids starting with "u" enter the returned list.
     * getString and getInt throw on a missing "i" or "t", and the catch then ends the loop,
     * keeping the members parsed so far.
     */
    private ArrayList<MemberInfo> getMemberInfoList(JSONObject json) {
        String currentGroupName = "";
        idSet.clear();
        ArrayList<MemberInfo> memberInfoList = new ArrayList<>();
        try {
            currentGroupName = json.optString("gn");
            members = json.getJSONArray("mb");
            // getJSONArray throws on a missing or non-array "mb" instead of returning null, so
            // that case lands in the catch with an empty list.
            if (members != null)
                for (int i = 0; i < members.length(); i++) {
                    JSONObject obj = members.getJSONObject(i);
                    MemberInfo member = new MemberInfo();
                    member.setMid(obj.getString("i"));
                    Log.v("TAG", obj.getString("i"));
                    member.setType(obj.getInt("t"));
                    String name = obj.optString("nn", "");
                    if (TextUtils.isEmpty(name))
                        member.setName(obj.optString("n", ""));
                    else
                        member.setName(name);
                    member.setCertifiStatus(obj.optInt("sts"));
                    member.setStatus(obj.optInt("sas"));
                    if (obj.has("p"))
                        member.setHeadPath(obj.optString("p"));
                    else
                        member.setHeadPath("");
                    if (obj.optString("i").startsWith("u")) {
                        mHeadPathMap.put((obj.optString("i")), obj.optString("p"));
                        mNameMap.put((obj.optString("i")), member.getName());
                    }

                    mCertifyhMap.put(obj.optString("i"), obj.optInt("sts"));

                    // Only members that carry "sas" with value 0 go into idSet, whatever their id
                    // prefix.
                    if (obj.has("sas")) {
                        if (obj.optInt("sas") == 0) {
                            idSet.add(member.getMid());
                        }
                    }
                    if (obj.optString("i").startsWith("u"))
                        memberInfoList.add(member);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Writes the parsed members and name into the matching cached group in MainActivity.
        // Unless the current user appears in the parsed list with status 1, the group's
        // getExistMembers result replaces the parsed list. If no cached group matches, the parsed
        // list is returned as is.
        for (ChatGroupInfo chatGroup : MainActivity.CHAT_GROUP_LIST) {
            if (chatGroup.getGroupId().equals(mGroupId)) {

                chatGroup.setAllMembers(memberInfoList);
                boolean isExist = true;
                for (MemberInfo self : memberInfoList) {
                    if (self.getMid().equals(AppContext.getCurrentUser().getUri())) {
                        if (self.getStatus() == 1) {
                            isExist = false;
                        }
                    }
                }

                chatGroup.setGroupName(currentGroupName);

                if (isExist) {
                    memberInfoList = chatGroup.getExistMembers();
                }
            }
        }

        LogUtil.i("chatmembersactivity", "memberlsit size:" + memberInfoList.size());
        return memberInfoList;
    }

    /**
     * Grid callbacks: the add cell opens the contact picker, the minus cell switches the adapter
     * into delete mode, and a delete tap kicks that member. Tapping a member and the child-group
     * jump do nothing here.
     */
    private GroupMemberAdapter.OnGroupMemberAdapterClick2 mGroupMemberAdapterClick = new GroupMemberAdapter.OnGroupMemberAdapterClick2() {
        @Override
        public void onClickItemMember(MemberInfo memberInfo) {

        }

        @Override
        public void onClickAddMember() {
            gotoPhoneActivity();
        }

        @Override
        public void onClickMinusMember() {
            mGroupMemberAdapter.setShowDeleteButton(1);
        }

        @Override
        public void onClickDeleteMember2(final MemberInfo memberInfo) {
            deleteGroupMember(memberInfo);
        }

        @Override
        public void onClickGoToChildGroupMemberActivity() {
        }
    };

    /**
     * Posts the group id and member id to the kick endpoint. On success it calls bindGroupMembers,
     * which rebuilds the grid with a new adapter from the fresh reply.
     */
    private void deleteGroupMember(final MemberInfo memberInfo) {
        try {
            JSONObject params = new JSONObject();
            params.put("gi", mGroupId);
            params.put("mi", memberInfo.getMid());
            String url = Config.getKickGroupMemberUrl();
            final IJSONCallback callback = new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        LogUtil.i(TAG, "delete member return json: " + json.toString());

                        bindGroupMembers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String description) {
                    ToastUtils.makeText(mActivity, description, Toast.LENGTH_SHORT);
                }
            };
            HttpManager.getInstance().post(mActivity, url, params, callback, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goCheckFileActivity() {
        // The extra key here is "groupID", which differs in case from the "groupId" key this
        // screen reads.
        Intent intent = new Intent(this, GroupDocActivity.class);
        intent.putExtra("groupID", mGroupId);
        startActivity(intent);

    }

    /**
     * Opens the input dialog prefilled with the current name; the entered text comes back through
     * onFragmentResult, which calls doRename.
     */
    private void renameGroup() {
        final InputDialog dialog = new InputDialog();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.menu_group_rename));
        args.putString("text", groupName);
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "rename");
    }

    /**
     * Posts the new name together with the current description text. auto marks system-triggered
     * clears, which skip the success toast. On success it updates groupName, the cached group's
     * name in MainActivity and the title view, showing the unnamed string for an empty name.
     */
    private void doRename(String newName, final boolean auto) {
        try {
            String url = Config.getGroupRenameUrl();
            JSONObject json = new JSONObject();
            json.put("i", mGroupId);
            json.put("n", newName);
            // Appending "" turns the Editable into a String for the JSON body.
            json.put("d", tvGroupInfo.getText() + "");
            final String name = newName;
            HttpManager.getInstance().post(ChatMembersActivity.this, url, json, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    dirty = true;
                    if (!auto)
                        ToastUtils.makeText(ChatMembersActivity.this, "群组重命名成功!");
                    groupName = name;
                    Iterator<ChatGroupInfo> it = MainActivity.CHAT_GROUP_LIST.iterator();
                    while (it.hasNext()) {
                        ChatGroupInfo chatGroup = it.next();
                        if (chatGroup.getGroupId().equals(mGroupId)) {
                            if (!TextUtils.isEmpty(name)) {
                                chatGroup.setGroupName(name);
                            } else {
                                chatGroup.setGroupName("");
                            }
                        }
                    }
                    if (TextUtils.isEmpty(name)) {
                        tvGroupName.setText(R.string.unnamed);
                    } else {
                        tvGroupName.setText(name);
                    }
                }

                @Override
                public void onFailure(int code, String description) {
                    ToastUtils.makeText(ChatMembersActivity.this, description, Toast.LENGTH_SHORT);
                    dirty = false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save button path: sends the adapter's nickname as the name plus the description text. It
     * only toasts when the reply's "c" is "1000", and unlike doRename it leaves groupName, dirty
     * and the cached group untouched.
     */
    private void doRenameNew() {
        try {
            String url = Config.getGroupRenameUrl();
            JSONObject json = new JSONObject();
            json.put("i", mGroupId);
            json.put("n", mGroupMemberAdapter.getNickname());
            json.put("d", tvGroupInfo.getText() + "");
            HttpManager.getInstance().post(ChatMembersActivity.this, url, json, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        String code = json.getString("c");
                        if ("1000".equals(code)) {
                            ToastUtils.makeText(getApplicationContext(), "保存成功");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
     * Finishes with "close" set to true, the signal every group-gone path sends back to the
     * calling screen.
     */
    private void goChatGroupActivity() {
        Intent data = new Intent();
        data.putExtra("close", true);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Owner path for leaving: a GET on the quit URL, followed by the same local clean-up as a
     * removal but without the toast. Failures are silent.
     */
    private void exitGroup() {
        try {
            String url = Config.getQuitGroupUrl(mGroupId);
            IJSONCallback callback = new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    LocalDataManager.getInstance(mActivity).deleteChatMessage(mGroupId);
                    AppConfig.setAppSettingString(mActivity, "group_" + mGroupId + "_last_time", "0");
                    LocalDataManager.getInstance(mActivity).deleteChatGroup(mGroupId);

                    for (int i = 0; i < MainActivity.CHAT_GROUP_LIST.size(); i++) {
                        if (MainActivity.CHAT_GROUP_LIST.get(i).getGroupId().equals(mGroupId)) {
                            MainActivity.CHAT_GROUP_LIST.remove(i);
                            MainActivity.CHAT_GROUP_IDS_SET.remove(mGroupId);
                            MainActivity.CHAT_GROUP_REMOVE_ID_SET.add(mGroupId);
                        }
                    }
                    goChatGroupActivity();
                }

                @Override
                public void onFailure(int code, String description) {
                }
            };
            HttpManager.getInstance().get(this, url, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-owner path for leaving: kicks the current user through the same endpoint
     * deleteGroupMember uses, then runs the same local clean-up.
     */
    private void selfKillGroupMember() {
        try {
            JSONObject params = new JSONObject();
            params.put("gi", mGroupId);
            params.put("mi", AppContext.getCurrentUser().getUri());
            String url = Config.getKickGroupMemberUrl();
            final IJSONCallback callback = new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        LocalDataManager.getInstance(mActivity).deleteChatMessage(mGroupId);
                        AppConfig.setAppSettingString(mActivity, "group_" + mGroupId + "_last_time", "0");
                        LocalDataManager.getInstance(mActivity).deleteChatGroup(mGroupId);

                        for (int i = 0; i < MainActivity.CHAT_GROUP_LIST.size(); i++) {
                            if (MainActivity.CHAT_GROUP_LIST.get(i).getGroupId().equals(mGroupId)) {
                                MainActivity.CHAT_GROUP_LIST.remove(i);
                                MainActivity.CHAT_GROUP_IDS_SET.remove(mGroupId);
                                MainActivity.CHAT_GROUP_REMOVE_ID_SET.add(mGroupId);
                            }
                        }
                        goChatGroupActivity();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String description) {

                }
            };

            HttpManager.getInstance().post(mActivity, url, params, callback, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showExitGroupDialog() {
        exitGroupDialog = new TipsDialog(this, R.style.PayStyleDialog, "确定删除对话记录？", true, exitGroupClickListener);
        exitGroupDialog.show();
    }

    /**
     * Dismisses the dialog on any button and only acts on the OK button, choosing the owner or
     * member path to leave.
     */
    private View.OnClickListener exitGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exitGroupDialog.dismiss();
            switch (v.getId()) {
                case R.id.btn_tip_ok:
                    if (mIsOwner)
                        exitGroup();
                    else
                        selfKillGroupMember();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRename:
            // The menu entry and the rename row share one handler.
            case R.id.fl_reGroupname:
                renameGroup();
                break;
            case R.id.tvFiles:
                goCheckFileActivity();
                break;
            case R.id.tvExit:
                showExitGroupDialog();
                break;
            case R.id.tvChats:
                // Without a network connection the tap is ignored. Otherwise the group id, title
                // and raw member JSON go to FindChatLogActivity, and the member JSON is omitted if
                // no reply has arrived yet.
                if (!AndroidUtil.isNetworkAvailable(mActivity)) {
                    return;
                }
                LogUtil.e("JULY", "-------toChatUser---------" + mGroupId);
                HashMap<String, Object> maps = new HashMap<String, Object>();
                maps.put("groupId", mGroupId);
                maps.put("title", title);
                if (null != members) {
                    maps.put("group_member", members.toString());
                }
                Tools.activityJump(this, FindChatLogActivity.class, false, maps);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The no-network check returns before anything else, including the super call, so an
        // offline result is dropped.
        if (!AndroidUtil.isNetworkAvailable(mActivity)) {
            return;
        }

        if (RESULT_OK == resultCode) {
            try {
                switch (requestCode) {
                    case QR_SCAN_REQUEST:
                        String QRString = data.getStringExtra("result");
                        finishScan(QRString);
                        break;
                    case PHONECONTACTSREQUEST:
                        addMember(data);
                        break;
                    default:
                        break;
                }
                // Only reached for RESULT_OK results; other result codes skip the super call.
                super.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Adds the people picked in the contact picker. Ids that match an active member ("sas" 0) are
     * removed from the selection, and the rest are posted as a JSON array. A missing selection
     * extra gives null and lands in the catch.
     */
    private void addMember(Intent data) {
        List<String> selection = data.getStringArrayListExtra("selectLinkman");
        // 选择多人名字
        List<String> selectionNames = data.getStringArrayListExtra("selectLinkman_name");

        try {
            ArrayList<String> arrString = new ArrayList<>();

            for (int i = 0; i < selection.size(); i++) {
                String uri = selection.get(i);
                for (int j = 0; j < members.length(); j++) {
                    JSONObject object = members.getJSONObject(j);
                    if (object.optInt("sas") == 0) {
                        if (uri.equals(object.optString("i"))) {
                            arrString.add(uri);
                        }
                    }
                }
                selection.removeAll(arrString);
            }

            // Joins the picked names with commas and cuts the trailing comma, e.g. ["A","B"] gives
            // "A,B," and then "A,B". An empty name list makes substring(0, -1) throw, which the
            // catch absorbs, so nothing is posted.
            StringBuilder sb = new StringBuilder();
            for (String name : selectionNames) {
                sb.append(name).append(",");
            }
            final String names = sb.substring(0, sb.length() - 1);

            // When every picked id is already a member, no request is sent.
            if (selection.size() > 0) {
                JSONArray arr = new JSONArray(selection);
                String url = Config.getAddMemberUrl();
                JSONObject params = new JSONObject();
                params.put("i", mGroupId);
                params.put("m", arr);
                final IJSONCallback callback = new IJSONCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // Builds a system message naming the current user and the added names,
                        // with the current user as sender and the group as receipt, then
                        // re-fetches the group.
                        final EMMessage message = ChatMessageUtils.makeSystemMessage(AppContext.getCurrentUser().getName() + " 添加 " + names + " 进入群组");
                        message.setFrom(AppContext.getCurrentUser().getUri());
                        message.setReceipt(mGroupId);
                        bindGroupMembers();
                    }

                    @Override
                    public void onFailure(int code, String description) {
                    }
                };
                HttpManager.getInstance().post(this, url, params, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the scanned string to the scan-finish endpoint; success opens the web login screen
     * with the same string, and failure shows the scan-failed message.
     */
    private void finishScan(final String QRString) {
        try {
            String url = com.quataren.common.config.Config.getScanFinishUrl();
            JSONObject params = new JSONObject();
            params.put("si", QRString);
            IJSONCallback callback = new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    goWebLoginActivity(QRString);
                }

                @Override
                public void onFailure(int code, String description) {
                    ToastUtils.makeText(ChatMembersActivity.this, R.string.msg_scan_failed, Toast.LENGTH_SHORT);
                }
            };
            HttpManager.getInstance().postWithNoToast(this, url, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the QR string, type 1 and the group id as "value", and expects a LOGIN_WEB_REQUEST
     * result.
     */
    private void goWebLoginActivity(final String QRString) {
        Intent intent = new Intent(this, LoginWebActivity.class);
        intent.putExtra("qr", QRString);
        intent.putExtra("type", 1);
        intent.putExtra("value", mGroupId);
        startActivityForResult(intent, LOGIN_WEB_REQUEST);
    }

    private void gotoPhoneActivity() {
        Intent intent = new Intent(this, AddressBookSelectActivity.class);
        // HashSet is Serializable, so the current active-member ids travel as a Serializable
        // extra.
        intent.putExtra("ids", idSet);
        startActivityForResult(intent, PHONECONTACTSREQUEST);
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the only handled case; the entered text goes to doRename as a
        // user-triggered rename.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: // rename dialog result
                    try {
                        String text = data.getStringExtra("text");
                        doRename(text, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces the default back handling so the result from closeWindow is set before finishing.
     */
    public void onBackPressed() {
        closeWindow();
    }

    @Override
    protected void onDestroy() {
        ChildGroupMembersActivity.SHOW_DELETE_BUTTON = 0;
        super.onDestroy();
    }
}
