/*
 * Stand-in for the Alibaba Baichuan trade SDK's com.alibaba.sdk.android.trade.TradeConfigs: the
 * setting is kept and read by nothing.
 */
package com.alibaba.sdk.android.trade;

public class TradeConfigs {

    public static String defaultItemDetailWebViewType;
}
