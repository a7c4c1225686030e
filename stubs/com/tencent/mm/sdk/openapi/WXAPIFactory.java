/*
 * Stand-in for the WeChat SDK (a billing service, not rebuilt here). Sending a request plays the
 * WeChat app: it starts <package>.wxapi.WXPayEntryActivity with the response in the intent, and
 * charges nothing: the response is a user cancel unless a test's own call has set another with
 * setNextResponse. handleIntent reads that response back and hands it on as a payment (type 5).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

    private static int nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    private static String nextErrStr = "用户取消";

    /** For tests only: the response to the next request. */
    public static void setNextResponse(int errCode, String errStr) {
        nextErrCode = errCode;
        nextErrStr = errStr;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_ERR_CODE, nextErrCode);
                intent.putExtra(EXTRA_ERR_STR, nextErrStr);
                nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                nextErrStr = "用户取消";
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return 5;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
