/*
 * Mutable bean for one team ranking row holding raw values for the list.
 */
package com.quataren.exp.data;

/** 团队排名的一行: 姓名、头像、计数与职称。 */
public class TeamRankData {
	private String name;
	private String portrait;
	/**
	 * count is an int; this class does no sorting, so row order comes from whoever builds the
	 * list.
	 */
	private int count;
	private String eg;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getEg() {
		return eg;
	}

	public void setEg(String eg) {
		this.eg = eg;
	}
}
