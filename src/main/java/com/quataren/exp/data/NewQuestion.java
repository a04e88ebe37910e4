/*
 * Serializable question row filled by setters; status is public as well as wrapped by accessors,
 * so it can be changed either way.
 */
package com.quataren.exp.data;

import java.io.Serializable;

/**
 * A question of the free-question list (QuestList.do row: qi, un, en, c, ts, m, s, ui, p, b);
 * status 0 is open, any other value taken.
 */
public class NewQuestion implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized questions readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The question id is a String while usr_id is an int.
	 */
	private String question_id;
	private String user_name;
	private String expert_name;
	private String content;
	private String media_url;
	private String headPath;
	/**
	 * A long time value, 0 until set.
	 */
	private long timestamp;
	/**
	 * Public, so code can read or write it without the accessors; getStatus returns the same
	 * field.
	 */
	public int status;
	private int usr_id;
	/**
	 * A double, so amounts are binary approximations: 0.1 is not stored exactly.
	 */
	private double bounty;
	private int type;

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setExpert_name(String expert_name) {
		this.expert_name = expert_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMedia_url(String media_url) {
		this.media_url = media_url;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUsr_id() {
		return usr_id;
	}

	public void setUsr_id(int usr_id) {
		this.usr_id = usr_id;
	}

	public double getBounty() {
		return bounty;
	}

	public void setBounty(double bounty) {
		this.bounty = bounty;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "NewQuestion [question_id=" + question_id + ", user_name=" + user_name + ", expert_name=" + expert_name
				+ ", content=" + content + ", timestamp=" + timestamp + ", status=" + status + ", usr_id=" + usr_id
				+ ", bounty=" + bounty + "]";
	}
}
