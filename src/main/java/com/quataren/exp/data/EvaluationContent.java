/*
 * Mutable bean for one client review holding raw values for display.
 */
package com.quataren.exp.data;

/** 客户评价: 评价人、内容、时间(毫秒)与星级。 */
public class EvaluationContent {
	private String userName;
	private String content;
	private long timestamp;
	/**
	 * Holds the star count as an int; no range is enforced, so any value passed in is kept.
	 */
	private int ratingbarData;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getRatingbarData() {
		return ratingbarData;
	}

	public void setRatingbarData(int ratingbarData) {
		this.ratingbarData = ratingbarData;
	}
}
