// Stand-in for the Alipay payment SDK (not served by any registry). No payment is made: pay
// always answers unpaid, with the user-cancelled status 6001, in the form
// resultStatus={...};memo={...};result={...}. It keeps the last order it was given. Only a test in
// this package may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static String answer;
    static String orderInfo;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        PayTask.orderInfo = orderInfo;
        if (answer != null) {
            return answer;
        }
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
