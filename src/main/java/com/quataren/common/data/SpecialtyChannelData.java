/*
 * Serializable holder for one specialty channel entry: an index, a specialty string, a selection
 * flag and a type code, each read and written through plain accessors.
 */
package com.quataren.common.data;

import java.io.Serializable;

public class SpecialtyChannelData implements Serializable {

	private int index; // 序号
	private String Specialty; // 专业
	private boolean isCheck; // 是否面板选择
	private int type; // 0 自定义或默认频道，1 值班
	
	public SpecialtyChannelData(){
		
	}

	/**
	 * Leaves type at its default 0, and stores the name argument as the specialty.
	 */
	public SpecialtyChannelData(int index, String name, boolean isCheck) {
		super();
		this.index = index;
		this.Specialty = name;
		this.isCheck = isCheck;
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public String getSpecialty() {
		return Specialty;
	}

	public void setSpecialty(String specialty) {
		this.Specialty = specialty;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	/**
	 * Writes the same field as setCheck, so either setter may be used.
	 */
	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
