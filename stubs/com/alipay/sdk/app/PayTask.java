/*
 * Stand-in for Alipay's payment SDK (a billing service, not rebuilt here). pay() charges nothing: it
 * answers unpaid, status 6001 (the user left the payment), unless a test's own call has set
 * another status with setNextResultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String nextResultStatus = "6001";

    /** For tests only: the status that the next pay() answers. */
    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        String status = nextResultStatus;
        nextResultStatus = "6001";
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={};result={" + result + "}";
    }
}
