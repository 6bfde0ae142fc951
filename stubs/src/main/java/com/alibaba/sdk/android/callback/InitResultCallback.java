/*
 * Stand-in for the Alibaba Baichuan SDK callback com.alibaba.sdk.android.callback.InitResultCallback
 * (the stand-in AlibabaSDK.asyncInit always calls onSuccess).
 */
package com.alibaba.sdk.android.callback;

public interface InitResultCallback extends FailureCallback {

    void onSuccess();
}
