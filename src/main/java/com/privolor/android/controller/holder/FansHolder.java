/*
 * Binds one User to a list row with avatar, nickname, an optional signature and a follow toggle,
 * and sends a follow or unfollow request when the toggle is clicked. setData copies user_is_follow
 * and user_id into fields that the click listener reads and flips. Each click restyles the button
 * at once and calls focusUser with the new value. focusUser posts to the follow action and, only
 * when errorno is 0, passes that value and the User to the handler, which writes it into
 * user_is_follow so the next bind of the row shows the confirmed state.
 */
package com.privolor.android.controller.holder;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;

public class FansHolder extends BaseHolder<User> {

    private CircleImageView civ_head;
    private TextView tv_fans_nickname;
    private TextView tv_fans_signature;
    private TextView tv_attention;
    /**
     * Copy of the bound user's follow flag (0 or 1) that the click listener reads; it changes on
     * each click, and the User only changes after the server confirms.
     */
    private int is_follow;
    /**
     * Id of the bound user, copied in setData so the listener sends the id of the row as it was
     * last bound.
     */
    private String user_id;

    public FansHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        // The lookups below run once per holder, and setData reuses the cached views on every
        // bind.
        View view = View.inflate(context, R.layout.items_fans_list, null);
        civ_head = (CircleImageView) view.findViewById(R.id.civ_head);//头像
        tv_fans_nickname = (TextView) view.findViewById(R.id.tv_fans_nickname);//用户昵称
        tv_fans_signature = (TextView) view.findViewById(R.id.tv_fans_signature);//用户个性签名
        tv_attention = (TextView) view.findViewById(R.id.tv_attention);
        civ_head.setErrorImageId(R.drawable.bg_1);
        return view;
    }

    @Override
    public void setData(final User mData, int position) {
        super.setData(mData, position);
        //关注状态:0=未关注1=已关注

        //图片
        civ_head.setImageResource(R.drawable.bg_1);
        // Requests the avatar at 80dp on each side, converted to pixels for this screen.
        civ_head.setImageUrl(mData.user_avatar_img, UIUtils.dip2px(80), UIUtils.dip2px(80));

        //昵称
        tv_fans_nickname.setText(mData.user_nickname);
        // Cleared first so a recycled row never keeps the old signature; a null or empty signature
        // sets GONE so the view takes no space.
        tv_fans_signature.setText("");
        if (!TextUtils.isEmpty(mData.user_signature)) {
            tv_fans_signature.setVisibility(View.VISIBLE);
            tv_fans_signature.setText(mData.user_signature);
        } else {
            tv_fans_signature.setVisibility(View.GONE);
        }
        // Only the value 1 counts as followed; 0 or any other value gets the unfollowed style.
        // Besides text, color and background, the two styles differ in left padding, 10dp against
        // 12dp.
        if (mData.user_is_follow == 1) {
            tv_attention.setText("\u5df2\u5173\u6ce8");
            tv_attention.setPadding(UIUtils.dip2px(10), UIUtils.dip2px(5), UIUtils.dip2px(10), UIUtils.dip2px(5));
            tv_attention.setTextColor(Color.parseColor("#fb7222"));
            tv_attention.setBackgroundResource(R.drawable.select_btn_yes_xgc);
        } else {
            tv_attention.setText("+ \u5173\u6ce8");
            tv_attention.setPadding(UIUtils.dip2px(12), UIUtils.dip2px(5), UIUtils.dip2px(10), UIUtils.dip2px(5));
            tv_attention.setTextColor(Color.parseColor("#ffffff"));
            tv_attention.setBackgroundResource(R.drawable.select_btn_no_xgc);
        }

        // Hides the toggle on the logged-in user's own row. mData.user_id must not be null here,
        // since equals is called on it.
        if (mData.user_id.equals(WaveApplication.getInstance().getUser_2().user_id)) {
            tv_attention.setVisibility(View.GONE);
        } else {
            tv_attention.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind and replaces the one from the previous user, so
        // it always reads these freshly copied values.
        is_follow = mData.user_is_follow;
        user_id = mData.user_id;

        tv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and is_follow are updated at once. The User is updated only later by
                // the handler, once the server answers with errorno 0.
                if (is_follow == 0) {
                    is_follow = 1;
                    // The request is sent before the button is restyled, and the new style does
                    // not wait for the answer.
                    focusUser(1, user_id);
                    tv_attention.setText("\u5df2\u5173\u6ce8");
                    tv_attention.setPadding(UIUtils.dip2px(10), UIUtils.dip2px(5), UIUtils.dip2px(11), UIUtils.dip2px(5));
                    tv_attention.setTextColor(Color.parseColor("#fb7222"));
                    tv_attention.setBackgroundResource(R.drawable.select_btn_yes_xgc);
                } else {
                    is_follow = 0;
                    focusUser(0, user_id);
                    tv_attention.setText("+ \u5173\u6ce8");
                    tv_attention.setPadding(UIUtils.dip2px(12), UIUtils.dip2px(5), UIUtils.dip2px(10), UIUtils.dip2px(5));
                    tv_attention.setTextColor(Color.parseColor("#ffffff"));
                    tv_attention.setBackgroundResource(R.drawable.select_btn_no_xgc);
                }
            }
        });
    }

    protected void focusUser(final int follow, final String userid) {
        // The User is taken when the request is sent, so the handler writes to the object that was
        // bound at click time.
        final User user = getData();
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "follow", new WaveHttpUtils.NetWorkCallBack() {

            @Override
            public void setRequestParams(RequestParams mParams) {
                // The logged-in user's uniqid goes in a header. is_follow carries the target
                // value, 1 to follow or 0 to unfollow, and obj_id the id of the user clicked.
                mParams.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                mParams.addBodyParameter("is_follow", String.valueOf(follow));
                mParams.addBodyParameter("type_id", "8");
                mParams.addBodyParameter("obj_id", userid);
            }

            @Override
            public void onSuccess(String result) {
                // Any errorno other than 0 sends no message and shows no toast, so the User keeps
                // its previous user_is_follow.
                int errorno = JsonUtils.getErrorno(result);
                if (errorno == 0) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = follow;
                    msg.obj = user;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Only a toast is shown; the User is not changed, while is_follow and the button
                // keep the clicked state until the row is bound again.
                UIUtils.showToastSafe("\u7f51\u7edc\u5f02\u5e38");
            }
        });
    }

    // Stores the follow state on the requested user once the server has confirmed the change
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message carries the user the request was sent for and the confirmed value.
            User data = (User) msg.obj;
            // The User is changed in place because setData reads user_is_follow on the next bind;
            // no view is redrawn here.
            data.user_is_follow = msg.arg1;
        }
    };
}
