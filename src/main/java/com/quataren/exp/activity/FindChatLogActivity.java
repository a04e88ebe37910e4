/*
 * Searches one group's stored chat history for text. onCreate builds member name, avatar and
 * status maps from the group_member JSON for the result adapter, then shows the search dialog. The
 * dialog calls back beginSearch with the typed text and cancel on leaving. Closing the dialog by
 * either route finishes the activity, so the screen lives only as long as the dialog.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.quataren.exp.R;
import com.quataren.exp.adapter.ChatLogAdapter;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.dialogs.SearchDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the text messages of one group (extras groupId, title, group_member = the members'
 * JSON) in the search dialog; a found message opens the chat at its place in the history, which
 * travels as the message's progress.
 */
public class FindChatLogActivity extends Activity implements SearchDialog.Search {

	public boolean canShowResult;
	/**
	 * The group id; the history query in beginSearch is keyed by it.
	 */
	public String toChatUser;
	public String chatTitle;
	public String userName;

	private SearchDialog dialog;
	private ChatLogAdapter adapter;
	private final HashMap<String, String> nameMap = new HashMap<String, String>();
	private final HashMap<String, String> headPathMap = new HashMap<String, String>();
	private final HashMap<String, Integer> certifyMap = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_chat_log);
		toChatUser = getIntent().getStringExtra("groupId");
		userName = toChatUser;
		chatTitle = getIntent().getStringExtra("title");
		try {
			JSONArray members = new JSONArray(getIntent().getStringExtra("group_member"));
			for (int i = 0; i < members.length(); i++) {
				JSONObject member = members.getJSONObject(i);
				String name = member.optString("nn");
				// Members are keyed by "i", and a repeated id keeps the last entry. The display
				// name is "nn", or "n" when "nn" is empty.
				nameMap.put(member.optString("i"), TextUtils.isEmpty(name) ? member.optString("n") : name);
				headPathMap.put(member.optString("i"), member.optString("p"));
				certifyMap.put(member.optString("i"), member.optInt("sts"));
			}
		} catch (Exception e) {
			// no member list: names come from the messages themselves
		}
		dialog = new SearchDialog(this, this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
		adapter = new ChatLogAdapter(this, new ArrayList<EMMessage>());
		adapter.setMemberInfoMap(nameMap, headPathMap, certifyMap);
		dialog.chatLogLstv.setAdapter(adapter);
	}

	@Override
	public void beginSearch(String txt) {
		List<EMMessage> found = new ArrayList<EMMessage>();
		// Blank or whitespace-only text finds nothing, which leaves the result list empty with the
		// no-result notice hidden.
		if (!TextUtils.isEmpty(txt.trim())) {
			List<EMMessage> history = LocalDataManager.getInstance(this).queryChatMessageByGroupIdAsc(toChatUser);
			for (int i = 0; i < history.size(); i++) {
				EMMessage message = history.get(i);
				// Matches text messages that have no "mt" attribute (read as -1) and whose body
				// contains the trimmed query, compared case-sensitively.
				if (message.getBody() instanceof TextMessageBody
						&& message.getIntAttribute("mt", -1) == -1
						&& ((TextMessageBody) message.getBody()).getMessage().contains(txt.trim())) {
					// progress carries the message's index in the ascending history, so the third
					// stored message gets 2.
					message.progress = i;
					found.add(message);
				}
			}
		}
		adapter.updatUi(found);
		// The no-result notice shows only when a non-blank query matched nothing; otherwise the
		// list is shown, even if it is empty.
		boolean none = found.isEmpty() && !TextUtils.isEmpty(txt.trim());
		dialog.searchNoResult.setVisibility(none ? View.VISIBLE : View.GONE);
		dialog.chatLogLstv.setVisibility(none ? View.GONE : View.VISIBLE);
	}

	@Override
	public void cancel() {
		finish();
	}
}
