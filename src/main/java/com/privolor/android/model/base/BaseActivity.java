/*
 * Base for the app's fragment activities. On creation it loads a User from the application or,
 * failing that, from shared preferences, and records itself in the static mActivity field that the
 * static getDialog uses. When onStop finds the app in the background, it sends a GET "logout"
 * request with the user's uniqid header and sets a flag; the next onResume that finds the app in
 * the foreground clears the flag, resets the app sign and calls JsonUtils.startUp. Touch dispatch
 * treats a mostly horizontal rightward swipe of more than 150 pixels as a request to finish, when
 * the subclass's Condition() allows it.
 */
package com.privolor.android.model.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.SpUtils;
import com.privolor.android.controller.utils.SystemUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.User;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Position of the last ACTION_DOWN, read back on ACTION_UP to measure the swipe.
     */
    private float downX;
    private float downY;
    protected User user;
    /**
     * The activity most recently created or resumed. It is static so getDialog can use it without
     * an instance, and onDestroy clears it only while it still points at the activity being
     * destroyed.
     */
    public static Activity mActivity;
    /**
     * Set only in onStop when the app has gone to the background, so onResume reruns the startup
     * call after a return from the background, not on every resume.
     */
    private boolean isBackGroundYet = false;
    /**
     * 提示对话框
     */
    private static AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = WaveApplication.getInstance().getUser_2();
        // Fallback when the application has no user or the user_id is empty: read the user from
        // SpUtils and call setCatchPath. If a user is found, hand it back to the application and
        // set the name from its uniqid.
        if (user == null || TextUtils.isEmpty(user.user_id)) {
            user = SpUtils.spToUser(WaveApplication.getInstance());
            WaveApplication.getInstance().setCatchPath();
            if (user != null) {
                WaveApplication.getInstance().setUser(user);
                com.privolor.android.model.application.WaveApplication.setName(user.uniqid);
            }
        }
        mActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivity = this;
        MobclickAgent.onResume(this);
        // 从后台又返回来了
        if (isBackGroundYet && !SystemUtils.isBackground(mActivity)) {
            isBackGroundYet = false;
            if (user != null) {
                WaveApplication.setAppSign(user.uniqid);
            } else {
                WaveApplication.setAppSign(null);
            }
            if (user != null && user.uniqid != null) {
                JsonUtils.startUp(mActivity, user.uniqid, null);
            } else {
                JsonUtils.startUp(mActivity, null, null);
            }

        }

    }

    /**
     * Subclasses return whether a right swipe may close the screen. Short-circuit evaluation means
     * it is called only after the swipe geometry already qualifies.
     */
    abstract protected boolean Condition();

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop. Both callbacks are empty, so the logout response and any
        // failure are ignored.
        if (SystemUtils.isBackground(mActivity)) {
            isBackGroundYet = true;
            WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "logout", new WaveHttpUtils.NetWorkCallBack() {
                @Override
                public void setRequestParams(RequestParams params) {
                    if (user != null && user.uniqid != null) {
                        params.setHeader("uniqid", user.uniqid);
                    }
                }

                @Override
                public void onSuccess(String res) {

                }

                @Override
                public void onFailure(HttpException exception, String message) {

                }
            });
        }
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float moveX = event.getX() - downX;
                float moveY = event.getY() - downY;
                // Example: down at (100,300) and up at (300,340) give moveX 200 and moveY 40, so
                // the screen finishes and the event is consumed. A leftward swipe has a negative
                // moveX and never qualifies.
                if (Math.abs(moveX) > Math.abs(moveY) && moveX > 150 && Condition()) {
                    finish();
                    return true;
                }
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 弹出只有确定按钮的提示对话框
     */
    public static void getDialog(String msg_content) {
        // Without a live activity there is nothing to attach the dialog to, so the call does
        // nothing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = View.inflate(mActivity, R.layout.dialog_is_login, null);
        TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
        // Hides the second button so only the confirm button remains. Because setCancelable(false)
        // is set, only tv_yes can close the dialog.
        tv_no.setVisibility(View.GONE);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        // Null or empty text falls back to a fixed built-in message.
        if (TextUtils.isEmpty(msg_content)) {
            tv_title.setText("你的操作违反了Wave规定！");
        } else {
            tv_title.setText(msg_content);
        }
        TextView tv_yes = (TextView) view.findViewById(R.id.tv_yes);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog current = builder.create();
        tv_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭对话框
                current.dismiss();
            }
        });
        // Overwrites the static reference; an earlier dialog is not dismissed here.
        dialog = current;
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // A newer activity may already have replaced mActivity, and this check keeps that
        // reference.
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        mActivity.finish();
        super.onBackPressed();
    }

}
