/*
 * Immutable case entry holding a millisecond timestamp and content fixed in the constructor.
 */
package com.quataren.exp.data;

/** 典型案例: 时间戳(毫秒)与内容。 */
public class TypicalCase {
	private long timewstamp;
	private String content;

	public TypicalCase(long timewstamp, String content) {
		this.timewstamp = timewstamp;
		this.content = content;
	}

	/**
	 * The getter uses the field's own spelling.
	 */
	public long getTimewstamp() {
		return timewstamp;
	}

	public String getContent() {
		return content;
	}
}
