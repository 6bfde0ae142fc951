/*
 * Stand-in for the Qupai recorder SDK's com.duanqu.qupai.sdk.android.QupaiService (the recorder is
 * not served here); the stand-in AlibabaSDK registers QupaiServiceStandIn for it.
 */
package com.duanqu.qupai.sdk.android;

import android.app.Activity;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

public interface QupaiService {

    void initRecord(VideoSessionCreateInfo info);

    void hasMroeMusic(Object musicRequest);

    void showRecordPage(Activity activity, int requestCode, boolean startEditor, FailureCallback callback);
}
