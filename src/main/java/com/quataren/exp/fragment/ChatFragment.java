/*
 * Runs a group chat screen on top of LocalDataManager and MessageAdapter. onActivityCreated wires
 * the views and buttons, loads the first page, or the whole history when the screen opens at a
 * found message, and sends any message the Intent carried. Paging back uses the oldest shown
 * message's time as the cursor. Sent messages, arriving messages and picked pictures all end up in
 * the adapter's list, and the list then scrolls to its last row. hasOlder is shared by both
 * loaders and stops further queries once a page comes back short.
 */
package com.quataren.exp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.quataren.common.context.AppContext;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.quataren.exp.adapter.MessageAdapter;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.interfaces.IChatActivity;
import com.quataren.gstonechat.ChatCommand;
import com.quataren.gstonechat.Constant;
import com.quataren.gstonechat.util.ChatMessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One group conversation: the messages kept in the local store (newest page first, older pages
 * as the list reaches its top), the input bar, and the sending of messages through MessageAdapter.
 * The host passes "groupId" and, to open at a found message, "position" in its Intent.
 */
public class ChatFragment extends Fragment {

	private static final String TAG = "ChatFragment";
	/**
	 * Rows per query; a page of exactly this size is taken to mean that older messages may exist.
	 */
	private static final int PAGE_SIZE = 20;

	private ListView listView;
	private EditText etMessage;
	private MessageAdapter adapter;
	private LocalDataManager mLocalDataManager;
	private String groupId;
	/**
	 * Starts true and turns false once a query returns fewer than PAGE_SIZE rows or the whole
	 * history has been loaded.
	 */
	private boolean hasOlder = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mLocalDataManager = LocalDataManager.getInstance(getActivity());
		// groupId is read only here; onNewMessage and sendMessage use it, so they assume this
		// method has already run.
		groupId = getActivity().getIntent().getStringExtra("groupId");
		listView = (ListView) getView().findViewById(R.id.list);
		etMessage = (EditText) getView().findViewById(R.id.et_sendmessage);
		adapter = new MessageAdapter(getActivity());
		listView.setAdapter(adapter);
		getView().findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etMessage.getText().toString();
				// Whitespace-only input is ignored; the text that is sent keeps its original
				// spacing and is not trimmed.
				if (!TextUtils.isEmpty(text.trim())) {
					etMessage.setText("");
					sendMessage(ChatMessageUtils.makeTextMessage(text));
				}
			}
		});
		getView().findViewById(R.id.btn_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pick result comes back to onActivityResult under REQUEST_CODE_LOCAL.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, Constant.REQUEST_CODE_LOCAL);
			}
		});
		getView().findViewById(R.id.btn_preset_answer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((IChatActivity) getActivity()).onCommand(ChatCommand.PRESET_ANSWER, null);
			}
		});
		getView().findViewById(R.id.btn_drawer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((IChatActivity) getActivity()).onCommand(ChatCommand.DRAWER, null);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When the list comes to rest with its first row visible, the next older page is
				// asked for; loadOlderMessages itself stops once hasOlder is false.
				if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
					loadOlderMessages();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// The default of -1 applies when no position extra was given, and it loads the newest
		// page.
		loadMessages(getActivity().getIntent().getIntExtra("position", -1));
		// a message handed over by the screen that opened this chat (a card, a forwarded file)
		EMMessage message = getActivity().getIntent().getParcelableExtra("message");
		if (message != null) {
			// Removing the extra means a recreated fragment that reads the same Intent does not
			// send the message a second time.
			getActivity().getIntent().removeExtra("message");
			sendMessage(message);
		}
	}

	/**
	 * The newest page, or every message when the screen opens at a message found by its position
	 * in the group's history.
	 */
	private void loadMessages(int position) {
		List<EMMessage> messages;
		// A found message is addressed by its index in the full ascending history, so the whole
		// history is loaded and nothing older remains to page in.
		if (position >= 0) {
			messages = mLocalDataManager.queryChatMessageByGroupIdAsc(groupId);
			hasOlder = false;
		} else {
			// Long.MAX_VALUE is passed as the time cursor so that no stored time lies above it.
			// hasOlder then follows the page size: 20 rows back set it, 7 rows clear it.
			messages = mLocalDataManager.queryChatMessageByGroupIdAndTime(groupId, String.valueOf(Long.MAX_VALUE), PAGE_SIZE);
			hasOlder = messages.size() == PAGE_SIZE;
		}
		// Clearing first lets a repeated call replace the rows instead of appending to them.
		adapter.clear();
		adapter.appendData(messages);
		// Opening the conversation marks the group's stored messages as read.
		mLocalDataManager.updateChatMessageRead(groupId);
		// Scrolls to the found row, or otherwise to the last and newest row.
		listView.setSelection(position >= 0 ? position : adapter.getCount() - 1);
	}

	private void loadOlderMessages() {
		// No further query runs once a short page has come back, or when no row is shown to take a
		// cursor from.
		if (!hasOlder || adapter.getCount() == 0) {
			return;
		}
		// The first row is the oldest shown, so its time becomes the cursor for the next page
		// back.
		String time = String.valueOf(adapter.getItem(0).getMsgTime());
		ArrayList<EMMessage> older = mLocalDataManager.queryChatMessageByGroupIdAndTime(groupId, time, PAGE_SIZE);
		hasOlder = older.size() == PAGE_SIZE;
		if (!older.isEmpty()) {
			// Older rows go in front. setSelection(older.size()) keeps the previous first row in
			// view: after 20 rows are inserted, that row sits at index 20.
			adapter.getList().addAll(0, older);
			adapter.notifyDataSetChanged();
			listView.setSelection(older.size());
		}
	}

	/**
	 * A message that arrived for this conversation: the local copy of one sent from here takes its
	 * delivered state, any other is added at the end.
	 */
	public void onNewMessage(EMMessage message) {
		// getTo of a group message is the group id; a message for another group leaves the list
		// untouched.
		if (!groupId.equals(message.getTo())) {
			return;
		}
		boolean known = false;
		// Matches by message id, which sendMessage keeps equal to the "mi" attribute, so the echo
		// of a message sent from here updates its row instead of adding a duplicate; the loop does
		// not stop at the first match.
		for (EMMessage shown : adapter.getList()) {
			if (shown.getMsgId().equals(message.getMsgId())) {
				shown.status = EMMessage.Status.SUCCESS;
				known = true;
			}
		}
		if (!known) {
			adapter.getList().add(message);
		}
		adapter.notifyDataSetChanged();
		// The new message is now on screen, so the group is marked read again.
		mLocalDataManager.updateChatMessageRead(groupId);
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * Sends a message to this group: it is addressed and stored, then shown, and showing a new
	 * message makes MessageAdapter upload what it carries and post it.
	 */
	public void sendMessage(EMMessage message) {
		// Every outgoing message is forced to group chat, addressed to groupId and sent from the
		// current user, whatever the caller set.
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setReceipt(groupId);
		message.setFrom(AppContext.getCurrentUser().getUri());
		// A message that already carries "mi" takes it as its id; otherwise its own id is stored
		// as "mi", so the two always match afterwards.
		String mi = message.getStringAttribute("mi", null);
		if (TextUtils.isEmpty(mi)) {
			message.setAttribute("mi", message.getMsgId());
		} else {
			message.setMsgId(mi);
		}
		// A sender name already present is kept; only a missing one is filled in from the current
		// user.
		if (message.getStringAttribute("nm", null) == null) {
			message.setAttribute("nm", AppContext.getCurrentUser().getName());
		}
		message.direct = EMMessage.Direct.SEND;
		// CREATE marks the message as not yet sent; onActivityResult resets a failed row to this
		// state so that it goes out again.
		message.status = EMMessage.Status.CREATE;
		message.setUnread(false);
		// Stamped with the current time, so it sorts after everything shown.
		message.setMsgTime(System.currentTimeMillis());
		// Stored before it is shown, so the local copy exists whatever happens to the send.
		mLocalDataManager.insertChatMessage(message);
		adapter.getList().add(message);
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
	}

	private void sendPicture(String path) {
		// A picture goes out as a text message carrying file attributes; "mm" is PNG for a path
		// ending in .png in any letter case, and JPEG for anything else.
		EMMessage message = ChatMessageUtils.makeTextMessage(getString(R.string.picture));
		message.setAttribute("mt", Constant.EXT_TYPE_FILE);
		message.setAttribute("mm", path.toLowerCase().endsWith(".png") ? Constant.MIME_PNG : Constant.MIME_JPEG);
		message.setAttribute("file", path);
		message.setAttribute("fn", new File(path).getName());
		sendMessage(message);
	}

	/** A picked picture as a file of its own, so that it can be read and uploaded by its path. */
	private String copyToFile(Uri uri) {
		// A file Uri already names a readable path and is used as it is.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try {
			File dir = new File(getActivity().getCacheDir(), MessageAdapter.IMAGE_DIR);
			dir.mkdirs();
			String type = getActivity().getContentResolver().getType(uri);
			// The file is named by the current time, with an extension from the content type:
			// image/png gives .png, and any other or unknown type gives .jpg.
			File file = new File(dir, System.currentTimeMillis() + ("image/png".equals(type) ? ".png" : ".jpg"));
			InputStream in = getActivity().getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports no more bytes.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			// Any failure is logged and yields null, which onActivityResult treats as nothing to
			// send.
			LogUtil.e(TAG, "picture not readable: " + e);
			return null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without data end here.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == Constant.REQUEST_CODE_TEXT) {
			// the resend dialog: the failed message at "position" is sent again
			int position = data.getIntExtra("position", -1);
			// A position outside the current rows is ignored.
			if (position >= 0 && position < adapter.getCount()) {
				adapter.getItem(position).status = EMMessage.Status.CREATE;
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == Constant.REQUEST_CODE_LOCAL && data.getData() != null) {
			// The picked content is copied to a file first, because sending works from a path.
			String path = copyToFile(data.getData());
			if (path != null) {
				sendPicture(path);
			}
		}
	}

	/** The message at a row of the list. */
	public EMMessage getMessage(int position) {
		return adapter.getItem(position);
	}

	public void setMemberInfoMap(HashMap<String, String> nameMap, HashMap<String, String> headPathMap,
			HashMap<String, Integer> certifyMap) {
		// The member maps are handed straight to the adapter, which uses them when drawing rows.
		adapter.setMemberInfoMap(nameMap, headPathMap, certifyMap);
	}

	public void setInputmethodHide() {
		// Can be called before the views exist, in which case it does nothing.
		if (etMessage != null) {
			AndroidUtil.setInputmethodHide(getActivity(), etMessage);
		}
	}
}
