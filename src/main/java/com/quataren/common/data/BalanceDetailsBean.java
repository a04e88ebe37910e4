/*
 * Holds one balance transaction record in public fields that callers read and write directly. The
 * class is Serializable, so whole records can pass through Java serialization.
 */
package com.quataren.common.data;

import java.io.Serializable;

public class BalanceDetailsBean implements Serializable {

    /**
     * Java deserialization checks this value, and data written under a different value fails to
     * load. Keep it unchanged as long as older serialized records must still be read.
     */
    private static final long serialVersionUID = -7595214003743010109L;
    /**
     * 交易费用
     */
    public double fee;

    /**
     * 时间戳
     */
    public long timesTamp;
    /**
     * 余额
     */
    public double balance;
    /**
     * 账单Id
     */
    public int billId;
    /**
     * 交易流水单号
     */
    public String tradeNo;
    /**
     * 交易流水类型
     */
    public int balanceType;
    /**
     * 交易流水状态
     */
    public String tradeStatus;
    /**
     * 交易流水描述
     */
    public String remark;
    /**
     * 交易的支付方式
     */
    public int payType;
    /**
     * 交易失败原因
     */
    public String failReason;
    /**
     * 交易时间
     */
    public long payDate;
    /**
     * 是否是收入
     */
    public boolean isIncome = false;

    @Override
    public String toString() {
        return "BalanceDetailsBean [fee=" + fee + ", timesTamp=" + timesTamp + ", balance=" + balance + ", billId="
                + billId + ", tradeNo=" + tradeNo + ", balanceType=" + balanceType + ", tradeStatus=" + tradeStatus
                + ", remark=" + remark + ", payType=" + payType + ", failReason=" + failReason + ", payDate="
                + payDate + "]";
    }

}
