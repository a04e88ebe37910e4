package com.quataren.common;

/**
 * 0  表示总额
 * 1  表示  充值
 * 2  表示  提现
 * 3  表示  转账
 * 4  表示  消费
 * 5  表示  服务
 */
public interface BalanceType {

    /** 表示总额*/
    int ZERO_BALANCE = 0;
    /** 表示充值*/
    int ONE_RECHARGE = 1;
    /**
     * Shares the value 1 with ONE_RECHARGE, so the two cannot be told apart by value.
     */
    int ONE_ALIPAY = 1;
    /** 表示提现*/
    int TWO_WITH_DRAW = 2;
    int TWO_WXIN = 2;
    /** 表示转账*/
    int THR_TRANSFER_ACCOUNTS = 3;
    /** 表示消费*/
    int FOUR_CONSUME = 4;
    /** 表示服务*/
    int FIV_PLATFORM_SERVICE_REVENUE = 5;

}
