/*
 * Serializable coupon bean filled field by field through setters, with no logic of its own.
 */
package com.quataren.exp.data;

import java.io.Serializable;

/**
 * 卡券（CouponList.do 的 s 数组元素）：type 1 优惠卡，2 代金券
 */
public class CashCoupon implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized coupons readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The coupon id is a String while every other value except source_uri is an int.
	 */
	private String coupon_id;
	private int type;
	/**
	 * cost is a whole int, so fractional amounts cannot be held.
	 */
	private int cost;
	/** 1 已激活，0 未激活 */
	private int is_active;
	private int one_time;
	private String source_uri;

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	/**
	 * Returns 0 for a coupon whose activation state was never set.
	 */
	public int getIs_active() {
		return is_active;
	}

	public void setIs_active(int is_active) {
		this.is_active = is_active;
	}

	public void setOne_time(int one_time) {
		this.one_time = one_time;
	}

	public String getSource_uri() {
		return source_uri;
	}

	public void setSource_uri(String source_uri) {
		this.source_uri = source_uri;
	}
}
