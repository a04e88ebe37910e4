/*
 * Lists the notice messages of types 7 and 18 from the local store, newest first, and marks them
 * read each time the list is rebuilt. refresh calls loadNotifications, which merges both query
 * results into showDataList and sorts it, and then installs a new ChatNotificationAdapter over
 * that list. Refresh runs on each resume while the fragment is visible and each time it is shown
 * again. Tapping a row forwards the message to an activity that implements
 * IChatNotificationActivity. The delete_message context-menu item removes the message from the
 * local store by id and rebuilds the list.
 */
package com.quataren.exp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.quataren.common.context.AppContext;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.utils.CharacterParser;
import com.quataren.gstonechat.IChatNotificationActivity;
import com.quataren.gstonechat.adapter.ChatNotificationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatNotificationUsrFragment extends Fragment {

	private ListView listView;
	private List<EMMessage> conversationList = new ArrayList<EMMessage>();

	private ChatNotificationAdapter adapter;
	private EMConversation conv;

	private CharacterParser characterParser;
	private List<ContactInfo> buddyNotifies = new ArrayList<ContactInfo>();

	private LocalDataManager localDataManager;
	/**
	 * loadNotifications replaces this list on each call, and the current adapter is built over it.
	 */
	private List<EMMessage> showDataList;

	private String TAG = "ChatNotificationUsrFragment";

	public RelativeLayout errorItem;
	public TextView errorText;

	/**
	 * Records the state from onHiddenChanged so that onResume skips the refresh while the fragment
	 * is hidden.
	 */
	private boolean hidden;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_conversation_notification,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here, before the first refresh from onResume, because refresh and the delete handler
		// both depend on it.
		localDataManager = LocalDataManager.getInstance(getActivity());
		characterParser = CharacterParser.getInstance();
		errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		listView = (ListView) getView().findViewById(R.id.list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
			                        long id) {
				// adapter comes from the latest refresh, so pos indexes that refresh's sorted
				// list. Activities that do not implement IChatNotificationActivity ignore the tap.
				EMMessage message = (EMMessage) adapter.getItem(pos);
				if (getActivity() instanceof IChatNotificationActivity) {
					IChatNotificationActivity activity = (IChatNotificationActivity) getActivity();
					activity.onChatItemClick(message);
				}
			}
		});
		// A long press on a row opens the menu that onCreateContextMenu inflates.
		registerForContextMenu(listView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == R.id.delete_message) {
			// position is the row's index in the current adapter. After the delete, refresh
			// reloads from the store, so the row goes away.
			AdapterView.AdapterContextMenuInfo deleteInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			final EMMessage tobeDeleteMsg = (EMMessage) adapter.getItem(deleteInfo.position);
			localDataManager.deleteChatMessageByMsgId(tobeDeleteMsg.getMsgId());
			refresh();
			ret = true;
		} else if (item.getItemId() == R.id.cancel) {

		} else {
			// Items other than delete and cancel get the default handling. Cancel does nothing and
			// leaves ret true, so the menu closes with no action taken.
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}

	public void refresh() {
		LogUtil.i(TAG, "refresh");
		// A new adapter is built because loadNotifications returns a new list each time.
		adapter = new ChatNotificationAdapter(getActivity(),
				R.layout.row_chat_history, loadNotifications());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取通知消息（类型7和18），并标记为已读
	 */
	private List<EMMessage> loadNotifications() {
		LogUtil.i(TAG, "loadNotifications()");
		showDataList = new ArrayList<EMMessage>();
		// Both types are queried first and then marked read by type. Every refresh, including the
		// one after a delete, therefore marks the shown notices read.
		ArrayList<EMMessage> tradeNoticeMsg = localDataManager.queryNoticeMessageByNoticeType(7);
		ArrayList<EMMessage> authNoticeMsg = localDataManager.queryNoticeMessageByNoticeType(18);
		localDataManager.updateNoticeMessageRead(7);
		localDataManager.updateNoticeMessageRead(18);
		// Type 7 and type 18 messages are merged before sorting, so the two types interleave by
		// time.
		showDataList.addAll(tradeNoticeMsg);
		showDataList.addAll(authNoticeMsg);
		sortNotificationsByLastChatTime(showDataList);
		return showDataList;
	}

	/**
	 * 根据最后一条消息的时间排序,使最新聊天的显示在上方
	 */
	private void sortNotificationsByLastChatTime(List<EMMessage> messageList) {
		// Sorts in descending time order: a message at 200 comes before one at 100. Equal times
		// keep their merge order because Collections.sort is stable.
		Collections.sort(showDataList, new Comparator<EMMessage>() {
			@Override
			public int compare(EMMessage con1, EMMessage con2) {
				if (con2.getMsgTime() == con1.getMsgTime()) {
					return 0;
				} else if (con2.getMsgTime() > con1.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	private List<EMMessage> refreshContactNotice() {

		List<EMMessage> msgNoticeList = new ArrayList<EMMessage>();
		try {
			String admin = "admin";
			EMConversation conv = EMChatManager.getInstance().getConversation(admin);

			if (conv != null) {
				for (int i = conv.getMsgCount() - 1; i >= 0; i--) {

					EMMessage message = conv.getMessage(i);
					int tradeType = message.getIntAttribute("nt", 0);
					String uri = message.getStringAttribute("u");
					int currentUsrID = AppContext.getCurrentUser().getUid();

					if (tradeType == 10) {
						//判断是否已经接受过请求联系人消息
						List<ContactInfo> contactInfos9 = localDataManager.queryContactInfoNotice(currentUsrID, uri,
								9);
						//判断是否已经接受过对方回复的消息
						List<ContactInfo> contactInfos1000 = localDataManager.queryContactInfoNotice(currentUsrID, uri,
								1000);

						if (contactInfos1000.size() != 0) {
							//更新数据库，数据库原始状态吗1000变为1002
							localDataManager.updateContactInfoNotice(currentUsrID, uri,
									1000, 1002);
						} else {
							ContactInfo contactInfo1002 = initDataForBuddyNotifies(message, 1002);
							localDataManager.insertContactInfoNotice(contactInfo1002);
						}

						if (contactInfos9.size() != 0) {
							localDataManager.deleteContactInfoNotice(currentUsrID, uri, 9);
						}
						//添加数据到好友记录表
						ContactInfo contactInfo = new ContactInfo();
						contactInfo.setUsr_uri(uri);
						contactInfo.setName(message.getStringAttribute("nm"));
						contactInfo.setCurrentUsrUid(currentUsrID);
						localDataManager.insertContactBuddy(contactInfo);
						conv.removeMessage(message.getMsgId());

					} else if (tradeType == 9) {
						ContactInfo contactInfo = initDataForBuddyNotifies(message, tradeType);
						List<ContactInfo> contactInfos = localDataManager.queryContactInfoNotice(currentUsrID,
								uri, tradeType);
						if (contactInfos.size() == 0) {
							localDataManager.insertContactInfoNotice(contactInfo);
						} else {//表里已有对方的请求联系人消息
							localDataManager.updateContactInfoNotice(currentUsrID, uri,
									9, contactInfo);
						}
						conv.removeMessage(message.getMsgId());
					}
				}
			}

			buddyNotifies = localDataManager.queryContactInfoNotice(AppContext.getCurrentUser().getUid());
			for (ContactInfo ci : buddyNotifies) {
				LogUtil.i(TAG, "ci: " + ci.toString());
				EMMessage msg = EMMessage
						.createSendMessage(EMMessage.Type.TXT);
				msg.setChatType(EMMessage.ChatType.Chat);
				msg.setMsgTime(ci.getMsgTime());
				msg.setAttribute("nt", ci.getTradeType());
				msg.setAttribute("u", ci.getUsr_uri());
				msg.setAttribute("nm", ci.getName());
				msg.setAttribute("p", ci.getHeadPath());
				TextMessageBody body = new TextMessageBody((ci.getMessage() == null) ? "" : ci.getMessage());
				msg.addBody(body);
				if (ci.getTradeType() != 1000)
					msgNoticeList.add(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgNoticeList;
	}

	private ContactInfo initDataForBuddyNotifies(EMMessage message, int tradeType) {
		ContactInfo buddyNotify = null;
		try {
			String uri = message.getStringAttribute("u");
			int currentUri = AppContext.getCurrentUser().getUid();
			long msgTime = message.getMsgTime();
			String msgId = message.getMsgId();
			TextMessageBody body = (TextMessageBody) message.getBody();
			body.getMessage().toString();
			String name = message.getStringAttribute("nm");
			String msg = message.getStringAttribute("m", "");
			buddyNotify = new ContactInfo();
			buddyNotify.setTradeType(tradeType);
			buddyNotify.setCurrentUsrUid(currentUri);
			buddyNotify.setMsgId(msgId);
			buddyNotify.setMsgTime(msgTime);
			buddyNotify.setMessage(msg);
			buddyNotify.setUsr_uri(uri);
			buddyNotify.setName(name);
			try {
				buddyNotify.setHeadPath(message.getStringAttribute("p"));

			} catch (Exception e) {
				buddyNotify.setHeadPath(uri + ".png");
			}
			if (tradeType == 10) buddyNotify.setInFriendList(true);
			else if (tradeType == 1002) buddyNotify.setInFriendList(true);
			buddyNotify.setRegistered(true);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}

		return buddyNotify;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// Showing the fragment again rebuilds the list and marks the notices read again.
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped while hidden; onHiddenChanged refreshes once the fragment is shown.
		if (!hidden) {
			refresh();
		}
	}
}
