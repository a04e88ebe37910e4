/*
 * Mutable bean for one fee row; every value is kept as a String exactly as set.
 */
package com.quataren.exp.data;

/**
 * 收费单的一行（CommentWkt.do 的 bList 元素，全部为字符串）
 */
public class ReceivableData {
	private String bId;
	private String desc;
	/**
	 * fee is text, so it must be parsed before arithmetic, e.g. "12.50" to 12.5.
	 */
	private String fee;
	/** 收款渠道：1 平台，2 公众收款码，3 个人渠道 */
	private String st;
	private String td;
	private String tn;

	public void setbId(String bId) {
		this.bId = bId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	/**
	 * The channel is compared as text, so "1" matches but the number 1 does not.
	 */
	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getTd() {
		return td;
	}

	public void setTd(String td) {
		this.td = td;
	}

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}
}
