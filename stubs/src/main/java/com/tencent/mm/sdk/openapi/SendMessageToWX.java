/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.SendMessageToWX (its Req is the
 * share request handed to IWXAPI.sendReq; scene 0 = chat, 1 = timeline).
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    public static class Req extends BaseReq {

        public WXMediaMessage message;
        public int scene;
    }
}
