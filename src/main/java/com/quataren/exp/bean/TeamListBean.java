/*
 * Serializable, so a whole record can be written into a Bundle or Intent extra. All its fields are
 * Strings and one boolean, which serialize as they are.
 */
package com.quataren.exp.bean;

import java.io.Serializable;

/** 团队成员: 专家号、姓名、职称、头像、手机号; 视频会议中另有连麦标记、选中状态与类型("0" 为添加项)。 */
public class TeamListBean implements Serializable {
	private String ei;
	private String name;
	private String grade;
	private String icon;
	private String phoneNum;
	private String lmic;
	/**
	 * Stored as text, so tests compare strings: "0" matches only the string "0". The field is null
	 * until set.
	 */
	private String type;
	/**
	 * Starts false. Its getter is ischeck(), not the usual isIscheck() form, while the setter
	 * follows the setIscheck pattern.
	 */
	private boolean ischeck;

	public String getEi() {
		return ei;
	}

	public void setEi(String ei) {
		this.ei = ei;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getLmic() {
		return lmic;
	}

	public void setLmic(String lmic) {
		this.lmic = lmic;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean ischeck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
}
