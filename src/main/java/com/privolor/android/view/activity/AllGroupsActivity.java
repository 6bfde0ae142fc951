/*
 * Lists the user's groups so that a chat passed as the "send_chat" extra can be shared into one of
 * them. Groups of chat type "0" are read first from GroupDao, and the "usergroup" endpoint is
 * queried only when none are stored. Its results are appended to the list the adapter shows and
 * written back to the DAO. The network callback reports through the handler, which either hides
 * the loading view and refreshes the list or shows a network-error toast. Picking a group points
 * the chat at that group's IM id, opens ChatActivity with both, and closes this screen.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.holder.GroupHolder;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class AllGroupsActivity extends BaseActivity {

    private ListView listView;
    /**
     * The backing list shared with myListAdapter. It is filled in place, so notifyDataSetChanged
     * picks up network results.
     */
    private ArrayList<Group> data;
    private GroupListAdapter myListAdapter;
    private LoadingView lv_loading;
    private Chat chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouphistory);

        chat = (Chat) getIntent().getSerializableExtra("send_chat");

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("分享到群");

        TextView textView = (TextView) findViewById(R.id.textview);
        textView.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.rlv_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, ChatActivity.class);
                // Changes the shared chat object so that its target is the chosen group's IM id
                // before it is sent as "sendChat".
                chat.chate_to_im_id = data.get(position).group_im_id;
                intent.putExtra("sendChat", chat);
                intent.putExtra("group", data.get(position));
                AllGroupsActivity.this.startActivity(intent);
                AllGroupsActivity.this.finish();
            }
        });

        lv_loading = (LoadingView) findViewById(R.id.lv_loading);

        data = GroupDao.getInstance().selectAllChatType("0");

        // When local rows exist, the loading view is hidden at once and no request is made.
        if (data.size() == 0) {
            getGroupList();
        } else {
            lv_loading.setVisibility(View.GONE);
        }


        myListAdapter = new GroupListAdapter(data);
        listView.setAdapter(myListAdapter);
    }

    private void getGroupList() {
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "usergroup", new WaveHttpUtils.NetWorkCallBack() {

            @Override
            public void setRequestParams(RequestParams mParams) {
                mParams.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                mParams.addQueryStringParameter("is_active", "1");
                mParams.addQueryStringParameter("type_id", "0");
                mParams.addQueryStringParameter("page", "");
            }

            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject = JSON.parseObject(json);

                JSONArray jsonArray = jsonObject.getJSONArray("group_list");

                // Stored groups are deleted only when the server returns at least one group, so an
                // empty or missing group_list leaves the DAO untouched.
                if (jsonArray != null && jsonArray.size() > 0) {
                    GroupDao.getInstance().deleteAllGroup();
                }

                if (jsonArray != null) {
                    for (Object object : jsonArray) {
                        Group group = JSON.parseObject(object.toString(), Group.class);
                        data.add(group);
                        // Each group is both shown, through data, and stored, so the next visit
                        // can read it from the DAO without a request.
                        GroupDao.getInstance().addGroup(group);
                    }
                }
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On failure only a toast is shown; the loading view stays visible.
                handler.sendEmptyMessage(0);
            }
        });
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    UIUtils.showToastSafe("网络异常");
                    break;
                case 1:
                    // Only a successful response hides the loading view.
                    lv_loading.setVisibility(View.GONE);
                    myListAdapter.notifyDataSetChanged();
                    break;
            }
        }

        ;
    };

    public void finish(View v) {
        mActivity.finish();
    }

    @Override
    protected boolean Condition() {
        return true;
    }

    // 适配器
    class GroupListAdapter extends BaseListViewAdapter<Group> {

        public GroupListAdapter(List<Group> list) {
            super(list);
        }

        @Override
        public BaseHolder getHolder() {
            // The holder is built on the static BaseActivity.mActivity rather than on this
            // instance.
            return new GroupHolder(BaseActivity.mActivity);
        }

    }
}
