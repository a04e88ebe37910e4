/*
 * Plain data holder for one studio entry: four string fields, with cn holding the studio name and
 * di the region, plus a checked flag for selection state. toString prints only the four strings
 * and leaves out the flag.
 */
package com.quataren.exp.adapter;

public class StudioBean {

	private String cn; //工作室名
	private String di; //地区
	private String cl;
	private String doo;
	private boolean cheked;

	public void setCheked(boolean cheked){
		this.cheked = cheked;
	}

	public boolean getCheked(){
		return cheked;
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
	public String getCl() {
		return cl;
	}
	public void setCl(String cl) {
		this.cl = cl;
	}
	public String getDoo() {
		return doo;
	}
	public void setDoo(String doo) {
		this.doo = doo;
	}
	
	@Override
	public String toString() {
		return "StudioBean{" +
				"cn='" + cn + '\'' +
				", di='" + di + '\'' +
				", cl='" + cl + '\'' +
				", doo='" + doo + '\'' +
				'}';
	}
}
