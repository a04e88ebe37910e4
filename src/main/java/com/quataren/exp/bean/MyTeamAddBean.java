/*
 * Four strings with plain getters and setters and no checks, each null until set. TeamHaveCredit
 * extends this class without adding fields, so it shares exactly these four.
 */
package com.quataren.exp.bean;

/** 待加入团队的成员: 专家号(ei)、手机号(mn)、姓名(n)与头像(p)。 */
public class MyTeamAddBean {
	private String ei;
	private String mn;
	private String n;
	private String p;

	public String getEi() {
		return ei;
	}

	public void setEi(String ei) {
		this.ei = ei;
	}

	public String getMn() {
		return mn;
	}

	public void setMn(String mn) {
		this.mn = mn;
	}

	public String getN() {
		return n;
	}

	public void setN(String n) {
		this.n = n;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}
}
