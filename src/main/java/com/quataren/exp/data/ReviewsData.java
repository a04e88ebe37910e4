/*
 * Mutable bean for one peer review, pairing the reviewer's profile fields with the review text,
 * number and time.
 */
package com.quataren.exp.data;

/** 一条同行互评: 点评人头像、认证状态、uri、昵称, 内容、编号与时间。 */
public class ReviewsData {
	private String headPath;
	/**
	 * An int that stays 0 until set.
	 */
	private int certifiStatus;
	private String uri;
	private String content;
	/**
	 * The review number is an int while the reviewer uri is a String.
	 */
	private int rid;
	/**
	 * The review time as a long; its accessors use the same spelling, getTimestep and setTimestep.
	 */
	private long timestep;
	private String nickname;

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public int getCertifiStatus() {
		return certifiStatus;
	}

	public void setCertifiStatus(int certifiStatus) {
		this.certifiStatus = certifiStatus;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public long getTimestep() {
		return timestep;
	}

	public void setTimestep(long timestep) {
		this.timestep = timestep;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
