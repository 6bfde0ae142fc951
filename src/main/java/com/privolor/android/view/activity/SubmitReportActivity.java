/*
 * Confirmation screen for a Report passed as the Serializable "report" extra. It shows the
 * reported user's name with the ban notice and, when submit is tapped, posts the report's fields
 * to the "report" endpoint. submit and finish(View) have the signature of layout onClick handlers.
 * Any reply shows the server's show_msg and closes the screen; a network failure only toasts,
 * leaving the screen open for another try.
 */
package com.privolor.android.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Report;

/**
 * 提交举报请求
 */
public class SubmitReportActivity extends BaseActivity {

    private Report report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submitreport);

        // The extra must be present, since report.user_name is read on the next lines and every
        // field is read again in submit.
        report = (Report) getIntent().getSerializableExtra("report");

        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        String content = "一旦举报成功,被举报人" + report.user_name + "即刻起将被封禁3小时\n(封禁期间不能进入边逛边聊)";
        tv_content.setText(content);
    }

    public void submit(View view) {
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "report", new WaveHttpUtils.NetWorkCallBack() {
            @Override
            public void setRequestParams(RequestParams mParams) {
                // The uniqid header comes from WaveApplication.getName, which the login screen
                // sets after a successful login.
                mParams.setHeader("uniqid", WaveApplication.getName());
                mParams.addBodyParameter("type_id", report.type_id);
                mParams.addBodyParameter("obj_id", report.obj_id);
                mParams.addBodyParameter("obj_content", report.obj_content);
                mParams.addBodyParameter("options[]", report.options);
                mParams.addBodyParameter("reason", report.reason);
                mParams.addBodyParameter("from", report.from);
            }

            @Override
            public void onSuccess(String json) {
                // The reply's errorno is not read. show_msg is toasted and the screen closes for
                // every reply that arrives.
                String string = JSON.parseObject(json).getString("show_msg");
                UIUtils.showToastSafe(string);
                finish();
            }

            @Override
            public void onFailure(HttpException exc, String msg) {
                UIUtils.showToastSafe("网络异常");
            }
        });

    }


    /**
     * Takes a View so it can be wired as a layout click handler; it just closes the screen.
     */
    public void finish(View view) {
        finish();
    }

    @Override
    protected boolean Condition() {
        return true;
    }
}
