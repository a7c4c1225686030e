/*
 * Registers a receiver for ACTION_PAY_RESULT on the activity for the plugin's lifetime and keeps
 * the latest pay call's callback in a field. execute fills a PayReq from seven string arguments in
 * this order: app id, partner id, prepay id, nonce, timestamp, package and signature. It then
 * sends the request through an IWXAPI created for that app id. The broadcast's errCode decides the
 * answer: 0 succeeds, and anything else fails with errStr or a default message.
 */
package com.calranex.cordova.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * WeChat payment: sends a PayReq through the WeChat SDK; WXPayEntryActivity broadcasts the result
 * back, and the receiver answers the callback.
 */
public class SdWeiXin extends CordovaPlugin {
    public static final String ACTION_PAY = "pay";
    public static final String ACTION_PAY_RESULT = "com.calranex.smc.cmmy.weixin.pay";
    public static final String TAG = "SdWeiXin";

    /** The app id of the latest payment, which WXPayEntryActivity registers with. */
    public static String APP_ID = "";

    /**
     * Holds only the latest pay call's context; the receiver answers whichever one is here when a
     * result arrives.
     */
    private CallbackContext callback;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without errCode reads as -1 and so counts as a failure.
            int errCode = intent.getIntExtra("errCode", -1);
            Log.d(TAG, "errCode = " + errCode);
            if (callback == null) {
                return;
            }
            if (errCode == 0) {
                callback.success("支付成功");
            } else {
                String errStr = intent.getStringExtra("errStr");
                // An empty or absent errStr falls back to the default failure text.
                callback.error(errStr != null && errStr.length() > 0 ? errStr : "支付失败");
            }
        }
    };

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The receiver is registered in initialize and removed in onDestroy, so it lives exactly
        // as long as the plugin.
        cordova.getActivity().registerReceiver(receiver, new IntentFilter(ACTION_PAY_RESULT));
    }

    @Override
    public void onDestroy() {
        cordova.getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "action=" + action);
        if (!ACTION_PAY.equals(action)) {
            // Returning false for any other action lets Cordova report the action as invalid.
            return false;
        }
        callback = callbackContext;
        APP_ID = args.getString(0);

        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = args.getString(1);
        req.prepayId = args.getString(2);
        req.nonceStr = args.getString(3);
        req.timeStamp = args.getString(4);
        req.packageValue = args.getString(5);
        req.sign = args.getString(6);

        IWXAPI api = WXAPIFactory.createWXAPI(cordova.getActivity(), APP_ID);
        api.registerApp(APP_ID);
        api.sendReq(req);
        return true;
    }
}
