/*
 * Serializable bean for one award, read and written through plain getters and setters.
 */
package com.quataren.exp.data;

import java.io.Serializable;
import java.util.ArrayList;

/** 一项获奖荣誉: 标题、时间(毫秒字符串)、描述与图片对象名。 */
public class AwardsData implements Serializable {
	private String aTitle;
	private String aTime;
	private String aDescription;
	private ArrayList<String> aUrl;

	public String getaTitle() {
		return aTitle;
	}

	public void setaTitle(String aTitle) {
		this.aTitle = aTitle;
	}

	public String getaTime() {
		return aTime;
	}

	public void setaTime(String aTime) {
		this.aTime = aTime;
	}

	public String getaDescription() {
		return aDescription;
	}

	public void setaDescription(String aDescription) {
		this.aDescription = aDescription;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in this object.
	 */
	public ArrayList<String> getaUrl() {
		return aUrl;
	}

	/**
	 * Keeps the caller's list rather than a copy, so later edits to that list also change this
	 * award.
	 */
	public void setaUrl(ArrayList<String> aUrl) {
		this.aUrl = aUrl;
	}
}
