/*
 * A single mutable record serves several address-book lists, so which fields mean something
 * depends on where the entry came from. initDataForBuddyNotifies is the only method with logic: it
 * copies a chat message's attributes into the notice fields. Everything else is plain accessors,
 * and type and itemType are also public fields, so they can be changed without their setters.
 */
package com.quataren.exp.data;

import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.quataren.common.context.AppContext;

import java.io.Serializable;

/**
 * One person of the address book: a friend (t_contact_buddy), a friend-request notice
 * (tradeType = notice type), a phone-book entry (id, phoneNumber) or a row of a picker list
 * (checked, itemType 1 = section header). Passed between screens as the "ContactInfo" extra.
 */
public class ContactInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private int _id;
	private long id; // 手机通讯录联系人id
	private String usr_uri;
	private String name;
	private String oldName;
	private String enName;
	private String headPath;
	private String phoneNumber;
	private String company;
	private String sortLetters;
	private String sectionTitle;
	private String message;
	private String msgId;
	private long msgTime;
	/**
	 * Stays 0 when the entry is built while no user is logged in.
	 */
	private int currentUsrUid;
	/**
	 * Public as well as wrapped by accessors, so writes through either path change the same value.
	 */
	public int type;
	public int itemType;
	private int relation;
	private int tradeType;
	private int tag;
	private int certifiStatus;
	private boolean inFriendList;
	private boolean registered;
	private boolean checked;

	/**
	 * Fills this entry from a friend notice of the "admin" conversation: "u" sender uri, "nm"
	 * name, "m" request text, "p" head path (the sender's uri plus ".png" when absent). Notices 10
	 * and 1002 mean the sender is already a friend.
	 */
	public void initDataForBuddyNotifies(EMMessage message, int noticeType) {
		// "u" and "nm" use the throwing getter: if either is missing the method logs and returns,
		// leaving every later field unset and usr_uri possibly already filled.
		try {
			usr_uri = message.getStringAttribute("u");
			name = message.getStringAttribute("nm");
		} catch (EaseMobException e) {
			e.printStackTrace();
			return;
		}
		tradeType = noticeType;
		// The null check avoids a NullPointerException when nobody is logged in; the uid then
		// keeps its earlier value.
		if (AppContext.getCurrentUser() != null) {
			currentUsrUid = AppContext.getCurrentUser().getUid();
		}
		msgId = message.getMsgId();
		msgTime = message.getMsgTime();
		// "m" and "sts" use getters with defaults, so missing values give "" and 0 instead of an
		// exception.
		this.message = message.getStringAttribute("m", "");
		certifiStatus = message.getIntAttribute("sts", 0);
		// Any failure reading "p" falls back to a path built from the sender uri, e.g. uri "abc"
		// gives "abc.png".
		try {
			headPath = message.getStringAttribute("p");
		} catch (Exception e) {
			headPath = usr_uri + ".png";
		}
		// Only these two notice types mark the sender as already a friend: 10 gives true, any
		// other type such as 5 gives false.
		inFriendList = noticeType == 10 || noticeType == 1002;
		// Every entry filled from a notice is marked registered, whatever the notice type.
		registered = true;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsr_uri() {
		return usr_uri;
	}

	public void setUsr_uri(String usr_uri) {
		this.usr_uri = usr_uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOldName() {
		return oldName;
	}

	public void setOldName(String oldName) {
		this.oldName = oldName;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public int getCurrentUsrUid() {
		return currentUsrUid;
	}

	public void setCurrentUsrUid(int currentUsrUid) {
		this.currentUsrUid = currentUsrUid;
	}

	public int getType() {
		return type;
	}

	/**
	 * Same effect as assigning the public field type directly.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getItemType() {
		return itemType;
	}

	/**
	 * Same effect as assigning the public field itemType directly.
	 */
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public int getTradeType() {
		return tradeType;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getCertifiStatus() {
		return certifiStatus;
	}

	public void setCertifiStatus(int certifiStatus) {
		this.certifiStatus = certifiStatus;
	}

	public boolean isInFriendList() {
		return inFriendList;
	}

	public void setInFriendList(boolean inFriendList) {
		this.inFriendList = inFriendList;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String toString() {
		return "ContactInfo [uri=" + usr_uri + ", name=" + name + ", phoneNumber=" + phoneNumber + ", type=" + type
				+ ", tradeType=" + tradeType + ", inFriendList=" + inFriendList + "]";
	}
}
