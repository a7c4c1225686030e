/*
 * Stand-in for UnionPay's payment control (a billing service, not rebuilt here). It charges
 * nothing: it answers the extra "pay_result" "cancel", unless a test's own call has set "success"
 * or "fail" with setNextPayResult.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static String nextPayResult = "cancel";

    /** For tests only: what the next payment answers. */
    public static void setNextPayResult(String payResult) {
        nextPayResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", nextPayResult);
        nextPayResult = "cancel";
        setResult(RESULT_OK, data);
        finish();
    }
}
