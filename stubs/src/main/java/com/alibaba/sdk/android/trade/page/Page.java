/*
 * Stand-in for the Alibaba Baichuan trade SDK's com.alibaba.sdk.android.trade.page.Page: the URL of
 * a trade page.
 */
package com.alibaba.sdk.android.trade.page;

public class Page {

    private final String url;

    public Page(String url) {
        this.url = url;
    }
}
