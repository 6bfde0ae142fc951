/*
 * Stand-in implementation of the Qupai recorder SDK's QupaiService (no camera, nothing recorded).
 * initRecord keeps its settings; showRecordPage starts QupaiRecordActivity for result with the
 * caller's request code, which hands back a placeholder video and thumbnail (see there). If that
 * activity cannot be started the FailureCallback gets onFailure.
 */
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

public class QupaiServiceStandIn implements QupaiService {

    private VideoSessionCreateInfo info;

    @Override
    public void initRecord(VideoSessionCreateInfo info) {
        this.info = info;
    }

    @Override
    public void hasMroeMusic(Object musicRequest) {
    }

    @Override
    public void showRecordPage(Activity activity, int requestCode, boolean startEditor, FailureCallback callback) {
        try {
            activity.startActivityForResult(new Intent(activity, QupaiRecordActivity.class), requestCode);
        } catch (ActivityNotFoundException e) {
            callback.onFailure(-1, e.getMessage());
        }
    }
}
