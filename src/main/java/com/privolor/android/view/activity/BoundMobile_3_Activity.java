/*
 * Lets the user enter a phone number, request an SMS code and confirm it so the number is saved as
 * the account's mobile. Tapping get-code checks the number, locks that button behind a 60-second
 * countdown and posts "sendsms". The "code" field of the reply is kept, together with the phone it
 * was sent for. Tapping confirm requires the current phone to equal that phone and the typed code
 * to equal the stored code, then posts "userinfoedit". On success the new number is written to the
 * in-memory user and to preferences, and screens are finished from the application's activity
 * list. Text watchers on both fields recolour the confirm button.
 */
package com.privolor.android.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.SpUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BoundMobile_3_Activity extends BaseActivity {


    private TitleView tv_titleview;
    private EditText et_phonenum;
    private EditText et_checkcode;
    private TextView tv_get_code;
    private TextView tv_yes;
    /**
     * Scratch copies of the two fields; the click listeners and loginColorChange each overwrite
     * them from the EditTexts before use.
     */
    private String checkcode;
    private String phone;
    /**
     * Value of "code" from the sendsms reply; the confirm tap compares the typed code against it
     * locally, and it stays null until a send succeeds, so checkcode.equals(code) is false before
     * then.
     */
    private String code;
    /**
     * Phone number the last successful send was made for; confirm is rejected if the field has
     * changed since.
     */
    private String realPhone;
    /**
     * Recreated on each accepted get-code tap; it is cancelled when the countdown ends or in
     * onDestroy.
     */
    private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_mobile_3);
        initView();
        initData();
        initListener();
    }

    @Override
    protected boolean Condition() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so no countdown update is posted to this screen's views after it is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }


    private void initData() {
        tv_titleview.setTitle("验证手机号");
    }


    private void initListener() {
        tv_titleview.setLeftOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = et_phonenum.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    UIUtils.showToastSafe("请输入手机号");
                    return;
                } else if (phone.length() < 11) {
                    UIUtils.showToastSafe("手机号格式不正确");
                } else {
                    // Disabling the button keeps a second tap from starting another Timer while
                    // the countdown runs.
                    tv_get_code.setEnabled(false);
                    tv_get_code.setBackgroundResource(R.drawable.shap_circle_black);
                    timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        // Trace: the first tick shows "60秒" and leaves i at 59; the tick that
                        // shows "0秒" leaves i at -1, which cancels the timer and restores the
                        // button, so 61 labels are shown, one per second.
                        int i = 60;

                        @Override
                        public void run() {
                            // TimerTask.run executes on the Timer's own thread, so the view
                            // changes are posted to the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_get_code.setText(i-- + "秒");
                                    if (i < 0) {
                                        timer.cancel();
                                        tv_get_code.setEnabled(true);
                                        tv_get_code.setText("获取\n" + "短信验证码");
                                        tv_get_code.setBackgroundResource(R.drawable.shap_circle_yellow);
                                    }

                                }
                            });

                        }
                    };
                    // Delay 0 makes the first tick immediate, then one tick every 1000 ms.
                    timer.schedule(timerTask, 0, 1000);
                    // The countdown was started before this request and does not depend on it; a
                    // failed send only shows a toast and leaves the button locked until the count
                    // ends.
                    WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "sendsms",
                            new WaveHttpUtils.NetWorkCallBack() {
                                @Override
                                public void setRequestParams(RequestParams params) {
                                    // body: mobile, num, msg_type
                                    params.addBodyParameter("mobile",phone);
                                    params.addBodyParameter("num", "1");
                                    params.addBodyParameter("msg_type", "4");
                                }

                                @Override
                                public void onSuccess(String res) {
                                    JSONObject jsonObj = JSONObject.parseObject(res);
                                    code = jsonObj.getString("code");
                                    // realPhone is set only after a successful reply, so a failed
                                    // send keeps the previous phone/code pairing.
                                    realPhone=phone;
                                }

                                @Override
                                public void onFailure(HttpException exc, String msg) {
                                    UIUtils.showToastSafe("网络异常");
                                }
                            });
                }
            }
        });


        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkcode = et_checkcode.getText().toString().trim();
                // Both fields are re-read, because the number may have been edited after the code
                // was sent.
                phone = et_phonenum.getText().toString().trim();
                // Returns silently only when both checks fail at once; an empty code with an
                // 11-digit phone still reaches the comparisons below.
                if (TextUtils.isEmpty(checkcode) && phone.length()<11) {
                    return;
                }
                // Also true when no code was ever sent, since realPhone is then null; the user
                // sees the same message as for a wrong code.
                if (!phone.equals(realPhone)) {
                    UIUtils.showToastSafe("验证码输入有误");
                    return;
                }
                // The check is a plain string comparison with the code returned by sendsms, with
                // no request to the server.
                if (checkcode.equals(code)) {
                    //修改手机号
                    WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "userinfoedit",
                            new WaveHttpUtils.NetWorkCallBack() {
                                @Override
                                public void setRequestParams(RequestParams params) {
                                    // The request is tied to the logged-in user through the uniqid
                                    // header taken from the application's current user.
                                    params.addHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                                    params.addBodyParameter("type","8");
                                    params.addBodyParameter("value",phone);
                                }

                                @Override
                                public void onFailure(HttpException exc, String msg) {
                                    UIUtils.showToastSafe("网络异常");
                                }

                                @Override
                                public void onSuccess(String res) {
                                    JSONObject jsonObject= JSONObject.parseObject(res);
                                    // An errorno of 0 selects the success path; any other value
                                    // shows the server's show_msg if present.
                                    if (JsonUtils.getErrorno(res)==0){
                                        //成功
                                        WaveApplication.pushActivity(mActivity);
                                        //本地存储手机号
                                        user.user_mobile=phone;
                                        // The new number is stored both on the application's user
                                        // object and in preferences under "user_mobile".
                                        WaveApplication.getInstance().setUser(user);
                                        SpUtils.setParam(mActivity, "user_mobile", phone);
                                        // The list must hold at least two entries or get(size-2)
                                        // throws; the last two are finished, then pullActivity is
                                        // called twice, each time on whatever entry is last at
                                        // that moment.
                                        ArrayList<Activity> activities = WaveApplication.getActivities();
                                        activities.get(activities.size()-1).finish();
                                        activities.get(activities.size()-2).finish();
                                        WaveApplication.pullActivity(activities.get(activities.size()-1));
                                        WaveApplication.pullActivity(activities.get(activities.size()-1));
                                    }
                                    else {
                                        String msg = jsonObject.getString("show_msg");
                                        if (msg != null) {
                                            UIUtils.showToastSafe(msg);
                                        }
                                    }
                                }
                            });
                } else {
                    UIUtils.showToastSafe("验证码输入有误");
                }

            }
        });
        et_phonenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers call loginColorChange after every edit, so the button colour
                // follows each keystroke.
                loginColorChange();
            }
        });
        et_checkcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loginColorChange();
            }
        });
    }

    /**
     * 验证码不为空且手机号为11位时,改变按钮的颜色
     */
    protected void loginColorChange() {

        checkcode = et_checkcode.getText().toString().trim();
        phone = et_phonenum.getText().toString().trim();
        if (checkcode == null || phone == null) {
            return;
        }

        // The active look needs a non-empty code and exactly 11 characters; a 12-digit entry keeps
        // the black background even though the get-code check accepts it. The colour is only
        // visual, and the confirm tap does not read it.
        if (checkcode.length() > 0 && phone.length() == 11) {
            //改变按钮背景颜色
            tv_yes.setBackgroundResource(R.drawable.select_btn_login_regist_xgc);
        } else {
            tv_yes.setBackgroundResource(R.drawable.shap_circle_black);
        }

    }

    /**
     * Must run before initData and initListener, which both use these fields.
     */
    private void initView() {
        tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        et_checkcode = (EditText) findViewById(R.id.et_checkcode);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        tv_yes = (TextView) findViewById(R.id.tv_yes);

    }

}
