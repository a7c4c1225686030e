/* Part of the stand-in for the WeChat SDK (see openapi/WXAPIFactory). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
