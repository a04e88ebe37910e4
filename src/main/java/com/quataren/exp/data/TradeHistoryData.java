/*
 * Mutable bean for one trade row: fee holds the amount and fee_type tells income from expense.
 */
package com.quataren.exp.data;

/**
 * 交易历史的一行（TradeList.do 的 s 数组元素）
 */
public class TradeHistoryData {
	private String trade_No;
	private int type;
	/**
	 * A double, so amounts are binary approximations: 0.1 is not stored exactly.
	 */
	private double fee;
	/** 1 收入，其他为支出 */
	private int fee_type;
	/**
	 * Also a double, with the same rounding limits as fee.
	 */
	private double remain;
	private long timestamp;
	/**
	 * An int that stays 0 until set.
	 */
	private int status;
	private String trade_Dest;

	public String getTrade_No() {
		return trade_No;
	}

	public void setTrade_No(String trade_No) {
		this.trade_No = trade_No;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	/**
	 * Only 1 means income, so 2, 0 or any other value counts as an expense.
	 */
	public int getFee_type() {
		return fee_type;
	}

	public void setFee_type(int fee_type) {
		this.fee_type = fee_type;
	}

	public double getRemain() {
		return remain;
	}

	public void setRemain(double remain) {
		this.remain = remain;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTrade_Dest() {
		return trade_Dest;
	}

	public void setTrade_Dest(String trade_Dest) {
		this.trade_Dest = trade_Dest;
	}
}
