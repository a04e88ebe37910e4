/*
 * Hosts a ChatFragment for one group and feeds it everything from outside the message list. That
 * covers member names, avatars and certification from the server, new messages from the chat SDK
 * while the screen is in front, forwarded messages from other screens, and the results of the
 * screens it opens. The fragment reports taps on message cards through onCommand, which starts the
 * matching screen, copies text, starts a payment or begins a forward. A forward spans two calls:
 * onCommand keeps the row in forwardPosition, and onActivityResult sends the copy once a target
 * group comes back. groupId is set in initView and used by every later step.
 */
package com.quataren.exp.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.AppConfig;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.data.PaymentParameter;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.pay.PayResultCallback;
import com.quataren.common.pay.PaymentHelper;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.fragment.ChatFragment;
import com.quataren.exp.interfaces.IChatActivity;
import com.quataren.exp.listener.VoicePlayClickListener;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.MessageUtil;
import com.quataren.gstonechat.ChatCommand;
import com.quataren.gstonechat.Constant;
import com.quataren.gstonechat.data.ChatGroupInfo;
import com.quataren.gstonechat.util.ChatMessageUtils;
import com.quataren.gstonechat.util.CommonUtils;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group conversation (extras chatType 2, groupId, position, question_page, title, message). The
 * title bar opens the group's members; messages arriving while it is open are shown at once.
 */
public class ChatActivity extends GStoneBaseActivity implements IChatActivity {

	private String groupId;
	private ChatGroupInfo mChatGroup;
	private ChatFragment chatFragment;
	/**
	 * Created anew in every onResume and unregistered in onPause, so it only runs while the screen
	 * is in front.
	 */
	private BroadcastReceiver receiver;
	/** The row whose message is being forwarded. */
	private int forwardPosition = -1;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_chat, null);
	}

	@Override
	protected void initView() {
		groupId = getIntent().getStringExtra("groupId");
		// The in-memory list is searched without stopping, so the last matching entry wins. The
		// local database is the fallback, and both may leave mChatGroup null.
		for (ChatGroupInfo chatGroup : MainActivity.CHAT_GROUP_LIST) {
			if (chatGroup.getGroupId().equals(groupId)) {
				mChatGroup = chatGroup;
			}
		}
		if (mChatGroup == null) {
			mChatGroup = LocalDataManager.getInstance(this).queryChatGroupByGroupId(groupId);
		}
		String title = getIntent().getStringExtra("title");
		// A title passed in is used as is. Otherwise the group name is used, or a name built from
		// the members when the group has none. With no title and no group, the bar shows an empty
		// string.
		if (TextUtils.isEmpty(title) && mChatGroup != null) {
			title = TextUtils.isEmpty(mChatGroup.getGroupName())
					? CommonUtils.formatGroupName(mChatGroup.getExistMembers()) : mChatGroup.getGroupName();
		}
		setTitle(title == null ? "" : title);
		setLeftDrawable(R.drawable.back);
		setRightDrawable(R.drawable.chat_group);
		chatFragment = new ChatFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, chatFragment).commit();
	}

	@Override
	protected void initData() {
		// Opening the conversation resets its unread count.
		EMChatManager.getInstance().getConversation(groupId).resetUnreadMsgCount();
		loadGroupMembers();
	}

	/** Names, avatars and certification of the members, for the message rows. */
	private void loadGroupMembers() {
		HttpManager.getInstance().get(this, Config.getGroupInfoUrl(groupId), new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				HashMap<String, String> nameMap = new HashMap<String, String>();
				HashMap<String, String> headPathMap = new HashMap<String, String>();
				HashMap<String, Integer> certifyMap = new HashMap<String, Integer>();
				// A missing mb array still produces empty maps, which are passed to the fragment.
				JSONArray members = json.optJSONArray("mb");
				for (int i = 0; members != null && i < members.length(); i++) {
					JSONObject member = members.optJSONObject(i);
					String name = member.optString("nn");
					// All three maps are keyed by the member's i. The display name is nn, falling
					// back to n when nn is empty; for example {"i":"a","nn":"","n":"x"} maps a to
					// x.
					nameMap.put(member.optString("i"), TextUtils.isEmpty(name) ? member.optString("n") : name);
					headPathMap.put(member.optString("i"), member.optString("p"));
					certifyMap.put(member.optString("i"), member.optInt("sts"));
				}
				chatFragment.setMemberInfoMap(nameMap, headPathMap, certifyMap);
			}

			@Override
			public void onFailure(int code, String description) {
			}
		}, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Aborting the ordered broadcast keeps receivers with a priority below 12 from
				// also handling the message while this chat is open.
				abortBroadcast();
				EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
				// An id the SDK cannot resolve is ignored.
				if (message != null) {
					MessageUtil.handlerNewMessage(ChatActivity.this, message, true);
					chatFragment.onNewMessage(message);
				}
			}
		};
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(12);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new extras.
		setIntent(intent);
		EMMessage message = intent.getParcelableExtra("message");
		// A message addressed to another group is not sent from here.
		if (message != null && groupId.equals(intent.getStringExtra("groupId"))) {
			chatFragment.sendMessage(message);
		}
	}

	@Override
	protected void onLeftCLick() {
		// Hides the keyboard before the screen closes.
		chatFragment.setInputmethodHide();
		finish();
	}

	@Override
	protected void onRightClick() {
		Intent intent = new Intent(this, ChatMembersActivity.class);
		intent.putExtra("groupId", groupId);
		// Passes the title currently shown, which may differ from the group's stored name, along
		// with the group's st value. Empty strings are sent when no group was found.
		intent.putExtra("title", mTitleView == null ? "" : String.valueOf(mTitleView.getText()));
		intent.putExtra("default_title", mChatGroup == null ? "" : mChatGroup.getGroupName());
		intent.putExtra("st", mChatGroup == null ? "" : mChatGroup.getSt());
		startActivityForResult(intent, Constant.REQUEST_CODE_GROUP_DETAIL);
	}

	/**
	 * The conversation is closed on the server (code 1016): its messages and its entry go, the
	 * conversation lists reload and this screen closes.
	 */
	public void removeChat() {
		// Local data is cleared first: the messages, then the stored last time reset to 0, then
		// the group row.
		LocalDataManager.getInstance(this).deleteChatMessage(groupId);
		AppConfig.setAppSettingString(this, "group_" + groupId + "_last_time", "0");
		LocalDataManager.getInstance(this).deleteChatGroup(groupId);
		// Walks backwards so that removing an entry does not shift the next index to check, and
		// removes every entry for this group.
		for (int i = MainActivity.CHAT_GROUP_LIST.size() - 1; i >= 0; i--) {
			if (MainActivity.CHAT_GROUP_LIST.get(i).getGroupId().equals(groupId)) {
				MainActivity.CHAT_GROUP_LIST.remove(i);
			}
		}
		MainActivity.CHAT_GROUP_IDS_SET.remove(groupId);
		// The id moves from the set of open groups to the removed set. The local broadcast lets
		// other screens reload their lists before this one closes.
		MainActivity.CHAT_GROUP_REMOVE_ID_SET.add(groupId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("group_destory"));
		ToastUtils.makeText(this, getString(R.string.chat_closed));
		finish();
	}

	@Override
	public ChatFragment getFragment() {
		return chatFragment;
	}

	@Override
	public String getPlayMsgId() {
		return VoicePlayClickListener.playMsgId;
	}

	@Override
	public void onCommand(int command, Intent data) {
		switch (command) {
		case ChatCommand.OPEN_DOC:
			startActivity(new Intent(this, DocViewerActivity.class).putExtras(data));
			break;
		case ChatCommand.VIEW_PHOTO:
			startActivity(new Intent(this, BigPhotoActivity.class).putExtras(data));
			break;
		case ChatCommand.VIEW_TENDER:
			startActivity(new Intent(this, TendersBookActivity.class).putExtras(data));
			break;
		case ChatCommand.COUPON_MORE:
			startActivity(new Intent(this, CashCouponDetailsActivity.class).putExtras(data));
			break;
		case ChatCommand.PAY:
			pay(data);
			break;
		case ChatCommand.PRESET_ANSWER:
			startActivityForResult(new Intent(this, PresetAnswerActivity.class), ChatCommand.PRESET_ANSWER);
			break;
		case ChatCommand.DRAWER:
			startActivity(new Intent(this, LawyerDrawerActivity.class).putExtra("groupId", groupId));
			break;
		case ChatCommand.COPY:
			// Only text messages are copied; for any other body this command does nothing. The
			// position defaults to 0.
			EMMessage message = chatFragment.getMessage(data.getIntExtra("position", 0));
			if (message.getBody() instanceof TextMessageBody) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("message", ((TextMessageBody) message.getBody()).getMessage()));
				ToastUtils.makeText(this, getString(R.string.copied));
			}
			break;
		case ChatCommand.FORWARD:
		case ChatCommand.FORWARD_PIC:
		case ChatCommand.FORWARD_DOC:
			// All three forward kinds share the FORWARD request code. The row is kept until a
			// target group comes back.
			forwardPosition = data.getIntExtra("position", -1);
			startActivityForResult(new Intent(this, ChatAllGroupActivity.class), ChatCommand.FORWARD);
			break;
		default:
			break;
		}
	}

	/** A card's payment: a service card carries its PaymentParameter, a coupon card its fee. */
	private void pay(Intent data) {
		PaymentParameter parameter = data.getParcelableExtra("payment_parameter");
		// Without a ready PaymentParameter, one is built from the card's string extras. destId and
		// fee must be numeric text, the trade type defaults to 14, and the service name also
		// serves as the description.
		if (parameter == null) {
			parameter = new PaymentParameter();
			parameter.setMsgID(data.getStringExtra("msgId"));
			parameter.setServiceName(data.getStringExtra("svcName"));
			parameter.setTradeType(data.getIntExtra("tradeType", 14));
			parameter.setDestinationID(Integer.parseInt(data.getStringExtra("destId")));
			parameter.setChatGroupId(data.getStringExtra("to"));
			parameter.setFee(Float.parseFloat(data.getStringExtra("fee")));
			parameter.setDescription(data.getStringExtra("svcName"));
			parameter.setDestinationType(2);
		}
		PaymentHelper.getInstance().pay(this, parameter, new PayResultCallback() {
			@Override
			public void onSuccess(String tradeNum) {
				// A successful payment passes its trade number on to the waiting screen.
				Intent intent = new Intent(ChatActivity.this, PaymentResultWaittingActivity.class);
				intent.putExtra("tradeNum", tradeNum);
				startActivity(intent);
			}

			@Override
			public void onFailure(int resultCode) {
			}

			@Override
			public void onNeedSetPayPassword() {
				// Called through onNeedSetPayPassword, this opens the screen for creating a pay
				// password.
				startActivity(new Intent(ChatActivity.this, CreatePayPwdActivity.class));
			}
		});
	}

	/** A copy of a message as the current user sends it anew. */
	private EMMessage copyForForward(EMMessage message, String toGroupId) throws Exception {
		// One fresh id serves as both the SDK message id and the mi attribute.
		String msgId = UUID.randomUUID().toString();
		EMMessage copy = ChatMessageUtils.createEMMessageFromJSON(toGroupId, msgId,
				AppContext.getCurrentUser().getUri(), ChatMessageUtils.toJSONObject(message));
		copy.setAttribute("mi", msgId);
		// The sender fields are rewritten to the current user, so the copy is sent as their own
		// message rather than the original author's.
		copy.setAttribute("f", AppContext.getCurrentUser().getUri());
		copy.setAttribute("nm", AppContext.getCurrentUser().getName());
		return copy;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored for every request.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == Constant.REQUEST_CODE_GROUP_DETAIL) {
			// A close flag from the members screen ends this chat too, before any other extra is
			// read.
			if (data.getBooleanExtra("close", false)) {
				finish();
				return;
			}
			if (!TextUtils.isEmpty(data.getStringExtra("name"))) {
				setTitle(data.getStringExtra("name"));
			}
			// New member maps replace the fragment's current ones; the three extras are read
			// together.
			if (data.hasExtra("name_map")) {
				chatFragment.setMemberInfoMap((HashMap<String, String>) data.getSerializableExtra("name_map"),
						(HashMap<String, String>) data.getSerializableExtra("head_map"),
						(HashMap<String, Integer>) data.getSerializableExtra("certify_map"));
			}
		} else if (requestCode == ChatCommand.PRESET_ANSWER) {
			((EditText) findViewById(R.id.et_sendmessage)).append(data.getStringExtra("text"));
		} else if (requestCode == ChatCommand.FORWARD && forwardPosition >= 0) {
			// The chosen group comes back as group_id. The forwardPosition >= 0 check ensures a
			// forward was started from this screen.
			String toGroupId = data.getStringExtra("group_id");
			try {
				EMMessage copy = copyForForward(chatFragment.getMessage(forwardPosition), toGroupId);
				// A forward into this same group is sent straight away; any other group gets the
				// copy through its own chat screen.
				if (groupId.equals(toGroupId)) {
					chatFragment.sendMessage(copy);
				} else {
					IntentUtils.goGroupChatActivity(this, toGroupId, copy);
				}
			} catch (Exception e) {
				// A failed copy or send is only logged.
				e.printStackTrace();
			}
			// Cleared in every case so that a later, unrelated result cannot reuse the row.
			forwardPosition = -1;
		}
	}
}
