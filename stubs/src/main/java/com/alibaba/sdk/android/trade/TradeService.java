/*
 * Stand-in for the Alibaba Baichuan trade SDK's com.alibaba.sdk.android.trade.TradeService; the
 * implementation registered by the stand-in AlibabaSDK answers every show() as an unpaid trade.
 */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.page.Page;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

public interface TradeService {

    void show(Page page, Object taokeParams, Activity activity, TaeWebViewUiSettings uiSettings,
              TradeProcessCallback callback);
}
