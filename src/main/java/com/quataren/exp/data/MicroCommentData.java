/*
 * Mutable bean for one micro-class comment; every field is a String set one by one.
 */
package com.quataren.exp.data;

/**
 * One comment of a micro-class item (GetWktCommentList.do "cl"): ci id, cn name, co content,
 * cp photo path, cu uri, ts time.
 */
public class MicroCommentData {
	private String ci;
	private String cn;
	private String co;
	private String cp;
	private String cu;
	/**
	 * The time is text, so it must be parsed before it can be compared or formatted.
	 */
	private String ts;

	public String getCi() {
		return ci;
	}

	public void setCi(String ci) {
		this.ci = ci;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getCo() {
		return co;
	}

	public void setCo(String co) {
		this.co = co;
	}

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	public void setCu(String cu) {
		this.cu = cu;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}
}
