/*
 * Shows the signed-in user's profile panel: avatar, nickname, signature, up to two tags, fan and
 * follow counts, reward and shine totals, an unread-comment badge and a list of extra menu rows
 * sent by the server. initView inflates the layout, binds every view and wires the click
 * listeners. initData then starts two GET requests, "userinfo" and "usershinenum", whose callbacks
 * fill the views. The userinfo result is parsed into the user field, stored in the application and
 * SharedPreferences, and its "menu_ext" array is passed through the handler to setUserData.
 * onResume refills the header from the cached user, loading it from SharedPreferences if needed,
 * and sets the badge from HomeActivity's count.
 */
package com.privolor.android.view.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
import com.privolor.android.model.base.BaseFragment;
import com.privolor.android.model.domain.MenuExt;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.view.activity.FansListActivity;
import com.privolor.android.view.activity.HomeActivity;
import com.privolor.android.view.activity.MyAttentionUserActivity;
import com.privolor.android.view.activity.MyCommentListActivity;
import com.privolor.android.view.activity.MyProductActivity;
import com.privolor.android.view.activity.SettingActivity;
import com.privolor.android.view.activity.ShineEventActivity;
import com.privolor.android.view.activity.ShoppingAccountActivity;
import com.privolor.android.view.activity.StarPlanActivity;
import com.privolor.android.view.activity.UserInfoActivity;

import java.util.List;

public class UserFragment extends BaseFragment {
    /** 评论列表的请求码 */
    public static final int STATUS_COMMENT = 11111;
    /** handler消息: 用户数据已获取 */
    public static final int INIT_USER = 1;
    private CircleImageView civ_avatar;
    private TextView iv_setting;
    private TextView tv_nickname;
    private TextView tv_signature;
    private LinearLayout ll_geek_tag;
    private TextView tv_tag1;
    private TextView tv_tag2;
    private TextView tv_my_commodity_reward;
    private TextView tv_my_shine_number;
    private LinearLayout ll_fans;
    private LinearLayout ll_focus;
    private LinearLayout ll_my_commodity;
    private LinearLayout ll_my_lists;
    private LinearLayout ll_my_comment;
    private LinearLayout ll_menu_function;
    private RelativeLayout rl_unread_comment;
    private TextView tv_fans_num;
    private TextView tv_focus_num;
    private TextView tv_my_commodity;
    private TextView tv_my_lists;

    private LinearLayout ll_userinfo;
    private TextView tv_my_focusing_brand;
    private TextView tv_my_focusing_shop;
    private TextView tv_unread_comment;

    /**
     * Spinner shown while data loads; the code here only ever hides it: after setUserData, and on
     * each error or failure path of both requests.
     */
    private LoadingView lv_loading;
    /**
     * Root view inflated in initView; setUserData declares a local of the same name for its
     * spacer, which shadows this field there.
     */
    private View view;

    /**
     * Profile shared by the userinfo callback, onResume, setUserData and the fans and focus
     * clicks; it stays null until the request succeeds or SharedPreferences yields a saved user.
     */
    private User user;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * setUserData and the view changes it makes run on that thread rather than in the network
     * callback.
     */
    public Handler handler = new Handler() {// 子线程不能修改更新ui,只能通过handler修改ui数据
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case INIT_USER:
                    // Holds the "menu_ext" array, or null when the response has no such key;
                    // setUserData checks for null before building rows.
                    JSONArray ext_jsonArr = (JSONArray)msg.obj;
                    setUserData(ext_jsonArr);
                    // Hidden only after the views are filled, so the spinner covers the whole
                    // update.
                    lv_loading.setVisibility(View.GONE);
                    break;
            }
        };
    };

    @Override
    public View initView() {
        // Inflated with the application context and no parent view; the dynamic rows in
        // setUserData use mActivity instead.
        view = View.inflate(WaveApplication.getInstance(), R.layout.fragment_left_menu, null);
        ll_userinfo = (LinearLayout)view.findViewById(R.id.ll_userinfo);
        ll_my_commodity = (LinearLayout)view.findViewById(R.id.ll_my_commodity);
        ll_my_lists = (LinearLayout)view.findViewById(R.id.ll_my_lists);
        ll_my_comment = (LinearLayout)view.findViewById(R.id.ll_my_comment);
        civ_avatar = (CircleImageView)view.findViewById(R.id.civ_avatar);
        tv_nickname = (TextView)view.findViewById(R.id.tv_nickname);
        tv_signature = (TextView)view.findViewById(R.id.tv_signature);
        ll_geek_tag = (LinearLayout)view.findViewById(R.id.ll_geek_tag);
        tv_tag1 = (TextView)view.findViewById(R.id.tv_tag1);
        tv_tag2 = (TextView)view.findViewById(R.id.tv_tag2);
        ll_fans = (LinearLayout)view.findViewById(R.id.ll_fans);
        ll_focus = (LinearLayout)view.findViewById(R.id.ll_focus);
        ll_menu_function = (LinearLayout)view.findViewById(R.id.ll_menu_function);
        lv_loading = (LoadingView)view.findViewById(R.id.lv_loading);
        tv_fans_num = (TextView)view.findViewById(R.id.tv_fans_num);
        tv_focus_num = (TextView)view.findViewById(R.id.tv_focus_num);
        tv_my_commodity = (TextView)view.findViewById(R.id.tv_my_commodity);
        tv_my_lists = (TextView)view.findViewById(R.id.tv_my_lists);
        iv_setting = (TextView)view.findViewById(R.id.iv_setting);
        tv_my_commodity_reward = (TextView)view.findViewById(R.id.tv_my_commodity_reward);
        tv_my_shine_number = (TextView)view.findViewById(R.id.tv_my_shine_number);
        tv_unread_comment = (TextView)view.findViewById(R.id.tv_unread_comment);
        rl_unread_comment = (RelativeLayout)view.findViewById(R.id.rl_unread_comment);

        // Must come after every findViewById above, because each listener is attached to a field
        // bound here; calling it earlier would dereference null views.
        initListener();
        return view;
    }

    @Override
    public void initData() {
        // 从网络获取用户信息
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userinfo",
                new WaveHttpUtils.NetWorkCallBack() {
                    @Override
                    public void setRequestParams(RequestParams params) {
                        // Both requests send the same pair: the uniqid header from
                        // WaveApplication.getName() and user_id from getUser_2(), so getUser_2()
                        // must already return a user when initData runs.
                        params.setHeader("uniqid",WaveApplication.getName());
                        params.addQueryStringParameter("user_id",WaveApplication.getInstance().getUser_2().user_id);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // errno 0 means success; any other value shows the server's message as a
                        // toast and hides the spinner.
                        int errno = JsonUtils.getErrorno(s);
                        if (errno==0) {
                            // The whole response body is mapped onto User, so the profile fields
                            // are read from its top-level keys.
                            user = JSON.parseObject(s, User.class);
                            //更新用户数据
                            WaveApplication.setName(user.uniqid);
                            WaveApplication.getInstance().setUser(user);
                            //存储用户数据
                            SpUtils.userToSp(mActivity,user);

                            // The same body is parsed a second time as a generic object only to
                            // pull out the menu array.
                            JSONArray ext_jsonArray = JSON.parseObject(s).
                                    getJSONArray("menu_ext");
                            // The array travels as msg.obj under INIT_USER; handleMessage casts it
                            // back to JSONArray.
                            Message msg = new Message();
                            msg.obj = ext_jsonArray;
                            msg.what = INIT_USER;
                            handler.sendMessage(msg);
                        } else {
                            String showMsg = JsonUtils.getShowMsg(s);
                            UIUtils.showToastSafe(showMsg);
                            // Error path of the first request: the spinner is hidden here because
                            // the handler message is never sent.
                            lv_loading.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        lv_loading.setVisibility(View.GONE);
                        // Network failure hides the spinner and shows a fixed toast; the user
                        // field keeps whatever it held before.
                        UIUtils.showToastSafe("网络异常");
                    }
                });
        // 去接口获取秀导我的商品一共获得多少打赏 和 我的秀我一共收到多少吐槽.
        getShineNumForReward();
    }

    /**
     * Runs right after the userinfo request is started, and the two may finish in either order; it
     * touches only the two count views and never reads or writes user.
     */
    private void getShineNumForReward(){
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "usershinenum",
                new WaveHttpUtils.NetWorkCallBack() {
                    @Override
                    public void setRequestParams(RequestParams params) {
                        params.setHeader("uniqid",WaveApplication.getName());
                        params.addQueryStringParameter("user_id",WaveApplication.getInstance().getUser_2().user_id);
                    }

                    @Override
                    public void onSuccess(String s) {
                        int errno = JsonUtils.getErrorno(s);
                        if (errno==0) {
                            //更新秀导我的商品获得的打赏
                            JSONObject jsonObject = JSON.parseObject(s);
                            // 商品 的
                            String shine_money_goods_num = jsonObject.getString("shine_money_goods_num");
                            // Video
                            String shine_video_num = jsonObject.getString("shine_video_num");
                            // 商品 的
                            String shine_money_goods_num_string = jsonObject.getString("shine_money_goods_num_string");
                            // 视频
                            String shine_video_num_string = jsonObject.getString("shine_video_num_string");
                            // The server's preformatted strings are shown as-is; getString returns
                            // null for a missing key, which would clear the text.
                            tv_my_commodity_reward.setText(shine_money_goods_num_string);
                            tv_my_shine_number.setText(shine_video_num_string);

                        } else {
                            String showMsg = JsonUtils.getShowMsg(s);
                            UIUtils.showToastSafe(showMsg);
                            // Also hides the shared spinner, so an error here can hide it before
                            // the userinfo request has finished.
                            lv_loading.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Same failure handling as the first request; either failure hides the
                        // spinner shared by both.
                        lv_loading.setVisibility(View.GONE);
                        UIUtils.showToastSafe("网络异常");
                    }
                });
    }

    /** 初始化监听器 */
    private void initListener() {
        // 点击用户头像信息
        ll_userinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the application's getUser_2() entity, not the user field that the fans
                // and focus clicks pass.
                Intent intent = new Intent(mActivity, UserInfoActivity.class);
                // 传递当前用户实体
                intent.putExtra("userInfo",WaveApplication.getInstance().getUser_2());
                startActivity(intent);
            }
        });
        // 点击我的粉丝
        ll_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, FansListActivity.class);
                // Passes the user field, which is still null if neither the request nor
                // SharedPreferences supplied a user.
                intent.putExtra("user",user);
                startActivity(intent);
            }
        });
        // 点击齿轮
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, SettingActivity.class));
            }
        });
        // 点击我的商品
        ll_my_commodity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, MyProductActivity.class));
            }
        });
        // 点击我的晒单
        ll_my_lists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shine list is opened for the current user, with a title, a page name and a
                // source marker as extras.
                Intent intent_sd = new Intent(mActivity, ShineEventActivity.class);
                intent_sd.putExtra("title","我的晒单");
                intent_sd.putExtra("user_id",WaveApplication.getInstance().getUser_2().user_id);
                intent_sd.putExtra("lastPageName","my_shine");
                intent_sd.putExtra("comeFrom","user");
                startActivity(intent_sd);
            }
        });
        // 点击未读评论
        rl_unread_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyCommentListActivity.class);
                // The badge row and the "my comments" row open the same list under STATUS_COMMENT,
                // so onActivityResult handles both results the same way.
                startActivityForResult(intent,STATUS_COMMENT);
            }
        });
        // 点击我的评论列表
        ll_my_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyCommentListActivity.class);
                startActivityForResult(intent,STATUS_COMMENT);
            }
        });
        // 点击我的关注,跳转到关注列表界面
        ll_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyAttentionUserActivity.class);
                intent.putExtra("user",user);
                startActivity(intent);
            }
        });
    }

    /** 当界面可见时调用该方法 */
    @Override
    public void onResume() {
        super.onResume();
        // The unread count exists only on HomeActivity; under any other host the badge is left as
        // it is.
        if (getActivity() instanceof HomeActivity) {
            // 未读评论数
            HomeActivity homeActivity = (HomeActivity) getActivity();
            // getMsg_num() is parsed with Integer.valueOf, which throws NumberFormatException for
            // null or non-numeric text; it is parsed again on the next line.
            if (Integer.valueOf(homeActivity.getMsg_num()) > 0) {
                tv_unread_comment.setVisibility(View.VISIBLE);
                setUnreadComment(Integer.valueOf(homeActivity.getMsg_num()), tv_unread_comment);
            } else {
                // 将数据清零
                ((HomeActivity) getActivity()).setMsg_num("0");
                tv_unread_comment.setVisibility(View.GONE);
            }
        }
        // Falls back to the saved user when there is no profile yet or it has no user_id, e.g.
        // before the userinfo request returns.
        if (user==null || TextUtils.isEmpty(user.user_id)) {
            // 没有用户数据时从SharedPreferences中获取用户数据来填充界面
            user = SpUtils.spToUser(WaveApplication.getInstance());
            if (user!=null) {
                WaveApplication.getInstance().setUser(user);
                WaveApplication.setName(user.uniqid);
                // Runs only after the user and name above have been stored in the application.
                WaveApplication.getInstance().setCatchPath();
            }
        }
        // Refills only the header on each resume; the fan and follow counts and the menu rows are
        // set only by setUserData.
        if (user!=null) {
            // 用户头像
            civ_avatar.setImageUrl(user.user_avatar_img);
            // 用户昵称
            tv_nickname.setText(user.user_nickname);
            if (!TextUtils.isEmpty(user.user_signature)) {
                // 签名有值时显示
                    tv_signature.setText(user.user_signature);
            } else {
                tv_signature.setText("还没有个人签名!");
            }
            // 处理标签
            if (user.user_geek_tag!=null && user.user_geek_tag.size()>0) {
                ll_geek_tag.setVisibility(View.VISIBLE);
                tv_tag1.setText(user.user_geek_tag.get(0));
                // At most two tags are shown; with one tag, tv_tag2 keeps its previous text.
                if (user.user_geek_tag.size()>1) {
                    tv_tag2.setText(user.user_geek_tag.get(1));
                }
            }
        }
    }

    /** 设置未读评论数 */
    protected void setUnreadComment(int commentNum, TextView tv_comment) {
        // Badge ranges: 5 shows " 5 " (padded), 42 shows "42", 999 or more, including exactly 999,
        // shows "999+", and 0 or less hides the badge.
        if (commentNum > 0 && commentNum < 10) {
            tv_comment.setVisibility(View.VISIBLE);
            tv_comment.setText(" " + commentNum + " ");
        } else if (commentNum >= 10 && commentNum < 999) {
            tv_comment.setVisibility(View.VISIBLE);
            tv_comment.setText(String.valueOf(commentNum));
        } else if (commentNum >= 999) {
            tv_comment.setVisibility(View.VISIBLE);
            tv_comment.setText("999+");
        } else {
            tv_comment.setVisibility(View.GONE);
        }
    }

    /** 设置用户数据 */
    protected void setUserData(JSONArray ext_jsonArr) {
        // 用户头像
        civ_avatar.setImageUrl(user.user_avatar_img);
        // 用户昵称
        tv_nickname.setText(user.user_nickname);
        // Reads the user field set in onSuccess before the message was sent, so user is non-null
        // on this path.
        String user_signature = user.user_signature;
        if (!TextUtils.isEmpty(user_signature)) {
            // 签名有值时显示
                tv_signature.setText(user_signature);
        } else {
            tv_signature.setText("还没有个人签名!");
        }
        // Both counts come from getUser_2() on the application rather than from the user field.
        tv_fans_num.setText(String.valueOf(WaveApplication.getInstance().getUser_2().user_fans_num)); // 我的粉丝
        tv_focus_num.setText(String.valueOf(WaveApplication.getInstance().getUser_2().user_follow_num)); // 我的关注
        if (user.user_geek_tag==null || user.user_geek_tag.size()==0) {
            // 没有标签时不处理
        } else {
            // 处理标签
            ll_geek_tag.setVisibility(View.VISIBLE);
            tv_tag1.setText(user.user_geek_tag.get(0));
            if (user.user_geek_tag.size()>1) {
                tv_tag2.setText(user.user_geek_tag.get(1));
            }
        }

        // 根据从网络获得的数据通过动态创建TextView添加到界面上
        if (ext_jsonArr!=null && ext_jsonArr.size()>0) {
            // Converts the generic array to typed MenuExt objects by serializing it to text and
            // parsing it again.
            List<MenuExt> list = JSONArray.parseArray(ext_jsonArr.toString(), MenuExt.class);
            for (int i = 0; i < list.size(); i++) {
                MenuExt ext = list.get(i);
                LinearLayout ll = new LinearLayout(mActivity);
                // 保存值到ll的tag中以便后续使用
                ll.setTag(ext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each row spans the full width with a 6dp top margin, 14dp left padding and 10dp
                // top and bottom padding, converted to pixels with dip2px.
                params.setMargins(0, UIUtils.dip2px(6),0,0);
                ll.setGravity(Gravity.CENTER_VERTICAL);
                ll.setPadding(UIUtils.dip2px(14), UIUtils.dip2px(10)
                        , 0, UIUtils.dip2px(10));
                ll.setLayoutParams(params);
                // The icon is optional: URLs starting with "http" load through the shared
                // BitmapUtils, and "icon_vip" and "icon_sync" map to drawables. Any other name
                // still adds an empty ImageView with its 20dp right margin.
                if (!TextUtils.isEmpty(ext.image)) {
                    ImageView iv = new ImageView(mActivity);
                    LinearLayout.LayoutParams iv_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    iv_params.setMargins(0, 0, UIUtils.dip2px(20), 0);
                    iv.setLayoutParams(iv_params);
                    if (ext.image.startsWith("http")) { // 图片是网络图片
                        WaveApplication.getBitmapUtils().display(iv, ext.image);
                    } else if (ext.image.equals("icon_vip")) {
                        iv.setImageResource(R.drawable.icon_vip);
                    } else if (ext.image.equals("icon_sync")) {
                        iv.setImageResource(R.drawable.icon_sync);
                    }
                    ll.addView(iv);
                }
                TextView tv = new TextView(mActivity);
                tv.setText(ext.content);
                // The size is given explicitly in SP units, so it scales with the user's font
                // setting.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); // 文字大小,字体大小多用SP
                ll.addView(tv);
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuExt ext = (MenuExt) v.getTag();
                        // Only two action strings are handled: one opens StarPlanActivity with the
                        // row text as title and jump_url as url, the other opens the shopping
                        // account screen. Any other action does nothing.
                        if ("jumpToExtraAtIndex:".equals(ext.action)) { // 打开对应的网页
                            Intent intent = new Intent(mActivity, StarPlanActivity.class);
                            intent.putExtra("title",ext.content);
                            intent.putExtra("url",ext.jump_url);
                            startActivity(intent);
                        } else if ("gotoSyncAction".equals(ext.action)) { // 同步购物账号
                            startActivity(new Intent(mActivity, ShoppingAccountActivity.class));
                        }
                    }
                });
                ll_menu_function.addView(ll);
            }
            // One spacer is added after the last row, and only when the array had at least one
            // entry.
            View view = View.inflate(mActivity, R.layout.item_space, null);
            ll_menu_function.addView(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case STATUS_COMMENT:
                if (getActivity() instanceof HomeActivity) {
                }
                break;
        }
    }
}
