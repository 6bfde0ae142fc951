/*
 * Handles the result callbacks that WaveApplication.api delivers through handleIntent. When a
 * share succeeds, it posts share_url to the sharefeedback endpoint. onCreate and onNewIntent both
 * pass their intent to the api with this activity as the handler, so onResp runs whether the
 * activity was just launched or reused. onResp then finishes the activity for every error code.
 */
package com.privolor.android.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;

/**
 * 微信 SDK
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set by WaveHttpUtils.setWXContext when a share starts; onResp posts it once the share
     * succeeds.
     */
    public static String share_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // handleIntent reads the result carried in the intent and calls back onReq or onResp on
        // this activity.
        WaveApplication.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the launch
        // intent.
        setIntent(intent);
        WaveApplication.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    	// Only ERR_OK leads to the upload; every other code goes straight to finish.
    	switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
        	uploadSharedUser();
            break;
        }
        finish();
    }

    /**
     * 分享成功后上报服务器
     */
    public void uploadSharedUser() {
        // onSuccess and onFailure are empty, so the server reply and any error are dropped.
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "sharefeedback",
                new WaveHttpUtils.NetWorkCallBack() {

                    @Override
                    public void setRequestParams(RequestParams params) {
                        params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                        // share_url is read when the params are built, so whatever value it holds
                        // at send time is posted.
                        params.addBodyParameter("url", share_url);
                    }

					@Override
					public void onSuccess(String obj) {
					}

					@Override
					public void onFailure(HttpException error, String desc) {
					}
                });
    }
}
