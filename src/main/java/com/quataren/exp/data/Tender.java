/*
 * Serializable row for a tender item with seven boxed or String fields: _id, tenderId, name, unit,
 * jiezhi, gongbu and num. Equality and hashing use all seven fields, _id included, so the same
 * item held once with an _id and once without compares unequal. Every field is mutable, so
 * changing one after the object is put in a HashSet or used as a HashMap key changes its hash, and
 * the lookup then fails to find it.
 */
package com.quataren.exp.data;

import java.io.Serializable;

public class Tender implements Serializable{
private Integer _id;
private Integer tenderId;
private String name;
private String unit;
private String jiezhi;
private String gongbu;
private Integer num;
public Tender(){
	
}
/**
 * Leaves _id null, so the object equals only Tenders whose _id is also null and whose other six
 * fields match.
 */
public Tender(Integer tenderId, String name, String unit,
		String jiezhi, String gongbu, Integer num) {
	super();
	this.tenderId = tenderId;
	this.name = name;
	this.unit = unit;
	this.jiezhi = jiezhi;
	this.gongbu = gongbu;
	this.num = num;
}
public Tender(Integer _id, Integer tenderId, String name, String unit,
		String jiezhi, String gongbu, Integer num) {
	super();
	this._id = _id;
	this.tenderId = tenderId;
	this.name = name;
	this.unit = unit;
	this.jiezhi = jiezhi;
	this.gongbu = gongbu;
	this.num = num;
}
public Integer get_id() {
	return _id;
}
public void set_id(Integer _id) {
	this._id = _id;
}
public Integer getTenderId() {
	return tenderId;
}
public void setTenderId(Integer tenderId) {
	this.tenderId = tenderId;
}
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public String getUnit() {
	return unit;
}
public void setUnit(String unit) {
	this.unit = unit;
}
public String getJiezhi() {
	return jiezhi;
}
public void setJiezhi(String jiezhi) {
	this.jiezhi = jiezhi;
}
public String getGongbu() {
	return gongbu;
}
public void setGongbu(String gongbu) {
	this.gongbu = gongbu;
}
public Integer getNum() {
	return num;
}
public void setNum(Integer num) {
	this.num = num;
}
/**
 * Folds the fields in a fixed order with result = 31 * result + fieldHash, where a null field
 * counts as 0 and int overflow wraps silently. With every field null, the steps give 31^7 =
 * 27512614111, which wraps to 1742810335.
 */
@Override
public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((_id == null) ? 0 : _id.hashCode());
	result = prime * result + ((gongbu == null) ? 0 : gongbu.hashCode());
	result = prime * result + ((jiezhi == null) ? 0 : jiezhi.hashCode());
	result = prime * result + ((name == null) ? 0 : name.hashCode());
	result = prime * result + ((num == null) ? 0 : num.hashCode());
	result = prime * result
			+ ((tenderId == null) ? 0 : tenderId.hashCode());
	result = prime * result + ((unit == null) ? 0 : unit.hashCode());
	return result;
}
/**
 * Uses getClass() instead of instanceof, so a subclass instance never equals a plain Tender. The
 * fields are then compared null-safely one by one, and the first mismatch returns false.
 */
@Override
public boolean equals(Object obj) {
	if (this == obj)
		return true;
	if (obj == null)
		return false;
	if (getClass() != obj.getClass())
		return false;
	Tender other = (Tender) obj;
	if (_id == null) {
		if (other._id != null)
			return false;
	} else if (!_id.equals(other._id))
		return false;
	if (gongbu == null) {
		if (other.gongbu != null)
			return false;
	} else if (!gongbu.equals(other.gongbu))
		return false;
	if (jiezhi == null) {
		if (other.jiezhi != null)
			return false;
	} else if (!jiezhi.equals(other.jiezhi))
		return false;
	if (name == null) {
		if (other.name != null)
			return false;
	} else if (!name.equals(other.name))
		return false;
	if (num == null) {
		if (other.num != null)
			return false;
	} else if (!num.equals(other.num))
		return false;
	if (tenderId == null) {
		if (other.tenderId != null)
			return false;
	} else if (!tenderId.equals(other.tenderId))
		return false;
	if (unit == null) {
		if (other.unit != null)
			return false;
	} else if (!unit.equals(other.unit))
		return false;
	return true;
}
	@Override
	public String toString() {
		return "Tender [_id=" + _id + ", tenderId=" + tenderId + ", name="
				+ name + ", unit=" + unit + ", jiezhi=" + jiezhi + ", gongbu="
				+ gongbu + ", num=" + num + "]";
	}
}
