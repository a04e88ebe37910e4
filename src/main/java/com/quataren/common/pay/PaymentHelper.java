/*
 * Singleton that turns a PaymentParameter into a Trade.do post. pay may run twice: for a balance
 * payment without a password it opens the password dialog and calls itself again once one is
 * entered, and on that second pass, or right away for Alipay and WeChat, it builds the JSON body
 * and posts it. The reply's s field then decides between onSuccess with the trade number and
 * onFailure with the status or error code.
 */
package com.quataren.common.pay;

import android.app.Activity;

import com.quataren.common.R;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.data.PaymentParameter;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.widget.pwd.PaymentCustomDialog;

import org.json.JSONObject;

/**
 * 发起支付：把 PaymentParameter 作为一笔交易提交到 Trade.do。
 * 支付宝(1)/微信(2) 的交易由第三方完成付款，服务器返回交易号后在等待页查询结果；
 * 其他方式从余额支付，需要支付密码。
 */
public class PaymentHelper {

    /**
     * Sent as p; any value other than 1 or 2 is handled as a balance payment.
     */
    public static final int PAY_BALANCE = 0;
    public static final int PAY_ALIPAY = 1;
    public static final int PAY_WXPAY = 2;
    /** 交易状态：0 已支付，1 等待支付 */
    private static final int STATUS_PAID = 0;
    private static final int STATUS_WAITING = 1;

    private static PaymentHelper instance;

    private PaymentHelper() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PaymentHelper getInstance() {
        if (instance == null) {
            instance = new PaymentHelper();
        }
        return instance;
    }

    public void pay(final Activity activity, final PaymentParameter parameter, final PayResultCallback callback) {
        int payMod = parameter.getPayMod();
        // e.g. payMod 0, or an unknown value such as 3, counts as balance; 1 and 2 do not.
        boolean fromBalance = payMod != PAY_ALIPAY && payMod != PAY_WXPAY;
        // A zero getPayPwd on the current user means no payment password exists, so the caller is
        // asked to create one before anything is sent.
        if (fromBalance && AppContext.getCurrentUser().getPayPwd() == 0) {
            callback.onNeedSetPayPassword();
            return;
        }
        if (fromBalance && parameter.getPayPassword() == null) {
            // 余额支付：先输入支付密码
            PaymentCustomDialog dialog = new PaymentCustomDialog(activity, R.style.mydialogstyle, R.layout.pay_pwd_custom_dialog);
            dialog.setListener(new PaymentCustomDialog.InputDialogListener() {
                @Override
                public void onOK(String password) {
                    // Sets the mode to 0 before the second pass, so it sends p as 0 and, now that
                    // a password is present, gets past both checks above.
                    parameter.setPayMod(PAY_BALANCE);
                    parameter.setPayPassword(password);
                    pay(activity, parameter, callback);
                }
            });
            dialog.show();
            // No callback fires until onOK runs pay again.
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("t", parameter.getTradeType());
            params.put("p", payMod);
            params.put("f", parameter.getFee());
            params.put("dt", parameter.getDestinationType());
            params.put("di", parameter.getDestinationID());
            params.put("d", parameter.getDescription());
            params.put("sn", parameter.getServiceName());
            params.put("dc", parameter.getDiscountCode());
            if (parameter.getPayPassword() != null) {
                params.put("pp", parameter.getPayPassword());
            }
            // mi and gi are sent together, and only when a message id is present.
            if (parameter.getMsgID() != null) {
                params.put("mi", parameter.getMsgID());
                params.put("gi", parameter.getChatGroupId());
            }
            HttpManager.getInstance().post(activity, Config.URL_TRADE, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    // A missing s reads as -1, which is neither 0 nor 1 and so reaches
                    // onFailure(-1).
                    int status = json.optInt("s", -1);
                    // A trade that is still waiting also counts as success: the third party
                    // finishes it, and its number is used to check the result later.
                    if (status == STATUS_PAID || status == STATUS_WAITING) {
                        callback.onSuccess(json.optString("tn"));
                    } else {
                        callback.onFailure(status);
                    }
                }

                @Override
                public void onFailure(int statusCode, String text) {
                    callback.onFailure(statusCode);
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
            // A JSON error, or any other exception thrown while posting, reports -1, the same code
            // as a reply without s.
            callback.onFailure(-1);
        }
    }
}
