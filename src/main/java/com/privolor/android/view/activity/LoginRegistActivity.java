/*
 * Entry screen with four choices. Login opens SplashActivity, register opens Regist_1_Activity,
 * tourist opens VisitorActivity and the back arrow opens HomeActivity. Each tap only starts the
 * target activity, so this screen stays on the stack. The system back key also starts HomeActivity
 * before the default back handling runs.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;

public class LoginRegistActivity extends BaseLoginRegistActivity {

    private TextView tv_login;
    private TextView tv_regist;
    private TextView tv_tourist;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_regist);
        initView();
        initListener();
    }

    private void initView() {
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_regist = (TextView) findViewById(R.id.tv_regist);
        tv_tourist = (TextView) findViewById(R.id.tv_tourist);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    private void initListener() {
        tv_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SplashActivity.class);
                startActivity(intent);
            }
        });
        tv_regist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, Regist_1_Activity.class);
                startActivity(intent);
            }
        });
        tv_tourist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, VisitorActivity.class);
                startActivity(intent);
            }
        });
        // Unlike the system back key, the arrow opens HomeActivity without calling onBackPressed.
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, HomeActivity.class);
                mActivity.startActivity(intent);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // 监听返回键
        Intent intent = new Intent(mActivity, HomeActivity.class);
        mActivity.startActivity(intent);
        // The super call comes after HomeActivity is started, so the default back handling runs
        // only once Home has been launched.
        super.onBackPressed();
    }

    /**
     * 是否登录条件
     */
    @Override
    protected boolean Condition() {
        return false;
    }

}
