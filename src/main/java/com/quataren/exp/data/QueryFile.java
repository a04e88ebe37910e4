/*
 * Mutable bean for one file; every field is a String, including the type and time.
 */
package com.quataren.exp.data;

/**
 * One file of a micro-class item (QueryDeptDocs.do "dl"): dt "1" document, "2" video, "3" audio;
 * odn is the stored object name, bdid/bdt the document id and token of the document service.
 */
public class QueryFile {
	private String did;
	private String dn;
	private String dt;
	private String o;
	private String odn;
	/**
	 * The time is text, so it must be parsed before use.
	 */
	private String ts;
	private String bdid;
	private String bdt;

	public void setDid(String did) {
		this.did = did;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	/**
	 * Returns the type code as text, so checks must compare with "1", "2" or "3", not with
	 * numbers.
	 */
	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public void setO(String o) {
		this.o = o;
	}

	public String getOdn() {
		return odn;
	}

	public void setOdn(String odn) {
		this.odn = odn;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public String getBdid() {
		return bdid;
	}

	public void setBdid(String bdid) {
		this.bdid = bdid;
	}

	public String getBdt() {
		return bdt;
	}

	public void setBdt(String bdt) {
		this.bdt = bdt;
	}

	@Override
	public String toString() {
		return "QueryFile [did=" + did + ", dn=" + dn + ", dt=" + dt + ", odn=" + odn + "]";
	}
}
