/*
 * Keeps one chat group's details and its members in two forms, JSON text in memberJson and
 * MemberInfo lists, with methods that convert between them. Parsing fills allMembers, or only the
 * members with status 0 into existMembers. Serializing writes allMembers back into memberJson.
 * getExistMembers builds its filtered list from allMembers whenever that list is set, so the order
 * of calls decides which source wins.
 */
package com.quataren.gstonechat.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroupInfo implements Serializable {
	private static final long serialVersionUID = 4727877910206558343L;
	private int id;
	private String groupId;
	private int groupType;
	private int expertId;
	private String ownerId;
	private String groupName;
	private String ownerName;
	private String expertName;
	private long updatetime;
	private String st;
	/**
	 * Full member list, filled by setAllMembers or convertMembersJsonToMemberList.
	 */
	private ArrayList<MemberInfo> allMembers;
	/**
	 * Members whose status is 0, derived from allMembers or parsed directly from memberJson.
	 */
	private ArrayList<MemberInfo> existMembers;
	/**
	 * JSON array text in which the keys i, t, n or nn, p, sts and sas map to MemberInfo's mid,
	 * type, name, headPath, certifiStatus and status.
	 */
	private String memberJson;
	private GroupLastMessage lastMsg;

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public int getExpertId() {
		return expertId;
	}

	public void setExpertId(int expertId) {
		this.expertId = expertId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public ArrayList<MemberInfo> getAllMembers() {
		return allMembers;
	}

	public void setAllMembers(ArrayList<MemberInfo> allMembers) {
		this.allMembers = allMembers;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getExpertName() {
		return expertName;
	}

	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public String getMemberJson() {
		return memberJson;
	}

	public void setMemberJson(String memberJson) {
		this.memberJson = memberJson;
	}

	public GroupLastMessage getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(GroupLastMessage lastMsg) {
		this.lastMsg = lastMsg;
	}

	/**
	 * Recomputes existMembers from allMembers on every call where allMembers is set, so any
	 * value passed to setExistMembers is replaced here in that case. With neither set it returns
	 * an empty list.
	 */
	public ArrayList<MemberInfo> getExistMembers() {
		if (allMembers != null) {
			convertAllMembersToExistMembers();
		} else if (existMembers == null) {
			existMembers = new ArrayList<MemberInfo>();
		}
		return existMembers;
	}

	public void setExistMembers(ArrayList<MemberInfo> existMembers) {
		this.existMembers = existMembers;
	}

	@Override
	public String toString() {
		return "ChatGroupInfo [id=" + id + ", groupId=" + groupId
				+ ", groupType=" + groupType + ", expertId=" + expertId
				+ ", ownerId=" + ownerId + ", groupName=" + groupName
				+ ", ownerName=" + ownerName + ", expertName=" + expertName
				+ ", updatetime=" + updatetime + ", allMembers=" + allMembers
				+ ", existMembers=" + existMembers + ", memberJson="
				+ memberJson + ", lastMsg=" + lastMsg + "]";
	}

	/**
	 * As a non-static inner class, each instance holds its enclosing ChatGroupInfo, must be
	 * created as outer.new GroupLastMessage(), and is serialized along with that outer object.
	 */
	public class GroupLastMessage implements Serializable {
		private String msgName;
		private long msgTime;
		private String msgFrom;
		private String msgContent;

		public String getMsgName() {
			return msgName;
		}

		public void setMsgName(String msgName) {
			this.msgName = msgName;
		}

		public long getMsgTime() {
			return msgTime;
		}

		public void setMsgTime(long msgTime) {
			this.msgTime = msgTime;
		}

		public String getMsgFrom() {
			return msgFrom;
		}

		public void setMsgFrom(String msgFrom) {
			this.msgFrom = msgFrom;
		}

		public String getMsgContent() {
			return msgContent;
		}

		public void setMsgContent(String msgContent) {
			this.msgContent = msgContent;
		}

		@Override
		public String toString() {
			return "GroupLastMessage [msgName=" + msgName + ", msgTime="
					+ msgTime + ", msgFrom=" + msgFrom + ", msgContent="
					+ msgContent + "]";
		}

	}

	/**
	 * Replaces allMembers with the members parsed from memberJson; a null or empty memberJson
	 * leaves allMembers untouched.
	 */
	public void convertMembersJsonToMemberList() {
		String memberJson = getMemberJson();
		if (!TextUtils.isEmpty(memberJson)) {
			ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
			JSONArray memberArr;
			// A missing i or t key, or a t that can't be read as an int, throws and is caught
			// below; allMembers is then left as it was, not partly filled.
			try {
				memberArr = new JSONArray(memberJson);
				for (int j = 0; j < memberArr.length(); j++) {
					JSONObject memberJsonObj = memberArr.getJSONObject(j);
					MemberInfo mi = new MemberInfo();
					mi.setMid(memberJsonObj.getString("i"));
					mi.setType(memberJsonObj.getInt("t"));
					// A non-empty nn wins over n: {"n":"A","nn":"B"} gives B, while
					// {"n":"A","nn":""} gives A.
					String serverName = memberJsonObj.optString("nn", "");
					if (TextUtils.isEmpty(serverName)) {
						mi.setName(memberJsonObj.optString("n"));
					} else {
						mi.setName(serverName);
					}
					// Missing optional keys give an empty string for p and 0 for sts and sas, so a
					// member without sas counts as existing.
					mi.setHeadPath(memberJsonObj.optString("p"));
					mi.setCertifiStatus(memberJsonObj.optInt("sts"));
					mi.setStatus(memberJsonObj.optInt("sas"));
					members.add(mi);
				}
				this.setAllMembers(members);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * allMembers must be non-null; an empty list leaves memberJson unchanged rather than writing
	 * "[]". Only n is written, so a name read from nn is saved under n.
	 */
	public void convertMemberListToMembersJson() {
		JSONArray mArr = new JSONArray();
		ArrayList<MemberInfo> members = this.getAllMembers();
		if (members.size() > 0) {
			try {
				for (int i = 0; i < members.size(); i++) {
					JSONObject mo = new JSONObject();
					MemberInfo member = members.get(i);
					mo.put("i", member.getMid());
					mo.put("t", member.getType());
					mo.put("n", member.getName());
					mo.put("p", member.getHeadPath());
					mo.put("sts", member.getCertifiStatus());
					mo.put("sas", member.getStatus());
					mArr.put(mo);
				}
				this.setMemberJson(mArr.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does the same as convertMemberListToMembersJson but also returns the array: it is empty for
	 * an empty list, and after a failed put it holds only the members written so far.
	 */
	public JSONArray convertMemberListToMembersJsonArray() {
		JSONArray mArr = new JSONArray();
		ArrayList<MemberInfo> members = this.getAllMembers();
		if (members.size() > 0) {
			try {
				for (int i = 0; i < members.size(); i++) {
					JSONObject mo = new JSONObject();
					MemberInfo member = members.get(i);
					mo.put("i", member.getMid());
					mo.put("t", member.getType());
					mo.put("n", member.getName());
					mo.put("p", member.getHeadPath());
					mo.put("sts", member.getCertifiStatus());
					mo.put("sas", member.getStatus());
					mArr.put(mo);
				}
				this.setMemberJson(mArr.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mArr;
	}

	/**
	 * Keeps only the members whose sas is 0 and stores them in existMembers, leaving allMembers
	 * alone. A later getExistMembers call replaces this result if allMembers is set.
	 */
	public void convertMembersJsonToExistMemberList() {
		String memberJson = getMemberJson();
		if (!TextUtils.isEmpty(memberJson)) {
			ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
			JSONArray memberArr;
			try {
				memberArr = new JSONArray(memberJson);
				for (int j = 0; j < memberArr.length(); j++) {
					JSONObject memberJsonObj = memberArr.getJSONObject(j);
					MemberInfo mi = new MemberInfo();
					mi.setMid(memberJsonObj.getString("i"));
					mi.setType(memberJsonObj.getInt("t"));
					String serverName = memberJsonObj.optString("nn", "");
					if (TextUtils.isEmpty(serverName)) {
						mi.setName(memberJsonObj.optString("n"));
					} else {
						mi.setName(serverName);
					}
					mi.setHeadPath(memberJsonObj.optString("p"));
					mi.setCertifiStatus(memberJsonObj.optInt("sts"));
					mi.setStatus(memberJsonObj.optInt("sas"));
					if (mi.getStatus() == 0)
						members.add(mi);
				}
				this.setExistMembers(members);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * allMembers must be non-null. The same MemberInfo objects end up in both lists, in their
	 * original order, without being copied.
	 */
	public void convertAllMembersToExistMembers() {
		ArrayList<MemberInfo> exists = new ArrayList<MemberInfo>();
		ArrayList<MemberInfo> all = getAllMembers();
		for (int j = 0; j < all.size(); j++) {
			MemberInfo mi = all.get(j);
			if (mi.getStatus() == 0) {
				exists.add(mi);
			}
		}
		this.setExistMembers(exists);
	}
}
