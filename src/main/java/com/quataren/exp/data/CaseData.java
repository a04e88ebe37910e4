/*
 * Plain mutable case bean; time is kept as text, so it must be parsed before it can be used as a
 * date.
 */
package com.quataren.exp.data;

/** 代表性案例: 时间(毫秒字符串)与描述。 */
public class CaseData {
	private String time;
	private String description;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
