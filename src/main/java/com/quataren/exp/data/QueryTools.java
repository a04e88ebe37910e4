/*
 * Mutable holder of twelve fields, eleven Strings and one boolean, each set and read on its own
 * with no validation or cross-field rules. ia and isCheck have no accessors and are reached only
 * as public fields. wu is public too, so its setter is not the only way to change it.
 */
package com.quataren.exp.data;

public class QueryTools {

	private String doo;

	private String dou;

	public String wu;

	public String ia;

	private String ou;

	public String getDou() {
		return dou;
	}

	public void setDou(String dou) {
		this.dou = dou;
	}

	public String getWu() {
		return wu;
	}

	public void setWu(String wu) {
		this.wu = wu;
	}

	public String getOu() {
		return ou;
	}

	public void setOu(String ou) {
		this.ou = ou;
	}

	public boolean isCheck;

	private String id;

	private String tn;

	private String ti;

	private String tt;

	private String idt;

	private String tid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}

	public String getTi() {
		return ti;
	}

	public void setTi(String ti) {
		this.ti = ti;
	}

	public String getTt() {
		return tt;
	}

	public void setTt(String tt) {
		this.tt = tt;
	}

	public String getIdt() {
		return idt;
	}

	public void setIdt(String idt) {
		this.idt = idt;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getDoo() {
		return doo;
	}

	public void setDoo(String doo) {
		this.doo = doo;
	}

	@Override
	public String toString() {
		// Prints id, tn, ti, tt, idt, tid, doo and ou. dou, wu, ia and isCheck do not appear, so
		// objects that differ only in those fields print the same text.
		return "QueryTools [id=" + id + ", tn=" + tn + ", ti=" + ti + ", tt="
				+ tt + ", idt=" + idt + ", tid=" + tid + ", doo=" + doo
				+ ", ou=" + ou + "]";
	}

}
