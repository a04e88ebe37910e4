/*
 * A mutable holder of one card message's order state, linked to the message by msgId and carrying
 * its own int id; there are only getters and setters, with no checks on status or times.
 */
package com.quataren.gstonechat.data;

/**
 * The locally kept payment state of a card message: status 1 paid, -1 unpaid; times in ms.
 */
public class OrderInfo {
	private int id;
	private String msgId;
	private int status;
	private long updatetime;
	private long expiredtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public long getExpiredtime() {
		return expiredtime;
	}

	public void setExpiredtime(long expiredtime) {
		this.expiredtime = expiredtime;
	}
}
