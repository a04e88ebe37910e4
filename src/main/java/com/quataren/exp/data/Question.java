/*
 * Plain record of one question with eight public, mutable fields. The constructor copies its
 * arguments into them in order, and the class has no accessors, equals or hashCode.
 */
package com.quataren.exp.data;

public class Question {
	public int qid;
	public String userName;
	public String content;
	public long timestamp;
	public String mediaUrl;
	public int status;
	public int maxAnswerId;
	public int unread;

	public Question(int qid, String userName, String content, long timestamp,
			String mediaUrl, int status, int maxAnswerId, int unread) {
		this.qid = qid;
		this.userName = userName;
		this.content = content;
		this.timestamp = timestamp;
		this.mediaUrl = mediaUrl;
		this.status = status;
		this.maxAnswerId = maxAnswerId;
		this.unread = unread;
	}

}
