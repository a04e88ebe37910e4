package com.quataren.common.pay;

/**
 * 支付结果回调（PaymentHelper.pay）
 */
public interface PayResultCallback {

    /** 交易已创建或已支付，tradeNum 为交易号 */
    void onSuccess(String tradeNum);

    /** 支付失败：交易状态（2 支付失败，4 余额不足，5 非法交易）或网络错误码 */
    void onFailure(int resultCode);

    /** 余额支付前需要先创建支付密码 */
    void onNeedSetPayPassword();
}
