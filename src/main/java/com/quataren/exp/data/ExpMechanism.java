/*
 * Mutable bean with one String field per response key, so every value, numbers included, is held
 * as text.
 */
package com.quataren.exp.data;

/** 专家所属机构: 标志(cl)、名称(cn)、机构号(di)与机构主 uri(do)。 */
public class ExpMechanism {
	private String cl;
	private String cn;
	private String di;
	/**
	 * Holds the value of key do, which cannot serve as a Java field name because do is a keyword.
	 */
	private String do0;

	public String getCl() {
		return cl;
	}

	public void setCl(String cl) {
		this.cl = cl;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getDi() {
		return di;
	}

	public void setDi(String di) {
		this.di = di;
	}

	public String getDo0() {
		return do0;
	}

	public void setDo0(String do0) {
		this.do0 = do0;
	}
}
