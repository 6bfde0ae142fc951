/*
 * Stand-in for the Alibaba Baichuan trade SDK's com.alibaba.sdk.android.trade.model.TradeResult
 * (never created: the stand-in trade is never paid).
 */
package com.alibaba.sdk.android.trade.model;

public class TradeResult {
}
