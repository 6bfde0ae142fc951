/*
 * Stand-in for the Alibaba Baichuan SDK entry point com.alibaba.sdk.android.AlibabaSDK (the trade
 * SDK is not served here). asyncInit always succeeds: it registers the two services the app asks
 * for (TradeService, QupaiService) and calls InitResultCallback.onSuccess on the calling thread.
 * The TradeService is a billing stand-in: show() never opens a trade and always answers through
 * onFailure as an unpaid trade, never onPaySuccess. getService returns null before asyncInit.
 */
package com.alibaba.sdk.android;

import android.app.Activity;
import android.content.Context;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.page.Page;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupai.sdk.android.QupaiServiceStandIn;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.HashMap;
import java.util.Map;

public class AlibabaSDK {

    /** The code handed to TradeProcessCallback.onFailure: the trade was not paid. */
    private static final int TRADE_NOT_PAID = 10010;

    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public static synchronized void asyncInit(Context context, InitResultCallback callback) {
        services.put(TradeService.class, new TradeService() {
            @Override
            public void show(Page page, Object taokeParams, Activity activity,
                             TaeWebViewUiSettings uiSettings, TradeProcessCallback callback) {
                callback.onFailure(TRADE_NOT_PAID, "trade not paid");
            }
        });
        services.put(QupaiService.class, new QupaiServiceStandIn());
        callback.onSuccess();
    }

    public static synchronized <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }
}
