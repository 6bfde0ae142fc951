/*
 * Shows the group invites stored through InviteDao in a refreshable list and opens a chat for the
 * tapped invite. initData loads the list on a background thread; FILL_DATA then sets invite_list
 * and builds the adapter on it. Later loads arrive as UPDATA_DATA and refill invite_list in place.
 * These come from onResume, from pull-to-refresh and from a ContentObserver on the app's dbchange
 * URI. UPDATA_NO_DATA shows or hides the "no data" text. The observer is registered in initData
 * and unregistered in onDestroy.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.dao.InviteDao;
import com.privolor.android.controller.holder.InviteHolder;
import com.privolor.android.controller.observer.InviteDBObserver;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.model.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InviteListActivity extends BaseActivity {

    private RefreshListView lv_fans;
    private LoadingView rl_loading;
    private TextView tv_no_data;
    /**
     * Assigned once by the initData thread; after that UPDATA_DATA clears and refills this same
     * list rather than replacing it.
     */
    private ArrayList<Group> invite_list;
    private InviteDBObserver inviteObs;

    private final int FILL_DATA = 1;
    private final int UPDATA_DATA = 2;
    private final int UPDATA_NO_DATA = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_list);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume reloads the list the adapter shows and updates the empty-data hint.
        new Thread() {
            @Override
            public void run() {
                // UPDATA_DATA is queued before UPDATA_NO_DATA, so the empty hint is judged on the
                // refilled list. If this arrives before FILL_DATA has set invite_list, the null
                // check in UPDATA_DATA drops it.
                handler.obtainMessage(UPDATA_DATA, InviteDao.getInstance().selectAllGroup()).sendToTarget();
                handler.sendEmptyMessage(UPDATA_NO_DATA);
            }
        }.start();
    }

    private void initView() {
        TitleView tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
        tv_titleview.setTitle("邀请列表");
        tv_titleview.setLeftOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        lv_fans = (RefreshListView) findViewById(R.id.lv_fans);
        rl_loading = (LoadingView) findViewById(R.id.rl_loading);
        rl_loading.setVisibility(View.VISIBLE);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        tv_no_data.setText("暂未收到任何邀请");
        lv_fans.isNoMoreData();
    }

    private void initData() {
        new Thread() {

            @Override
            public void run() {
                // The database read runs off the main thread. The list is assigned before
                // FILL_DATA is sent, so the handler sees it.
                invite_list = InviteDao.getInstance().selectAllGroup();
                handler.sendEmptyMessage(FILL_DATA);
            }
        }.start();
        // The observer is passed a null handler, so changeFunc can run off the main thread; it
        // loads the list and posts it with UPDATA_DATA.
        inviteObs = new InviteDBObserver(null) {

            @Override
            public void changeFunc(boolean selfChange, Uri uri) {
                // The loaded list is applied on the main thread by the handler.
                handler.obtainMessage(UPDATA_DATA, InviteDao.getInstance().selectAllGroup()).sendToTarget();
            }
        };
        // Registered with notifyForDescendants set to true, so changes under this URI also trigger
        // changeFunc; onDestroy removes it.
        mActivity.getContentResolver()
                .registerContentObserver(Uri.parse("content://com.privolor.android/dbchange"), true, inviteObs);

    }

    private void initListener() {
        lv_fans.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onPullRefresh() {
                // This runs the database query on the thread that calls onPullRefresh and then
                // marks the refresh complete straight away.
                handler.obtainMessage(UPDATA_DATA, InviteDao.getInstance().selectAllGroup()).sendToTarget();
                lv_fans.completeRefresh();
                lv_fans.isNoMoreData();
            }

            @Override
            public void onLoadingMore() {
            }
        });
        lv_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index is position - 1, so position 1 maps to invite_list entry 0. The
                // tapped group is updated through updataIsReadById with 0.
                InviteDao.getInstance().updataIsReadById(invite_list.get(position - 1).group_id, 0);
                // The dot image is taken from the row view's tag and hidden at once, without
                // waiting for a reload.
                ImageView iv_point = (ImageView) view.getTag(R.id.add_second);
                iv_point.setVisibility(View.GONE);
                Intent intent = new Intent(mActivity, ChatActivity.class);
                intent.putExtra("group", (Serializable) invite_list.get(position - 1));
                intent.putExtra("is_invite", true);
                startActivity(intent);
            }
        });
    }

    private Handler handler = new Handler() {
        // Set by FILL_DATA. UPDATA_DATA sets this same adapter on the list again, and it stays
        // null if UPDATA_DATA ever runs first.
        InviteAdapter adapter;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FILL_DATA:
                    if (invite_list == null || invite_list.size() == 0) {
                        tv_no_data.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_data.setVisibility(View.GONE);
                    }
                    adapter = new InviteAdapter(invite_list);
                    lv_fans.setAdapter(adapter);
                    rl_loading.setVisibility(View.GONE);
                    break;

                case UPDATA_DATA:
                    if (invite_list != null && msg.obj != null) {
                        invite_list.clear();
                        // The message object is the list that selectAllGroup returned, and its
                        // items are copied into invite_list.
                        invite_list.addAll((List<Group>) msg.obj);
                        lv_fans.setAdapter(adapter);
                    }
                    break;

                case UPDATA_NO_DATA:
                    // Guards the hint text; with no invites, or a null list, the hint shows.
                    if (tv_no_data != null) {
                        if (invite_list == null || invite_list.size() == 0) {
                            tv_no_data.setVisibility(View.VISIBLE);
                        } else {
                            tv_no_data.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivity.getContentResolver().unregisterContentObserver(inviteObs);
    }

    /**
     * 是否登录条件
     */
    @Override
    protected boolean Condition() {
        return false;
    }

    /**
     * Binds each Group row through an InviteHolder created for the activity.
     */
    class InviteAdapter extends BaseListViewAdapter<Group> {

        public InviteAdapter(List<Group> list) {
            super(list);
        }

        @Override
        public BaseHolder getHolder() {
            return new InviteHolder(mActivity);
        }
    }

}
