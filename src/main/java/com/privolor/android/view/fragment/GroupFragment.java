/*
 * Shows the user's groups in a list under a header that carries the latest invite text and an
 * unread marker, and keeps both in step with the local database. Every screen update runs through
 * the one handler: database observers, the first-resume background load and the server callback
 * all post messages whose what code picks the branch. On the first resume, the ids of known group
 * chats, plus unread group conversations missing from the database, are sent to the server. The
 * reply is written into GroupDao before the list is reloaded from it. onResume must run before any
 * list message, because it creates the list and adapter that the handler edits in place.
 */
package com.privolor.android.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.dao.InviteDao;
import com.privolor.android.controller.holder.GroupListHolder;
import com.privolor.android.controller.observer.GroupDBObserver;
import com.privolor.android.controller.observer.InviteDBObserver;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseFragment;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.view.activity.ChatActivity;
import com.privolor.android.view.activity.CommunicationActivity;
import com.privolor.android.view.activity.CreateGroup_1_Activity;
import com.privolor.android.view.activity.InviteListActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupFragment extends BaseFragment {
    private TextView tv_right;
    private TextView tv_contactbook;
    private ListView lv_groups;
    private LoadingView lv_loading;
    /**
     * Backing list for the adapter. It is replaced on every resume; otherwise it is cleared and
     * refilled in place, so the adapter sees the changes after notifyDataSetChanged.
     */
    private ArrayList<Group> groups;
    private GroupListAdapter adapter;
    private TextView tv_chat;
    private ImageView iv_unread;
    private InviteDBObserver inviteObs;
    private GroupDBObserver groupObs;
    /**
     * Message codes for the handler. The handler also handles 0, -1 and 203, so new codes must not
     * reuse any of those values.
     */
    private final int UPDATA_INVITE = 2;
    private final int UPDATA_INVITE_ISREAD = 4;
    private final int UPDATA_GROUP_LIST = 3;
    private static final int DATA_SUCCESS = 1;
    /**
     * Set to false by the background thread once the server request has been sent, so later
     * resumes only reload from the database.
     */
    private boolean is_first = true;

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.fragment_group, null);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_contactbook = (TextView) view.findViewById(R.id.tv_contactbook);
        lv_groups = (ListView) view.findViewById(R.id.rlv_groups);
        lv_loading = (LoadingView) view.findViewById(R.id.lv_loading);
        // The header is added to the list as row 0, which shifts every group row down by one.
        View header = View.inflate(mActivity, R.layout.item_group_listview_header, null);
        tv_chat = (TextView) header
                .findViewById(R.id.tv_chat);
        iv_unread = (ImageView) header
                .findViewById(R.id.iv_unread);
        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, InviteListActivity.class));
            }
        });

        lv_groups.addHeaderView(header);
        lv_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Subtracts one for the header row: tapping the first group row gives position 1,
                // which reads groups.get(0).
                Group g = groups.get(position - 1);
                Intent intent = new Intent(mActivity, ChatActivity.class);
                intent.putExtra("group", g);
                startActivity(intent);
            }
        });
        // Every change under the observed URI refreshes the invite header, whatever the URI is.
        inviteObs = new InviteDBObserver(null) {
            @Override
            public void changeFunc(boolean selfChange, Uri uri) {
                if (uri.toString().equals("content://com.privolor.android/dbchange/inviteadd")) {
                }
                updataInvite();
            }
        };

        groupObs = new GroupDBObserver(null) {
            @Override
            public void changeFunc(boolean selfChange, Uri uri) {
                // Runs on whatever thread delivers the change, so the groups are only read here;
                // the list is refilled and the adapter notified through the handler.
                Message msg = handler.obtainMessage(UPDATA_GROUP_LIST,
                        GroupDao.getInstance().selectAllGroup());
                handler.sendMessage(msg);
            }
        };


        tv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, CreateGroup_1_Activity.class);
                intent.putExtra("status", 0);
                mActivity.startActivity(intent);
            }

        });
        tv_contactbook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,CommunicationActivity.class);
                mActivity.startActivity(intent);
            }
        });

        // Both observers are registered on the same root URI with descendants included, so any
        // change below it fires both the invite refresh and the full group reload; onDestroy
        // removes them.
        mActivity.getContentResolver().registerContentObserver(
                Uri.parse("content://com.privolor.android/dbchange"), true,
                inviteObs);
        mActivity.getContentResolver().registerContentObserver(Uri.parse("content://com.privolor.android/dbchange"), true,groupObs);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        updataInvite();
    }

    /**
     * Reads the newest invite on the calling thread and posts it, possibly null, to the handler.
     * The handler updates the header text and then the unread marker.
     */
    private void updataInvite() {
        Group invite = InviteDao.getInstance()
                .selectLastGroup();
        Message msg = handler.obtainMessage();
        msg.obj = invite;
        msg.what = UPDATA_INVITE;
        handler.sendMessage(msg);
    }

    /**
     * Created with no looper argument, so its messages run on the looper of the thread that
     * constructs the fragment, which is where the list and header views are changed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    UIUtils.showToastSafe("网络异常");
                    break;
                case -1:
                    UIUtils.showOnceToast("退出失败");
                    break;
                case DATA_SUCCESS:
                    lv_loading.setVisibility(View.GONE);
                    JSONArray g = (JSONArray) msg.obj;

                    groups.clear();
                    // Each group from the reply is tagged with chat type 0. It is inserted when no
                    // stored group has its im id, otherwise updated by group id. The displayed
                    // list is then reloaded from the database, not from the reply.
                    for (Object object : g) {
                        Group group = JSON.parseObject(object.toString(), Group.class);
                        group.chat_type = "0";
                        if (GroupDao.getInstance().selectGroupByImId(group.group_im_id) == null) {
                            GroupDao.getInstance().addGroup(group);
                        } else {
                            GroupDao.getInstance().updataGroupInfo(group.group_id, group);
                        }
                    }
                    groups.addAll(GroupDao.getInstance().selectAllGroup());
                    adapter.notifyDataSetChanged();
                    break;
                case UPDATA_INVITE:
                    // The unread marker is refreshed on every invite update, as a separate message
                    // handled after this one.
                    handler.sendEmptyMessage(UPDATA_INVITE_ISREAD);
                    if (tv_chat != null) {
                        Group invite = (Group) msg.obj;
                        if (invite != null) {
                            tv_chat.setText(invite.show_msg);
                        } else {
                            tv_chat.setText("暂未收到任何邀请");
                        }
                    }
                    break;
                case UPDATA_GROUP_LIST:
                    // Skips the update when no adapter exists yet, that is, before onResume has
                    // built the list.
                    if(adapter != null){
                        groups.clear();
                        groups.addAll((List<Group>) msg.obj);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case UPDATA_INVITE_ISREAD:
                    if(iv_unread != null){
                        if(InviteDao.getInstance().IsHaveUnReadInvite()){
                            iv_unread.setVisibility(View.VISIBLE);
                        }else{
                            iv_unread.setVisibility(View.GONE);
                        }
                    }
                    break;

                case 203:
                    // 将收到新消息的群组移到列表顶部
                    Chat invite_ntf = (Chat) msg.obj;
                    // The group's im id is whichever side of the message is not the current user:
                    // if the user's id equals the recipient id, the sender id is used, otherwise
                    // the recipient id.
                    String im_id = "";
                    if(WaveApplication.getInstance().getUser_2().user_id.equals(invite_ntf.chate_to_im_id)){
                        im_id = invite_ntf.chat_from_im_id;
                    }else{
                        im_id = invite_ntf.chate_to_im_id;
                    }
                    Group tmp = GroupDao.getInstance().selectGroupByImId(im_id);
                    // Only a group already in the list moves. For a group at index 3, it is
                    // removed and reinserted at 0, so the groups that were at 0 to 2 shift to 1 to
                    // 3.
                    if(getPosition(tmp) != -1){
                        groups.remove(getPosition(tmp));
                        adapter.notifyDataSetChanged();
                        groups.add(0, tmp);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

        ;

    };

    public void onPause(){
        WaveApplication.is_group = false;
        super.onPause();
    };

    @Override
    public void onResume() {
        // The flag in WaveApplication is true only between onResume and onPause of this fragment.
        WaveApplication.is_group = true;
        super.onResume();
        // Every resume reloads the stored groups and builds a new adapter on the fresh list.
        groups = GroupDao.getInstance()
                .selectAllGroup();
        adapter = new GroupListAdapter(groups);
        lv_groups.setAdapter(adapter);

        if (handler != null) {
            handler.sendEmptyMessage(UPDATA_INVITE_ISREAD);
        }

        if (is_first) {
            lv_loading.setVisibility(View.VISIBLE);

            new Thread() {
                public void run() {

                    // Runs on a worker thread. It starts from stored groups of chat type 0 and
                    // adds a bare Group holding only the im id for each unread group conversation
                    // that has no stored group, so the server can return its details.
                    ArrayList<Group> list = GroupDao
                            .getInstance().selectAllChatType("0");
                    List<String> tmp = EMChatManager.getInstance()
                            .getConversationsUnread();
                    for (int j = 0; j < tmp.size(); j++) {
                        if (EMConversation.EMConversationType.GroupChat == EMChatManager.getInstance()
                                .getConversation(tmp.get(j)).getType()) {
                            Group group = GroupDao.getInstance()
                                    .selectGroupByImId(tmp.get(j));
                            if(group == null){
                                Group g = new Group();
                                g.group_im_id = tmp.get(j);
                                list.add(g);
                            }

                        }
                    }

                    getGroupList(list);
                    is_first = false;
                };
            }.start();
        }
    }

    /**
     * Posts to the groupinfos endpoint with the user's uniqid header and one im_ids[i] body field
     * per list entry. For example, two groups send im_ids[0] and im_ids[1]; an empty list sends
     * none.
     */
    private void getGroupList(final ArrayList<Group> list) {
        lv_loading.setVisibility(View.VISIBLE);
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "groupinfos", new WaveHttpUtils.NetWorkCallBack() {
            @Override
            public void setRequestParams(RequestParams mParams) {
                mParams.setHeader("uniqid", WaveApplication.getInstance()
                        .getUser_2().uniqid);
                for (int i = 0; i < list.size(); i++) {
                    mParams.addBodyParameter("im_ids[" + i + "]",
                            list.get(i).group_im_id);
                }
            }

            @Override
            public void onSuccess(String json) {
                // A nonzero errno, or a success reply without group_list, posts nothing; only the
                // nonzero case hides the loading view.
                if(JsonUtils.getErrorno(json) == 0){
                    JSONArray group_list = JSON.parseObject(
                            json).getJSONArray("group_list");
                    if (group_list != null) {
                        Message msg = Message.obtain();
                        msg.what = DATA_SUCCESS;
                        msg.obj = group_list;
                        handler.sendMessage(msg);
                    }
                }else {
                    lv_loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                UIUtils.showOnceToast("网络异常");
                lv_loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Supplies a GroupListHolder for each row, built from the fragment's activity.
     */
    class GroupListAdapter extends BaseListViewAdapter<Group> {

        public GroupListAdapter(List<Group> datas) {
            super(datas);
        }

        @Override
        public BaseHolder<Group> getHolder() {
            return new GroupListHolder(mActivity);
        }

    }
    /**
     * Finds a group's index by comparing group_id. A null group, a list not yet loaded, or a group
     * that is not in the list gives -1.
     */
    private int getPosition(Group group) {
        if (group == null || groups == null) {
            return -1;
        }
        for (int i = 0; i < groups.size(); i++) {
            if (group.group_id.equals(groups.get(i).group_id)) {
                return i;
            }
        }
        return -1;
    }
    public void onDestroy() {
        super.onDestroy();
        mActivity.getContentResolver().unregisterContentObserver(groupObs);
        mActivity.getContentResolver().unregisterContentObserver(inviteObs);
    }
}
