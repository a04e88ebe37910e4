/*
 * Shows the profile of someone who sent a contact request, taken from the "ContactInfo" intent
 * extra, and lets the user accept the request, reject it or call the person. onCreate sets up the
 * action bar and views. getData then reads the extra, and feedDate fills in name, phone and avatar
 * and fetches more details over HTTP based on the first letter of the uri ("u" or "e"). Accepting
 * posts operation 4 to the buddy URL. On success the contact is cached locally and a result intent
 * carrying the uri and an operation code goes back to the caller. Rejecting removes the request
 * message from the "admin" conversation and returns operation 3 without any network call.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.SysUtils;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.common.config.Config;
import com.quataren.exp.content.PhonebookMgr;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.utils.CharacterParser;
import com.quataren.exp.utils.Utility;
import com.quataren.exp.widget.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the detail row, the phone row and both buttons share the single
 * onClick dispatcher registered in initView.
 */
public class ContactPassVerificationActivity extends Activity implements View.OnClickListener{

	// 个人介绍界面
	private TextView tvName;
	private TextView tvGrade;
	private TextView tvCompany;
	private TextView tvSignature;
	private TextView tvIntroduction;
	private TextView tvPhone;
	private CircleImageView circleImageView;
	private RelativeLayout rlDetail;
	private LinearLayout llphone;
	private ImageButton ibAgree;
	private ImageButton ibDelete;

	/**
	 * Set to this in onCreate and used as the Context for LocalDataManager and in
	 * getAddressBookData's callback.
	 */
	private ContactPassVerificationActivity mActivity;
	private String phoneNumber;
	/**
	 * Contact read from the intent extra; the HTTP callbacks change its type, and on acceptance it
	 * is the record written to the local buddy table.
	 */
	private ContactInfo groupMember;
	private LocalDataManager mLocalDataManager;
	/**
	 * Prefixed identifier: the first character chooses the user or expert lookup and the rest is
	 * the id sent to the server.
	 */
	private String uri;
	private String name;
	private int type;
	/**
	 * Stays "" unless the extra carries a non-empty message id, so removeMessage never receives
	 * null from this field.
	 */
	private String msgID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_pass_verification);
		mActivity = this;
		mLocalDataManager = LocalDataManager.getInstance(mActivity);
		initActionBar();
		initView();
		// Must run after initView, because feedDate writes into the views that initView looks up.
		getData();
	}
	
	private void getData() {
		// getSerializableExtra returns null when the extra is absent, and the toString call below
		// would then throw, so callers must supply it.
		groupMember = (ContactInfo)getIntent().getSerializableExtra("ContactInfo");
		Log.v("groupMember", groupMember.toString());
		phoneNumber = groupMember.getPhoneNumber();
		uri = groupMember.getUsr_uri();
		name = groupMember.getName();
		if(groupMember.getMsgId() != null && !"".equals(groupMember.getMsgId())) {
			msgID = groupMember.getMsgId();
		}
		Log.v("msgID", msgID);
		type = groupMember.getType();
		feedDate();
	}
	
	private void feedDate() {
		Utility.setAvatar(this, uri + ".png", circleImageView,
				R.drawable.contacts_default_head_big);
		tvName.setText(name);
		tvPhone.setText(name + " " + phoneNumber);
		// uri must be non-null here. A "u" uri forces type 0 on both the field and groupMember
		// before the user profile is requested. An "e" uri keeps the intent's type until
		// getExpData's callback replaces it. Any other prefix gets no lookup.
		if(uri.startsWith("u")) {
			type = 0;
			groupMember.setType(type);
			getUsrInfo(uri);
		}
		else if(uri.startsWith("e")) {
			getExpData(uri);
		}
	}
	
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflate = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null root, so the FILL_PARENT layout params are supplied explicitly
			// in setCustomView.
			final View customView = inflate.inflate(
					R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
					ActionBar.LayoutParams.FILL_PARENT);
			actionBar.setCustomView(customView, params);
			customView.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});

			final TextView title = (TextView) customView
					.findViewById(R.id.actionbar_custom_tv);
			title.setText("个人简介");
		}
	}

	private void initView() {
		// 个人简介
		circleImageView = (CircleImageView) findViewById(R.id.contact_pass_verification_civ);
		tvName = (TextView) findViewById(R.id.contact_pass_verfication_name_tv);
		tvGrade = (TextView) findViewById(R.id.contact_pass_verfication_grade_tv);
		tvCompany = (TextView) findViewById(R.id.contact_pass_verfication_company_tv);
		tvSignature = (TextView) findViewById(R.id.contact_pass_verfication_signature);
		tvIntroduction = (TextView) findViewById(R.id.contact_pass_verfication_brief_intro_tv);
		tvPhone = (TextView) findViewById(R.id.contact_pass_verfication_phone_tv);
		rlDetail = (RelativeLayout) findViewById(R.id.contact_pass_verifiction_rl);
		llphone = (LinearLayout) findViewById(R.id.contact_pass_verfication_phone_ll);
		ibAgree = (ImageButton) findViewById(R.id.contact_pass_verfication_btn);
		ibDelete = (ImageButton) findViewById(R.id.contact_pass_verfication_delete_btn);

		rlDetail.setOnClickListener(this);
		llphone.setOnClickListener(this);
		ibAgree.setOnClickListener(this);
		ibDelete.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Accept passes an empty message, so contactsOperation leaves out the "m" parameter; the
		// result is only set once the server answers.
		switch(v.getId()) {
		case R.id.contact_pass_verfication_btn:			//同意
			contactsOperation(4, uri, "");
			break;
		case R.id.contact_pass_verfication_phone_ll:		//拨打电话
			phoneCall(phoneNumber);
			break;
		// Reject is local only: it drops the request message and returns operation 3, the same
		// code contactsOperation returns after operation 5.
		case R.id.contact_pass_verfication_delete_btn:					//拒绝
			removeNotification(msgID);
			Intent intent = new Intent();
			intent.putExtra("uri", uri);
			intent.putExtra("operation", 3);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
	
	private void getUsrInfo(final String uri) {
		// Drops the one-character prefix, so "u123" sends uid 123.
		String usr_id = uri.substring(1);
		String url = "http://app.example/exp/UserInfo.do?v=1.0.0&uid=" + usr_id;
		try {
			HttpManager.getInstance().get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					Log.v("usr_info", json.toString());
					// optString yields "" for absent keys, which blanks these labels. The name
					// from the intent is kept unless the server sends a non-empty "nn".
					tvSignature.setText(json.optString("s"));
					tvCompany.setText(json.optString("co"));
					if(json.has("nn")) {
						try {
							if(!json.getString("nn").equals("")) {
								tvName.setText(json.getString("nn"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The phone row is only shown when the number matches an entry in the device
					// phonebook exactly, compared as strings.
					if(getLocalPhoneList().contains(phoneNumber)) {
						llphone.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(int errCode, String errDescription) {
					Log.v("get_usr_info_err", errDescription + errCode);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the list of phonebook mobile numbers on every call, by reading the device phonebook
	 * into a fresh list.
	 */
	private ArrayList<String> getLocalPhoneList() {
		ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
		ArrayList<String> localPhoneList = new ArrayList<String>();
		PhonebookMgr.getPhonebookMobile(this, contacts);
		for (int i = 0; i < contacts.size(); i++) {
			localPhoneList.add(contacts.get(i).getPhoneNumber());
		}
		return localPhoneList;
	}
	
	private void getExpData(String uri) {
		String exp_id = uri.substring(1);
		String url = "http://app.example/exp/ExpertInfo.do?v=1.0.0&ei=" + exp_id;
		try {
			HttpManager.getInstance().get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						// Replaces the intent's number with the server's "m", which may be "". The
						// phone label is only rewritten when that number is in the phonebook.
						phoneNumber = json.optString("m");
						// getInt throws if "t" is missing or not numeric; the catch below then
						// skips every label that follows.
						type = json.getInt("t");
						if(getLocalPhoneList().contains(phoneNumber)) {
							llphone.setVisibility(View.VISIBLE);
							tvPhone.setText(name + " " + phoneNumber);
						}
						tvGrade.setText(json.optString("g"));
						tvCompany.setText(json.optString("cn"));
						tvIntroduction.setText(json.optString("ed"));
						tvSignature.setText(json.optString("s"));
						groupMember.setType(type);
						if(json.has("nn")) {
							try {
								if(!json.getString("nn").equals("")) {
									tvName.setText(json.getString("nn"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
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
	 * Posts {"o": operation, "u": uri} plus "m" when msg is non-empty. The callback captures
	 * operation and uri to decide what to store and return.
	 */
	private void contactsOperation(final int operation, final String uri, String msg) {

		String url = Config.getBuddyUrl();
		try {
			JSONObject params = new JSONObject();
			params.put("o", operation);
			params.put("u", uri);
			if(msg != null && !"".equals(msg)) {
				params.put("m", msg);
			}
			HttpManager.getInstance().post(this, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					ToastUtils.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					intent.putExtra("uri", uri);
					// Operation 5 clears the request message and reports it to the caller as
					// operation 3; codes other than 4 and 5 return only the uri.
					if(operation == 5) {
						removeNotification(msgID);
						intent.putExtra("operation", 3);
					} else if(operation == 4) {
						groupMember.setRelation(1);
						groupMember.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
						// The sort letter is the first pinyin letter in upper case: "zhang" gives
						// "Z", a non-letter gives "#", and an empty pinyin leaves it unset.
						String pinyin = CharacterParser.getInstance().converterToPinYin(groupMember.getName());
						if(!TextUtils.isEmpty(pinyin)) {
							String sortString = pinyin.substring(0, 1).toUpperCase();
							if (sortString.matches("[A-Z]")) {
								groupMember.setSortLetters(sortString.toUpperCase());
							}else{
								groupMember.setSortLetters("#");
							}
						}
						// Stores the new friend, updates and deletes the pending notice rows for
						// this uri, and records the uri in the shared
						// MainActivity.ADDRESS_BOOK_IDS_SET.
						mLocalDataManager.insertContactBuddy(groupMember);						//添加成功后建立朋友关系缓存到数据库
						mLocalDataManager.updateNoticeMessageNoticeType(9,uri, 1001);
						mLocalDataManager.deleteNoticeMessage(1000, uri);
						MainActivity.ADDRESS_BOOK_IDS_SET.add(uri);
						intent.putExtra("operation", 4);
					}
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void onFailure(int code, String description) {
					// Code 1012 still caches the contact locally, but it sets no result and leaves
					// the activity open; other failures are silent.
					if (code == 1012) {
						mLocalDataManager.insertContactBuddy(groupMember);
						ToastUtils.makeText(getApplicationContext(), "已经是好友", Toast.LENGTH_SHORT);
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void phoneCall(String phone) {
		// Starts the call only when the SIM check passes; ACTION_CALL dials directly and needs the
		// CALL_PHONE permission.
		if (SysUtils.getSIMStateCheck(this)) {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
		}

	}
	
	private void removeNotification(String msgID) {
		// Request notices live as messages in the "admin" conversation, so msgID identifies which
		// message to drop.
		EMConversation conversation = EMChatManager.getInstance().getConversation("admin");
		conversation.removeMessage(msgID);
	}
	
	/**
	 * Builds an outgoing single-chat text message whose body is contactName and whose attributes
	 * nm, nt and u carry the name, notice type and uri.
	 */
	private EMMessage makeRepresentMessage(int notify_type, String contactName, String itsName, String uri) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.Chat);
		message.setAttribute("nm", itsName);
		message.setAttribute("nt", notify_type);
		message.setAttribute("u", uri);
		ContactInfo groupMember = (ContactInfo) getIntent().getSerializableExtra("ContactInfo");					// 创建消息时，使服务器保存的消息对应的id
		message.setTo(groupMember.getMsgId());
		TextMessageBody body = new TextMessageBody(contactName);
		message.addBody(body);
		return message;
	}
	
	/**
	 * Stamps groupMember with trade type 1001, the current time, tag 2 and the current user's uid,
	 * then stores it as a contact notice.
	 */
	private void insertEMMessageIntoDB(String msgID) {
		EMConversation conversation = EMChatManager.getInstance().getConversation("admin");
		EMMessage emMessage = makeRepresentMessage(1001, "MY_CONTACT", name, uri);
		groupMember.setTradeType(1001);
		groupMember.setMsgTime(System.currentTimeMillis());
		groupMember.setTag(2);
		groupMember.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
		LocalDataManager.getInstance(this).insertContactInfoNotice(groupMember);
	}
	
	/**
	 * Fetches the buddy list; only a response with an "s" array is handed to cacheContactBuddy.
	 */
	public void getAddressBookData(final Context context) {
		String url = "http://app.example/exp/BuddyList.do?v=1.0.0";
		try {
			HttpManager.getInstance().get(context, url, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					if(json.has("s")) {
						JSONArray ja = json.optJSONArray("s");
						cacheContactBuddy(mActivity, ja);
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
	 * Turns each array entry into a ContactInfo for the current user and caches it. An entry that
	 * raises JSONException is skipped and the loop moves on.
	 */
	public void cacheContactBuddy(final Context context, final JSONArray ja) {
		for (int i = 0; i < ja.length(); i++) {
			try {
				JSONObject jo = (JSONObject) ja.get(i);
				ContactInfo groupMember = new ContactInfo();
				groupMember.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
				// Uses the placeholder name when "n" is absent, so the pinyin sort letter is still
				// computed from a non-empty string.
				String name = jo.optString("n", "未填写姓名");
				groupMember.setName(name);
				groupMember.setUsr_uri(jo.optString("u"));
				MainActivity.ADDRESS_BOOK_IDS_SET.add(jo.optString("u"));
				groupMember.setType(jo.optInt("t"));
				int relation = jo.optInt("r");
				groupMember.setRelation(relation);
				String pinyin = CharacterParser.getInstance().converterToPinYin(name);
				if(!TextUtils.isEmpty(pinyin)) {
					String sortString = pinyin.substring(0, 1).toUpperCase();
					if (sortString.matches("[A-Z]")) {
						groupMember.setSortLetters(sortString.toUpperCase());
					}else{
						groupMember.setSortLetters("#");
					}
				}
				// Relations 1 and 2 mark the contact as registered and in the friend list; other
				// values leave both flags at their defaults.
				if(relation == 1 || relation == 2) {
					groupMember.setRegistered(true);
					groupMember.setInFriendList(true);
				}
				LocalDataManager.getInstance(context).insertContactBuddy(groupMember);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
