/*
 * Hosts a ChatAllGroupFragment and routes its callbacks. A conversation or group tap opens the
 * group chat by id, and a search command opens ChatHistorySearchActivity. The static loadAllGroups
 * has the fragment parse the server's group array and saves the parsed groups locally. Only if the
 * fragment is still attached does it then switch the list's view state. Because the list and id
 * set are MainActivity's own objects, a reload started from either screen is seen by both.
 */
package com.quataren.exp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.easemob.chat.EMConversation;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.fragment.ChatAllGroupFragment;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.gstonechat.ChatCommand;
import com.quataren.gstonechat.IChatHistoryActivity;
import com.quataren.gstonechat.data.ChatGroupInfo;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The conversation list ("消息"), opened from the workbench's title bar. Its group list is the one
 * MainActivity keeps: both names stand for the same objects.
 */
public class ChatHomeActivity extends FragmentActivity implements IChatHistoryActivity {

	/**
	 * Checked for emptiness after a reload to choose between the no-data and success views.
	 */
	public static final ArrayList<ChatGroupInfo> CHAT_GROUP_LIST = MainActivity.CHAT_GROUP_LIST;
	public static final Set<String> CHAT_GROUP_IDS_SET = MainActivity.CHAT_GROUP_IDS_SET;

	private ChatAllGroupFragment groupFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, otherwise the framework throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_home);
		// Kept in a field so the instance loadAllGroups() passes to the static reload is the one
		// on screen.
		groupFragment = new ChatAllGroupFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, groupFragment).commit();
	}

	/**
	 * Reloads the groups from the server into the shared list and the local store, then shows
	 * them (or the no-data / network-error view) and ends the list's refresh.
	 */
	public void loadAllGroups() {
		loadAllGroups(this, groupFragment);
	}

	/**
	 * The same reload for any screen (MainActivity on "refresh_group"); the list is parsed by
	 * groupFragment, which shows the result only when it is on screen.
	 */
	public static void loadAllGroups(final Context context, final ChatAllGroupFragment groupFragment) {
		HttpManager.getInstance().get(context, Config.getGroupListUrl(), new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				// A reply without an "s" array stores nothing and leaves the list view as it was,
				// but the refresh time and spinner are still updated below.
				JSONArray arr = json.optJSONArray("s");
				if (arr != null) {
					// Runs before the isAdded check, so the local store is refreshed even when the
					// user has already left the screen.
					LocalDataManager.getInstance(context)
							.insertChatGroupList(groupFragment.loadChatGroup(arr));
				}
				// A detached fragment has no views to update, so the callback stops here and skips
				// ending the refresh as well.
				if (!groupFragment.isAdded()) {
					return;
				}
				if (arr != null) {
					groupFragment.refreshChatGroupList();
					if (CHAT_GROUP_LIST.isEmpty()) {
						groupFragment.setLoadNoDataView();
					} else {
						groupFragment.setLoadSusccessView();
					}
				}
				// Reached whether or not "s" was present, so the pull-to-refresh never stays
				// spinning after a successful reply.
				groupFragment.setRefreshTime();
				groupFragment.stopRefresh();
			}

			@Override
			public void onFailure(int code, String description) {
				// A failure leaves the shared list and the local store untouched and only switches
				// the view to the error state.
				if (groupFragment.isAdded()) {
					groupFragment.stopRefresh();
					groupFragment.setloadErrorView();
				}
			}
		}, false);
	}

	@Override
	public void onChatItemClick(EMConversation conv) {
		// The conversation's user name serves as the group id here, the same value the group-item
		// path takes from getGroupId.
		IntentUtils.goGroupChatActivity(this, conv.getUserName());
	}

	@Override
	public void onChatGroupItemClick(ChatGroupInfo info) {
		IntentUtils.goGroupChatActivity(this, info.getGroupId());
	}

	@Override
	public void onCommand(int command, Intent data) {
		// Every other command is ignored by this screen.
		if (command == ChatCommand.SEARCH) {
			Intent intent = new Intent(this, ChatHistorySearchActivity.class);
			intent.putExtras(data);
			startActivity(intent);
		}
	}
}
