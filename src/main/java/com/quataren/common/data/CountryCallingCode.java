/*
 * Holds one country or region's name and calling code, plus the letters used to sort and group it
 * in a list; every field starts null and has a plain getter and setter.
 */
package com.quataren.common.data;

/**
 * 国家或地区及其电话区号，sortLetters 为名称拼音首字母。
 */
public class CountryCallingCode {

	private String name;
	private String code;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
