/*
 * Hands off to the UnionPay payment screen and passes its result back to whoever started this
 * activity. It reads "tn" and "mode" from its intent and copies the result code and data onward.
 */
package com.calranex.cordova.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

/**
 * 中转活动
 *
 */
public class PayActivity extends Activity {
	public static final String TAG = "PayActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<?> pc = com.unionpay.uppay.PayActivity.class;
		String tn = getIntent().getStringExtra("tn");
		String mode=getIntent().getStringExtra("mode");
		UPPayAssistEx.startPayByJAR(this, pc, null, null, tn, mode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// setResult has to come before finish, or the caller never sees the result.
		setResult(resultCode, data);
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
