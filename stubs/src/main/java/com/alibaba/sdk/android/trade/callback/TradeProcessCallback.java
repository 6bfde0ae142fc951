/*
 * Stand-in for the Alibaba Baichuan trade SDK's
 * com.alibaba.sdk.android.trade.callback.TradeProcessCallback (the stand-in never calls onPaySuccess).
 */
package com.alibaba.sdk.android.trade.callback;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;

public interface TradeProcessCallback extends FailureCallback {

    void onPaySuccess(TradeResult tradeResult);
}
