/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.BaseResp (WeChat's answer, handed to
 * IWXAPIEventHandler.onResp by the stand-in IWXAPI.handleIntent).
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}
