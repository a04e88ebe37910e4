/*
 * Carries eight string fields, tid, tn, tl, ftid, doo, o, ts and dd, each behind a plain getter
 * and setter with no checks; unset fields stay null.
 */
package com.quataren.exp.data;

public class QueryFileType {
	@Override
	public String toString() {
		// Prints all eight fields, with ts and dd last.
		return "QueryFileType [tid=" + tid + ", tn=" + tn + ", tl=" + tl
				+ ", ftid=" + ftid + ", doo=" + doo + ", o=" + o + ", ts="
				+ ts + ", dd=" + dd + "]";
	}

	private String tid;
	private String tn;
	private String tl;
	private String ftid;
	 private String doo;
	 private String o;
	public String getDd() {
		return dd;
	}

	public void setDd(String dd) {
		this.dd = dd;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	/**
	 * Declared after the accessors that use them; field order doesn't affect access in Java, so
	 * these can move freely.
	 */
	private String ts;
	private String dd;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}

	public String getTl() {
		return tl;
	}

	public void setTl(String tl) {
		this.tl = tl;
	}

	public String getFtid() {
		return ftid;
	}

	public void setFtid(String ftid) {
		this.ftid = ftid;
	}

	 public String getDoo() {
	 return doo;
	 }
	
	 public void setDoo(String doo) {
	 this.doo = doo;
	 }
	
	 public String getO() {
	 return o;
	 }
	
	 public void setO(String o) {
	 this.o = o;
	 }

}
