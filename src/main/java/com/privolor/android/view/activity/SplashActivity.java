/*
 * Login screen: it checks that the phone number is 11 characters and the password at least six,
 * posts them to the "login" endpoint, then either sends the account to a registration step or logs
 * into EMChatManager and opens HomeActivity. onCreate runs initView, initData and initListener in
 * that order, because the other two use the views that initView finds. initData also fetches the
 * category list and caches it in the "CategoryList" preferences. Both edit fields start
 * unfocusable: tapping one makes it focusable and shows the keyboard, while touching empty space
 * or pressing login drops focus and hides the keyboard. Every third rejected login reply opens the
 * "cannot log in" dialog.
 */
package com.privolor.android.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.LoadingView;

/**
 * 登陆页面
 */
public class SplashActivity extends BaseLoginRegistActivity {

    /**
     * Trimmed phone number and password, captured when login is tapped and read later by the
     * request's setRequestParams.
     */
    private String username;
    private String pwd;
    private SharedPreferences sp;
    /**
     * Counts replies with a nonzero errorno. It is reset to 0 when it reaches 3, so the dialog
     * opens on the 3rd, 6th and later rejections. Network failures are not counted.
     */
    private int loginnum = 0;
    private ImageView iv_back;
    private EditText et_phonenum;
    private EditText et_password;
    private TextView tv_login;
    private TextView tv_unlogin;
    /**
     * Both managers come from the same INPUT_METHOD_SERVICE; each is used for the field whose
     * window token it hides.
     */
    private InputMethodManager phone_input;
    private InputMethodManager pwd_input;
    /**
     * True from the moment a login request has been queued until either callback clears it; while
     * it is set, further login taps send nothing.
     */
    private boolean isLogin;
    private ImageView password_watch;
    /**
     * Tracks which of the two input types the password field has. It starts false in initListener,
     * matching the closed-eye icon.
     */
    private boolean flag;
    /**
     * The latest "cannot log in" dialog. Its three buttons dismiss it through this field, so it is
     * replaced each time the dialog is built.
     */
    private AlertDialog dialog;
    private LoadingView ll_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();
        initData();
        initListener();
    }

    /**
     * Both fields start unfocusable so no keyboard appears on entry. The category request runs in
     * the background, and a failure is ignored, leaving any earlier cache in place.
     */
    private void initData() {

        et_phonenum.setFocusable(false);
        et_password.setFocusable(false);

        //焦点显示控制 键盘
        phone_input = (InputMethodManager) et_phonenum.getContext().getSystemService(mActivity.INPUT_METHOD_SERVICE);
        pwd_input = (InputMethodManager) et_password.getContext().getSystemService(mActivity.INPUT_METHOD_SERVICE);


        //获取登陆界面需要的缓存信息
        sp = getSharedPreferences("CategoryList", MODE_PRIVATE);

        // GET "categorylist" with type=1. When errorno is 0 and the array is non-empty, it stores
        // categorys_size and keys suffixed by index: the second category, for example, lands under
        // cate_id1, cate_name1, cate_logo1 and cate_summary1. Keys from a longer earlier list are
        // not removed, so readers must stop at categorys_size. An empty or missing array writes
        // nothing.
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "categorylist",
                new WaveHttpUtils.NetWorkCallBack() {
                    @Override
                    public void setRequestParams(RequestParams mParams) {
                        mParams.addQueryStringParameter("type", "1");
                    }

                    @Override
                    public void onSuccess(String res) {
                        if (JsonUtils.getErrorno(res) == 0) {
                            JSONArray categorys_array = JSON.parseObject(res).getJSONArray("categorys");
                            if (categorys_array != null && categorys_array.size() > 0) {
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putInt("categorys_size", categorys_array.size());
                                for (int i = 0; i < categorys_array.size(); i++) {
                                    JSONObject json_Obj = categorys_array.getJSONObject(i);
                                    int cate_id = json_Obj.getInteger("cate_id");
                                    String cate_name = json_Obj.getString("cate_name");
                                    String cate_logo = json_Obj.getString("cate_logo");
                                    String cate_summary = json_Obj.getString("cate_summary");
                                    edit.putInt("cate_id" + i, cate_id);
                                    edit.putString("cate_name" + i, cate_name);
                                    edit.putString("cate_logo" + i, cate_logo);
                                    edit.putString("cate_summary" + i, cate_summary);
                                    edit.commit();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException exc, String msg) {

                    }
                });
    }

    /**
     * An Activity gets this only for touches that no view consumed, so pressing on empty space
     * makes both fields unfocusable and hides the keyboard. The event still goes on to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 当手指按下的时候
                et_phonenum.setFocusable(false);
                et_password.setFocusable(false);
                phone_input.hideSoftInputFromWindow(et_phonenum.getWindowToken(), 0);
                pwd_input.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                break;
            case MotionEvent.ACTION_MOVE:// 当手指移动的时候
                break;
            case MotionEvent.ACTION_UP:// 当手指离开的时候
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 添加监听
     */
    private void initListener() {
        iv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        /**
         * 手机号输入框
         */
        et_phonenum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Because the field is kept unfocusable, a tap reaches this click listener. It
                // restores focusability, takes focus and toggles the keyboard. When the field
                // already has focus, the toggle is skipped, since toggling again would hide a
                // keyboard that is showing.
                if (!et_phonenum.hasFocus()) {//判断输入框是否有焦点，防止多次显示
                    et_phonenum.setFocusable(true);
                    et_phonenum.setFocusableInTouchMode(true);
                    et_phonenum.requestFocus();

                    //显示键盘
                    phone_input.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });
        /**
         * 密码输入框
         */
        et_password.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same focus and keyboard handling as the phone field, applied to the password
                // field.
                if (!et_password.hasFocus()) {//判断输入框是否有焦点，防止多次显示
                    et_password.setFocusable(true);
                    et_password.setFocusableInTouchMode(true);
                    et_password.requestFocus();

                    //显示键盘
                    pwd_input.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        //监听切换密码可见模式

        flag = false;
        // Each tap flips flag, switches the field between input types 129 and 1, and swaps the eye
        // icon between its closed and open images.
        password_watch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flag) {
                    et_password.setInputType(129);
                    // The cursor goes to the trimmed text length. For text with trailing spaces,
                    // for example "abc  ", it lands at 3 rather than at the very end.
                    et_password.setSelection(et_password.getText().toString().trim().length());
                    flag = false;
                    password_watch.setImageResource(R.drawable.account_password_close);
                } else {
                    et_password.setInputType(1);
                    et_password.setSelection(et_password.getText().toString().trim().length());
                    flag = true;
                    password_watch.setImageResource(R.drawable.account_password_open);
                }

            }
        });


        /**
         * 无法登陆
         */
        tv_unlogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The keyboard is hidden first so it does not cover the dialog, which sits at the
                // bottom of the screen.
                phone_input.hideSoftInputFromWindow(et_phonenum.getWindowToken(), 0);
                pwd_input.hideSoftInputFromWindow(et_password.getWindowToken(), 0);

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                View view = View.inflate(mActivity, R.layout.dialog_login, null);
                TextView tv_resetpwd = (TextView) view.findViewById(R.id.tv_resetpwd);
                TextView tv_checkcode_login = (TextView) view.findViewById(R.id.tv_checkcode_login);
                TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

                tv_resetpwd.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reset-password flow. The typed number is passed as "mobile" only when
                        // the trimmed field is non-empty, so the next screen gets no extra at all
                        // otherwise.
                        Intent intent = new Intent(mActivity, ResetPWD_Step_1_Activity.class);
                        if (!TextUtils.isEmpty(et_phonenum.getText().toString().trim())) {
                            intent.putExtra("mobile", et_phonenum.getText().toString().trim());
                        }
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

                tv_checkcode_login.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, ResetPWD_Step_1_Activity.class);
                        // Opens the same activity with fast_login=true, plus the same optional
                        // "mobile" extra, for verification-code login.
                        intent.putExtra("fast_login", true);
                        if (!TextUtils.isEmpty(et_phonenum.getText().toString().trim())) {
                            intent.putExtra("mobile", et_phonenum.getText().toString().trim());
                        }
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                tv_cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                builder.setView(view);
                dialog = builder.create();
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.show();

                // After show(), the dialog window is widened to the full display width so the
                // bottom sheet spans the screen.
                WindowManager wManager = mActivity.getWindowManager();
                Display display = wManager.getDefaultDisplay();
                LayoutParams attributes = dialog.getWindow().getAttributes();
                attributes.width = display.getWidth();
                dialog.getWindow().setAttributes(attributes);
            }
        });

        /**
         * 登陆
         */
        tv_login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //取消焦点，隐藏键盘
                et_phonenum.setFocusable(false);
                et_password.setFocusable(false);
                phone_input.hideSoftInputFromWindow(et_phonenum.getWindowToken(), 0);
                pwd_input.hideSoftInputFromWindow(et_password.getWindowToken(), 0);

                // The checks run in order: empty phone, empty password, password shorter than 6,
                // phone not exactly 11 characters. Only the first failure is toasted. For example,
                // "1380013800" (10 characters) with "abcdef" passes the first three checks and
                // fails the last. Only length is checked, not digits.
                username = et_phonenum.getText().toString().trim();
                pwd = et_password.getText().toString().trim();

                if (TextUtils.isEmpty(username)) {
                    UIUtils.showToastSafe("请输入手机号");
                } else if (TextUtils.isEmpty(pwd)) {
                    UIUtils.showToastSafe("密码不能为空");
                } else if (pwd.length() < 6) {
                    UIUtils.showToastSafe("密码格式不正确");
                } else if (!(username.length() == 11)) {
                    UIUtils.showToastSafe("请输入正确手机号");
                } else {

                    //显示动画
                    ll_loading.setVisibility(View.VISIBLE);

                    //发送请求,登陆操作
                    if (!isLogin) {
                        // The loading view is shown before the isLogin test, so a tap while a
                        // request is still pending only shows it again without sending anything.
                        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "login",
                                new WaveHttpUtils.NetWorkCallBack() {

                                    @Override
                                    public void setRequestParams(RequestParams params) {
                                        // Form fields are type=1, name=phone number and
                                        // passwd=password, taken from the fields set just above.
                                        params.addBodyParameter("type", "1");
                                        params.addBodyParameter("name", username);
                                        params.addBodyParameter("passwd", pwd);
                                    }

                                    @Override
                                    public void onSuccess(final String res) {

                                        int errorno = JsonUtils.getErrorno(res);

                                        // isLogin is cleared before the reply is inspected, so the
                                        // user can retry after any outcome.
                                        isLogin = false;
                                        if (errorno == 0) {
                                            //保存登陆数据
                                            User user = JSON.parseObject(res, User.class);
                                            JSONObject jsonObj = JSONObject.parseObject(res);

                                            WaveApplication.getInstance().setUser(user);


                                            // A user_status of "0" means the account goes back
                                            // into registration: Regist_4_Activity when step_num
                                            // is "310", Regist_2_Activity otherwise. No chat login
                                            // happens and this screen stays open. Any other status
                                            // continues to the chat login.
                                            if ("0".equals(user.user_status)) {
                                                ll_loading.setVisibility(View.GONE);
                                                if ("310".equals(jsonObj.getString("step_num"))) {
                                                    Intent intent = new Intent(mActivity, Regist_4_Activity.class);
                                                    startActivity(intent);
                                                } else {
                                                    Intent intent = new Intent(mActivity, Regist_2_Activity.class);
                                                    startActivity(intent);
                                                }
                                            } else {
                                                user.user_mobile = username;
                                                // The uniqid stored here is what
                                                // SubmitReportActivity later sends as its "uniqid"
                                                // header.
                                                WaveApplication.setName(user.uniqid);

                                                WaveApplication.getInstance().setCatchPath();

                                                // Chat login uses the im_login_name and
                                                // im_login_passwd from the server reply, not the
                                                // phone number and password the user typed.
                                                EMChatManager.getInstance().login(user.im_login_name, user.im_login_passwd, new EMCallBack() {

                                                    //登陆失败的话，提示重新登陆
                                                    @Override
                                                    public void onError(int arg0, String arg1) {
                                                        // hideLoading posts the visibility change through
                                                        // UIUtils.runInMainThread, so it is used in both
                                                        // chat callbacks instead of setting ll_loading
                                                        // directly.
                                                        hideLoading();
                                                        UIUtils.showToastSafe("网络异常,请重新登录!");
                                                    }

                                                    @Override
                                                    public void onProgress(int arg0, String arg1) {

                                                    }

                                                    @Override
                                                    public void onSuccess() {
                                                        //隐藏动画
                                                        hideLoading();
                                                        // Other activities are finished before HomeActivity
                                                        // starts.
                                                        WaveApplication.finishActivities();
                                                        Intent intent = new Intent(mActivity, HomeActivity.class);
                                                        startActivity(intent);
                                                    }

                                                });
                                            }

                                        } else {
                                            //隐藏动画
                                            ll_loading.setVisibility(View.GONE);

                                            // Rejected login: the server's show_msg is toasted and
                                            // the rejection counted.
                                            UIUtils.showToastSafe(JsonUtils.getShowMsg(res));
                                            loginnum++;
                                            // On the third rejection the phone field is made
                                            // focusable and focused, and performClick opens the
                                            // cannot-log-in dialog exactly as a tap would,
                                            // including hiding the keyboard. The counter then
                                            // restarts at 0.
                                            if (loginnum == 3) {
                                                et_phonenum.setFocusable(true);
                                                et_phonenum.setFocusableInTouchMode(true);
                                                et_phonenum.requestFocus();
                                                tv_unlogin.performClick();
                                                loginnum = 0;
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        tv_unlogin.setText("无法登陆");
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    // A transport failure only hides loading, toasts and clears
                                    // isLogin. It leaves loginnum unchanged.
                                    @Override
                                    public void onFailure(HttpException exc,
                                                             String msg) {
                                        //隐藏动画
                                        ll_loading.setVisibility(View.GONE);

                                        UIUtils.showToastSafe("网络异常");
                                        isLogin = false;
                                    }
                                });
                        // Set right after the request is queued, so the guard above blocks more
                        // taps until a callback resets it.
                        isLogin = true;
                    }

                }
            }
        });
    }

    /**
     * This must run first: the other init methods and every listener use these views. It also sets
     * the loading text once.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_unlogin = (TextView) findViewById(R.id.tv_unlogin);
        tv_login = (TextView) findViewById(R.id.tv_login);
        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        et_password = (EditText) findViewById(R.id.et_password);
        password_watch = (ImageView) findViewById(R.id.password_watch);
        ll_loading = (LoadingView) findViewById(R.id.rl_loading);
        ll_loading.setText("登录中...");
    }

    /**
     * 隐藏动画
     */
    private void hideLoading() {
        // Posts to the main thread so the loading view can be hidden from callbacks that may not
        // run there.
        UIUtils.runInMainThread(new Runnable() {

            @Override
            public void run() {
                ll_loading.setVisibility(View.GONE);
            }
        });
    }
}
