/*
 * Shows the screen that follows a published shine and offers ways to view or share it. onCreate
 * reads the Shine and the share link from the launching Intent into fields, then binds the views
 * and attaches click handlers that read those fields when tapped. The info button opens
 * ShineVideoInfoActivity with the shine. Two buttons pass it to shareToWX with a flag of 0 or 1,
 * and two more wrap it in a Chat and hand that to a friend or group picker through the "send_chat"
 * extra.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.listener.WebViewJSListener;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Shine;

public class CreateShineResultActivity extends BaseActivity {

    /**
     * Set from the "shine" extra. Every share and info handler reads it, and the in-app share
     * handlers change its msg_type in place.
     */
    private Shine shine;  
    private ImageView iv_back;
    private TextView tv_look_shine_info;
    private TextView tv_share_wx_scenesession;
    private TextView tv_share_wx_timeline;
    private TextView tv_share_app_friends;
    private TextView tv_share_app_group;
    /**
     * Link from the "share_url" extra that shareToWX sends as the shared page address.
     */
    private String wx_share_url;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shine_result_share);
        
        shine = (Shine) getIntent().getSerializableExtra("shine");
        
        wx_share_url = getIntent().getStringExtra("share_url");
        
        initView();
        
        initListener();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_look_shine_info = (TextView) findViewById(R.id.tv_look_shine_info);
        tv_share_wx_scenesession = (TextView) findViewById(R.id.tv_share_wx_scenesession);
        tv_share_wx_timeline = (TextView) findViewById(R.id.tv_share_wx_timeline);
        tv_share_app_friends = (TextView) findViewById(R.id.tv_share_app_friends);
        tv_share_app_group = (TextView) findViewById(R.id.tv_share_app_group);
    }

    private void initListener() {
       iv_back.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            mActivity.finish();
        }
    });
       
       tv_look_shine_info.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            startActivity(new Intent(mActivity, ShineVideoInfoActivity.class).putExtra("shine", shine));
        }
    });
       
       tv_share_wx_scenesession.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The 0 here and the 1 on the timeline button go unchanged to
            // WaveHttpUtils.setWXContext as its isSession argument.
            shareToWX(0);
        }
    });
       
       tv_share_wx_timeline.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            shareToWX(1);
        }
    });
       
       tv_share_app_friends.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, UserFriendsActivity.class);
            Chat chat = new Chat();
            // Writes to the shared shine field itself, so msg_type 4 stays on it after this screen
            // moves on; the group button sets the same value.
            shine.msg_type = 4;
            chat.chat_exts = shine;
            chat.chat_ext_type = 12;
            chat.chat_content = "分享了一个晒单";
            // The fixed chat text, ext type 12 and the shine travel together in one Chat under the
            // "send_chat" extra.
            intent.putExtra("send_chat", chat);
            startActivity(intent);
        }
    });
       
       tv_share_app_group.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Builds the same Chat payload as the friend button and differs only in opening
            // AllGroupsActivity.
            Intent intent = new Intent(mActivity,AllGroupsActivity.class);
            Chat chat = new Chat();
            shine.msg_type = 4;
            chat.chat_exts = shine;
            chat.chat_ext_type = 12;
            chat.chat_content = "分享了一个晒单";
            intent.putExtra("send_chat", chat);
            startActivity(intent);
        }
    });
    }
    
    /**
     *晒单分享链接到微信
     * 
     */
    private void shareToWX(int isSession){
        // Fills a WebViewJSListener with the share link, the shine's description as both title and
        // intro, and its image URL, then passes it with isSession to WaveHttpUtils.setWXContext.
        WebViewJSListener webJS = new WebViewJSListener(mActivity);
        
        //地址
        webJS.url = wx_share_url;
        
        //标题
        webJS.title = shine.shine_description;
        
        //描述
        webJS.intro = shine.shine_description;
        
        webJS.imageUrl = shine.shine_image_url;
        
        WaveHttpUtils.setWXContext(webJS,isSession);
    }

    @Override
    protected boolean Condition() {
        return true;
    }

}
