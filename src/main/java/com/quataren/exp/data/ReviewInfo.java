/*
 * Mutable bean for one review: id, name, star count, text and time.
 */
package com.quataren.exp.data;

/** 一条客户评价 (本地 reviews 表的一行)。 */
public class ReviewInfo {
	/**
	 * Stays 0 for reviews built from the network response, since LawyerController never sets it.
	 */
	private int id;
	private String name;
	/**
	 * Holds stars as given; LawyerController fills in 5 when the response has no "s".
	 */
	private int stars;
	private String content;
	/**
	 * Set from "ts" with optLong, which gives 0 when the key is missing.
	 */
	private long timestamp;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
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
}
