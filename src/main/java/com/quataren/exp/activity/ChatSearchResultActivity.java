package com.quataren.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.fragment.ChatFragment;
import com.quataren.gstonechat.data.ChatGroupInfo;
import com.quataren.gstonechat.util.CommonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSearchResultActivity extends GStoneBaseActivity {

	private String TAG = "ChatSearchResultActivity";
	private ChatSearchResultActivity mActivity = this;

	private TextView tvTitle;

	private int chatType;

	private String toChatUser;

	private ChatGroupInfo mChatGroup;

	private String mGroupId;

    private LocalDataManager mLocalDataManager;

    private String defaultTitle;

	private String msgId;

	private String title;

    private int position = -1;


	private ChatFragment chatFragment;

	private HashMap<String, String> mNameMap = new HashMap<String, String>();
	private HashMap<String, String> mHeadPathMap = new HashMap<String, String>();
	private HashMap<String,Integer> mCertifyhMap=new HashMap<String,Integer>();

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(mActivity, R.layout.activity_chat, null);
	}

	@Override
	protected void initView() {

		mLocalDataManager = LocalDataManager.getInstance(mActivity);

		defaultTitle = getIntent().getStringExtra("default_title");
        chatType = getIntent().getIntExtra("chatType", 1);
        position = getIntent().getIntExtra("position", -1);
        mChatGroup = (ChatGroupInfo) getIntent().getSerializableExtra("group");
        // The intent's "group" extra wins; otherwise the group is looked up by the "groupId" extra
        // in MainActivity.CHAT_GROUP_LIST, and with duplicate ids the last match is kept. It may
        // still be null here.
        if (mChatGroup == null) {
            mGroupId = getIntent().getStringExtra("groupId");
            for (ChatGroupInfo chatGroup : MainActivity.CHAT_GROUP_LIST) {
                if (chatGroup.getGroupId().equals(mGroupId)) {
                    mChatGroup = chatGroup;
                }
            }
        }
        // Runs before initData's database fallback, so a group found in neither the intent nor the
        // list leaves mChatGroup null and the getGroupId call inside throws.
        setGroupTitle();
		setLeftDrawable(R.drawable.back);
        setRightDrawable(R.drawable.chat_group);

		chatFragment = new ChatFragment();
		showChatView();


	}

	/**
	 * 更改标题显示
	 */
	private void setGroupTitle() {

		// The whole list is scanned, so with duplicate ids the last match sets the title. A group
		// with no name is titled from its existing members instead.
		for (ChatGroupInfo chatGroup : MainActivity.CHAT_GROUP_LIST) {
			if (chatGroup.getGroupId().equals(mChatGroup.getGroupId())) {
				if(TextUtils.isEmpty(chatGroup.getGroupName())){
					setTitle(CommonUtils.formatGroupName(chatGroup
							.getExistMembers()));
				}else{
					setTitle(chatGroup.getGroupName());
				}
			}
		}
	}

	@Override
	protected void initData() {

        // chatType 1 (the default) is a one-to-one chat keyed by "userId"; any other value is a
        // group keyed by "groupId".
        if(chatType==1) {
		    toChatUser = getIntent().getStringExtra("userId");
        } else {
            toChatUser = getIntent().getStringExtra("groupId");
        }

        // Falls back to the local database only when neither the intent nor the in-memory list
        // gave a group.
        if (mChatGroup == null) {
            mChatGroup = mLocalDataManager.queryChatGroupByGroupId(toChatUser);
        }

        position = getIntent().getIntExtra("position", -1);
        if (position == -1) {
            setRightDrawable(R.drawable.chat_group);
        }


        // 获取指定的conversation
        EMConversation conversation = EMChatManager.getInstance()
                .getConversation(toChatUser);
        // 把此会话的未读数置为0
        conversation.resetUnreadMsgCount();
        initialize();
	}

	/**
	 * Adds chatFragment to fragment_container; an exception from the transaction is printed, not
	 * rethrown, so the screen can come up without the chat view.
	 */
	private void showChatView() {

		try {
			FragmentTransaction tran = getSupportFragmentManager()
					.beginTransaction();
			tran.add(R.id.fragment_container, chatFragment).show(chatFragment)
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLeftCLick() {
		closeWindow();
	}


	/**
	 * The input method is hidden through the fragment before finish so the keyboard does not stay
	 * up after the screen closes.
	 */
	private void closeWindow() {
		chatFragment.setInputmethodHide();
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.i(TAG, "onNewIntent");
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new intent instead of the one that started
		// this screen.
		setIntent(intent);
        // A forwarded message in the new intent is sent into the open chat; an intent without one
        // only replaces the stored intent.
        EMMessage message = (EMMessage) intent.getParcelableExtra("message");
        if(message != null) {
            chatFragment.sendMessage(message);
        }
	}

	private void initialize() {
	}

	/**
	 * Each member's "i" is the key of all three maps, so a repeated id overwrites the earlier
	 * entry. The maps are handed to the fragment only after the whole array parses.
	 */
	private void loadGroupMembers() {
		try {
			String url = Config.getGroupInfoUrl(toChatUser);
			HttpManager.getInstance().get(mActivity, url,
					new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {

							try {
								JSONArray members = json.getJSONArray("mb");
								for (int i = 0; i < members.length(); i++) {
									JSONObject member = members
											.getJSONObject(i);
									mHeadPathMap.put(member.optString("i"),
											member.optString("p"));
									
									mCertifyhMap.put(member.optString("i"), 
									member.optInt("sts"));
									mNameMap.put(member.optString("i"),
											member.optString("n"));
								}
								chatFragment.setMemberInfoMap(mNameMap,
										mHeadPathMap, mCertifyhMap);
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
