/*
 * Mutable holder of eight String fields: id, tn, ti, tt, idt, doo, tbt and tbn. Each is read and
 * written only through its own getter and setter, with no validation, and each stays null until
 * set.
 */
package com.quataren.exp.data;

public class UpdateQueryTools {

	private String id;

	private String tn;

	private String ti;

	private String tt;

	private String idt;

	private String doo;

	private String tbt;

	private String tbn;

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

	public String getDoo() {
		return doo;
	}

	public void setDoo(String doo) {
		this.doo = doo;
	}
	
	public String getTbt() {
		return tbt;
	}

	public void setTbt(String tbt) {
		this.tbt = tbt;
	}

	public String getTbn() {
		return tbn;
	}

	public void setTbn(String tbn) {
		this.tbn = tbn;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order inside brackets after the class name. An unset
		// field shows as null.
		return "UpdateQueryTools [id=" + id + ", tn=" + tn + ", ti=" + ti
				+ ", tt=" + tt + ", idt=" + idt + ", doo=" + doo + ", tbt="
				+ tbt + ", tbn=" + tbn + "]";
	}
	
}
