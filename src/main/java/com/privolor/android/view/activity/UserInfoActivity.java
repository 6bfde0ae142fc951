/*
 * Shows one user's profile: a header with avatar, nickname, sex, location, signature, tags and
 * follow counts, then three tabs listing that user's bought goods, shine posts and group chats in
 * one pull-to-refresh list. The user passed in the launching intent is drawn at once, then a
 * "userinfo" request replaces it with the server copy and starts three paged requests, one per
 * tab. Network callbacks fill shared lists and post message codes to the handler, which builds or
 * refreshes the adapters. The `status` field names the visible tab, and both tab clicks and
 * load-more paging branch on it.
 */
package com.privolor.android.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.CardAdapter;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.holder.UserGroupListHolder;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Chat;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.model.view.tag.TagListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The header layout depends on the viewed user's id. When it equals "10005", initView inflates a
 * different header and leaves the profile fields (avatar, nickname, follow button, counts and so
 * on) unassigned. For that reason fillData and the follow, setting, fans and focus listeners in
 * initListener all check the same id before touching those views.
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Hosts two header views and whichever tab adapter is active. Switching tabs works by calling
     * setAdapter with that tab's adapter, so the headers stay in place while the rows below them
     * change.
     */
    private RefreshListView lv_user;
    /**
     * First list header: the profile card. Its layout is chosen in initView from the viewed user's
     * id.
     */
    private View headerView;
    private CircleImageView civ_avatar;
    private TextView tv_nickname;
    private TextView tv_sex;
    private TextView tv_position;
    private TextView tv_signature;
    private TextView tv_tag1;
    private TextView tv_tag2;
    private LinearLayout ll_fans;
    private LinearLayout ll_focus;
    private TextView tv_fans_num;
    private TextView tv_attention_num;
    private BitmapUtils bitmapUtils;
    private CardAdapter goodsAdapter;
    private LinearLayout ll_btn;
    private TextView tv_btn_follow;
    private ImageView iv_setting;
    private ImageView iv_wave_vip;
    private ImageView iv_gone;
    /**
     * Tag strings read from the "feedback_tag" array of the userinfo response. The follow button's
     * feedback dialog offers them as checkboxes. The list is cleared on pull-to-refresh because
     * getUserInfo appends the tags again.
     */
    private ArrayList<String> tagList;
    /**
     * Tags checked in the feedback dialog that is currently open. A new list is made every time
     * the dialog is built, so earlier selections never carry over.
     */
    private ArrayList<String> tagTempList;
    private AlertDialog feedback_dialog;
    /**
     * The server copy of the viewed user, parsed in getUserInfo. It stays null until the first
     * successful response. The handler, the page fetches and most click listeners read it.
     */
    private User fans_user;
    private ImageView iv_more;
    private AlertDialog dialog;
    /**
     * A tab strip inflated from its own layout and added as the second list header. The *_second
     * fields are looked up inside it, so setUserItemStatus and fillTitleData must update both this
     * copy and the floating one.
     */
    private View secondView;
    /**
     * A second copy of the tab strip that is part of the activity layout. The scroll listener
     * shows it once the list has scrolled past the headers, so the tabs stay reachable.
     */
    private View floatView;
    private TextView tv_return;
    private LinearLayout ll_buyed_userinfo;
    private LinearLayout ll_shine_userinfo;
    private LinearLayout ll_group_userinfo;
    private TextView tv_buyed_userinfo;
    private TextView tv_shine_userinfo;
    private TextView tv_group_userinfo;
    private TextView tv_buyed_userinfo_second;
    private TextView tv_shine_userinfo_second;
    private TextView tv_group_userinfo_second;
    private View line_one;
    private View line_two;
    private View line_three;
    private View line_one_second;
    private View line_two_second;
    private View line_three_second;
    private LoadingView rl_loading;
    /**
     * Message codes posted to the handler. EDIT_USERINFO (7) is also the request code for
     * EditUserInfoActivity, and EDIT_USERINFO_RESULT (8) is the only result code that
     * onActivityResult acts on.
     */
    private final int FILL_USERINFO = 1;
    private final int FILL_ATTENTION = 2;
    private final int COMPLETE_GROUP = 3;
    private List<Group> groupList;
    private final int COMPLETE_SHINE = 4;
    private final int COMPLETE_GOODS = 5;
    private final int COMPLETE_ATTENTION = 6;
    private final int EDIT_USERINFO = 7;
    private final int EDIT_USERINFO_RESULT = 8;
    /**
     * Page numbers, one per tab, starting at 1. selectView increments a counter before it
     * requests, so the first load-more asks for page 2. Pull-to-refresh sets all three back to 1.
     */
    private int groupPage = 1;
    private int goodPage = 1;
    private int shinePage = 1;
    /**
     * The user to show, taken from the intent or the saved state. Its user_id is the key for the
     * userinfo request, and onSaveInstanceState stores it again. The EDIT_USERINFO handler case
     * overwrites it with the logged-in user.
     */
    private User fansInfo;
    private List<Card> goodList;
    private List<Card> orderList;
    private List<Shine> shineList;
    private ShineAdapter shineAdapter;
    private ImageView iv_back;
    /**
     * A one-to-one chat group built from the viewed user in getUserInfo. For id "10005", the
     * FILL_USERINFO handler replaces it with GroupDao's stored group.
     */
    private Group group;
    private TextView tv_chat_userinfo;
    private UserGroupAdapter groupAdapter;
    /**
     * The three values `status` can take. They choose the highlighted tab, the adapter on the list
     * and which page counter load-more advances.
     */
    private final int VIEW_BUYED = 11;
    private final int VIEW_SHINE = 12;
    private final int VIEW_GROUP = 13;
    private int status = VIEW_BUYED;
    private TextView tv_buyed_userinfo_num;
    private TextView tv_shine_userinfo_num;
    private TextView tv_group_userinfo_num;
    private TextView tv_title_user_name;
    private LinearLayout ll_chat_userinfo;
    private boolean focusing = false;
    private TextView tv_buyed_userinfo_num_second;
    private TextView tv_shine_userinfo_num_second;
    private TextView tv_group_userinfo_num_second;
    private TextView tv_no_data;
    private CardAdapter ordersAdapter;
    /**
     * The value that focusUser sends as "is_follow" on the next follow click. fillData sets it to
     * 1 when the user is not followed (button reads add-follow) and to 0 when followed. The click
     * handler flips it after each request.
     */
    private int is_focus = 0;
    private LinearLayout ll_geek_tag;
    private LinearLayout.LayoutParams bg_params;
    private TextView v_top;
    private LinearLayout ll_buyed_userinfo_second;
    private LinearLayout ll_shine_userinfo_second;
    private LinearLayout ll_group_userinfo_second;

    /**
     * Writes the three tab counts, wrapped in parentheses, into both copies of the tab strip. For
     * example, user_buy_num 12 shows "(12)" in both goods tabs.
     */
    private void fillTitleData(User fans_user) {
        tv_buyed_userinfo_num.setText("(" + fans_user.user_buy_num + ")");
        tv_buyed_userinfo_num_second.setText("(" + fans_user.user_buy_num + ")");
        tv_shine_userinfo_num.setText("(" + fans_user.user_shine_num + ")");
        tv_shine_userinfo_num_second.setText("(" + fans_user.user_shine_num + ")");
        tv_group_userinfo_num.setText("(" + fans_user.user_group_num + ")");
        tv_group_userinfo_num_second.setText("(" + fans_user.user_group_num + ")");
    }

    /**
     * Network callbacks post a code here instead of changing adapters or header views themselves.
     * Each case then does the view work for one finished step.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Redraws the header from the server copy, sets the tab counts, wires the chat
                // button and hides the loading view. The loading view is also hidden by
                // COMPLETE_GROUP and by request failures.
                case FILL_USERINFO:
                    fillData(fans_user);
                    // For "10005" the group comes from the local GroupDao, replacing the one
                    // getUserInfo built from the response.
                    if ("10005".equals(fans_user.user_id)) {
                        group = GroupDao.getInstance().getWaveGroup();
                    }
                    fillTitleData(fans_user);
                    // Builds a private chat keyed by the viewed user's id: group_id, group_im_id
                    // and user_id all hold that id, and chat_type is "1". It is stored in GroupDao
                    // only when no group with that id exists yet, so repeat taps reuse the stored
                    // row. Then ChatActivity opens with it.
                    ll_chat_userinfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Group group = new Group();
                            group.group_id = fans_user.user_id;
                            group.group_im_id = fans_user.user_id;
                            group.user_id = fans_user.user_id;
                            group.user_nickname = fans_user.user_nickname;
                            group.user_avatar_img = fans_user.user_avatar_img;
                            group.group_name = fans_user.user_nickname;
                            group.group_logo = fans_user.user_avatar_img;
                            group.show_msg = fans_user.user_nickname + "想和你聊聊";
                            group.chat_type = "1";
                            Group selectGroupById = GroupDao.getInstance().selectGroupById(group.group_id);
                            if (selectGroupById == null)
                                GroupDao.getInstance().addGroup(group);
                            Intent intent = new Intent(mActivity, ChatActivity.class);
                            intent.putExtra("group", group);
                            mActivity.startActivity(intent);
                        }
                    });
                    // Hides the chat entry when the viewed id equals the id of `user`. The check
                    // is skipped whenever `group` is null.
                    if (group != null) {
                        if (fans_user.user_id.equals(user.user_id)) {
                            ll_chat_userinfo.setVisibility(View.GONE);
                        }
                    }
                    rl_loading.setVisibility(View.GONE);
                    break;
                // The first group response creates the adapter, and later pages only notify it.
                // The tab click listeners are what attach it to the list.
                case COMPLETE_GROUP:
                    rl_loading.setVisibility(View.GONE);
                    if (groupAdapter == null) {
                        groupAdapter = new UserGroupAdapter(groupList);
                        if (status == VIEW_GROUP) {
                            if (groupList.size() != 0) tv_no_data.setVisibility(View.GONE);
                            lv_user.setAdapter(groupAdapter);
                        }
                    } else {
                        groupAdapter.notifyDataSetChanged();
                    }
                    break;
                // Same create-or-notify pattern as groups. The shine adapter reads the shared
                // shineList directly and needs no constructor argument.
                case COMPLETE_SHINE:
                    if (shineAdapter == null) {
                        shineAdapter = new ShineAdapter();
                        if (status == VIEW_SHINE) {
                            if (shineList.size() != 0) tv_no_data.setVisibility(View.GONE);
                            lv_user.setAdapter(shineAdapter);
                        }
                    } else {
                        shineAdapter.notifyDataSetChanged();
                    }
                    break;
                // Shows or hides the empty-state label for the goods tab. initData already created
                // goodsAdapter, so normally only the notify branch runs.
                case COMPLETE_GOODS:
                    if (goodList.size() == 0) {
                        tv_no_data.setText("还没有购买商品");
                        tv_no_data.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_data.setVisibility(View.GONE);
                    }
                    if (goodsAdapter == null) {
                        goodsAdapter = new CardAdapter(mActivity, goodList, "user");
                    } else {
                        goodsAdapter.notifyDataSetChanged();
                    }
                    break;
                case COMPLETE_ATTENTION:
                    break;
                case EDIT_USERINFO:
                    // Reacts to a saved profile edit. It copies avatar, nickname, sex and
                    // signature from the logged-in user held by WaveApplication into fans_user,
                    // then redraws only those header views. It does nothing if either user is
                    // null.
                    fansInfo = WaveApplication.getInstance().getUser_2();
                    if (fansInfo == null || fans_user == null) {
                        return;
                    }
                    fans_user.user_avatar_img = fansInfo.user_avatar_img;
                    fans_user.user_nickname = fansInfo.user_nickname;
                    fans_user.user_sex = fansInfo.user_sex;
                    fans_user.user_signature = fansInfo.user_signature;
                    civ_avatar.setImageUrl(fans_user.user_avatar_img);
                    tv_nickname.setText(fans_user.user_nickname);
                    // Sex is stored as a string code. "0" and "1" each map to a label, and any
                    // other value, including null, clears the text.
                    if ("0".equals(fans_user.user_sex)) {
                        tv_sex.setText("女");
                    } else if ("1".equals(fans_user.user_sex)) {
                        tv_sex.setText("男");
                    } else {
                        tv_sex.setText("");
                    }
                    if (!TextUtils.isEmpty(fans_user.user_signature)) {
                        tv_signature.setText(fans_user.user_signature);
                    } else {
                        tv_signature.setText("还没有个人签名!");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the user to show from the "userInfo" extra, or from "user" written by
     * onSaveInstanceState after recreation. initView dereferences fansInfo.user_id, so one of the
     * two must be present. The content view must be set before initView looks up views. initData
     * creates the lists that the listeners read when events fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fansInfo = (User) getIntent().getSerializableExtra("userInfo");
        if (fansInfo == null && savedInstanceState != null) {
            fansInfo = (User) savedInstanceState.getSerializable("user");
        }
        setContentView(R.layout.activity_user_info);
        initView();
        initData();
        initListener();
    }

    /**
     * Handles load-more for the visible tab: it advances that tab's page and requests it, passing
     * the viewed user's uniqid. For example, status VIEW_SHINE with shinePage 1 becomes a request
     * for page "2". Unknown values request nothing.
     */
    public void selectView(int status) {
        if (fans_user == null) {
            lv_user.completeRefresh();
            return;
        }
        switch (status) {
            case VIEW_BUYED:
                goodPage++;
                getBuyGoods(fans_user.uniqid, String.valueOf(goodPage));
                break;
            case VIEW_GROUP:
                groupPage++;
                getGroups(fans_user.uniqid, String.valueOf(groupPage));
                break;
            case VIEW_SHINE:
                shinePage++;
                getShineList(fans_user.uniqid, String.valueOf(shinePage));
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the chosen tab: its label and count take the accent color, the other two take the
     * grey color, and only its underline is visible. The same is applied to the list-header copy
     * (*_second) so both strips agree. Values other than the three VIEW_ codes change nothing.
     */
    private void setUserItemStatus(int status) {
        switch (status) {
            case VIEW_BUYED:
                tv_buyed_userinfo.setTextColor(Color.parseColor("#fb7222"));
                tv_buyed_userinfo_num.setTextColor(Color.parseColor("#fb7222"));
                tv_shine_userinfo.setTextColor(Color.parseColor("#666666"));
                tv_shine_userinfo_num.setTextColor(Color.parseColor("#666666"));
                tv_group_userinfo.setTextColor(Color.parseColor("#666666"));
                tv_group_userinfo_num.setTextColor(Color.parseColor("#666666"));
                line_one.setVisibility(View.VISIBLE);
                line_two.setVisibility(View.INVISIBLE);
                line_three.setVisibility(View.INVISIBLE);
                tv_buyed_userinfo_second.setTextColor(Color.parseColor("#fb7222"));
                tv_buyed_userinfo_num_second.setTextColor(Color.parseColor("#fb7222"));
                tv_shine_userinfo_second.setTextColor(Color.parseColor("#666666"));
                tv_shine_userinfo_num_second.setTextColor(Color.parseColor("#666666"));
                tv_group_userinfo_second.setTextColor(Color.parseColor("#666666"));
                tv_group_userinfo_num_second.setTextColor(Color.parseColor("#666666"));
                line_one_second.setVisibility(View.VISIBLE);
                line_two_second.setVisibility(View.INVISIBLE);
                line_three_second.setVisibility(View.INVISIBLE);
                break;
            case VIEW_SHINE:
                tv_buyed_userinfo.setTextColor(Color.parseColor("#666666"));
                tv_buyed_userinfo_num.setTextColor(Color.parseColor("#666666"));
                tv_shine_userinfo.setTextColor(Color.parseColor("#fb7222"));
                tv_shine_userinfo_num.setTextColor(Color.parseColor("#fb7222"));
                tv_group_userinfo.setTextColor(Color.parseColor("#666666"));
                tv_group_userinfo_num.setTextColor(Color.parseColor("#666666"));
                line_one.setVisibility(View.INVISIBLE);
                line_two.setVisibility(View.VISIBLE);
                line_three.setVisibility(View.INVISIBLE);
                tv_buyed_userinfo_second.setTextColor(Color.parseColor("#666666"));
                tv_buyed_userinfo_num_second.setTextColor(Color.parseColor("#666666"));
                tv_shine_userinfo_second.setTextColor(Color.parseColor("#fb7222"));
                tv_shine_userinfo_num_second.setTextColor(Color.parseColor("#fb7222"));
                tv_group_userinfo_second.setTextColor(Color.parseColor("#666666"));
                tv_group_userinfo_num_second.setTextColor(Color.parseColor("#666666"));
                line_one_second.setVisibility(View.INVISIBLE);
                line_two_second.setVisibility(View.VISIBLE);
                line_three_second.setVisibility(View.INVISIBLE);
                break;

            case VIEW_GROUP:
                tv_buyed_userinfo.setTextColor(Color.parseColor("#666666"));
                tv_buyed_userinfo_num.setTextColor(Color.parseColor("#666666"));
                tv_shine_userinfo.setTextColor(Color.parseColor("#666666"));
                tv_shine_userinfo_num.setTextColor(Color.parseColor("#666666"));
                tv_group_userinfo.setTextColor(Color.parseColor("#fb7222"));
                tv_group_userinfo_num.setTextColor(Color.parseColor("#fb7222"));
                line_one.setVisibility(View.INVISIBLE);
                line_two.setVisibility(View.INVISIBLE);
                line_three.setVisibility(View.VISIBLE);
                tv_buyed_userinfo_second.setTextColor(Color.parseColor("#666666"));
                tv_buyed_userinfo_num_second.setTextColor(Color.parseColor("#666666"));
                tv_shine_userinfo_second.setTextColor(Color.parseColor("#666666"));
                tv_shine_userinfo_num_second.setTextColor(Color.parseColor("#666666"));
                tv_group_userinfo_second.setTextColor(Color.parseColor("#fb7222"));
                tv_group_userinfo_num_second.setTextColor(Color.parseColor("#fb7222"));
                line_one_second.setVisibility(View.INVISIBLE);
                line_two_second.setVisibility(View.INVISIBLE);
                line_three_second.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initListener() {
        lv_user.setOtherOnScrollListener(new RefreshListView.OtherOnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shows the floating tab strip once the first visible list position is 2 or more,
                // and hides it otherwise, so the tabs remain on screen after the header strip
                // scrolls away.
                if (firstVisibleItem >= 2) {
                    floatView.setVisibility(View.VISIBLE);

                } else {
                    floatView.setVisibility(View.INVISIBLE);
                }
            }
        });
        lv_user.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
                // Pull-to-refresh resets paging and clears goods, orders, groups and tags, then
                // returns to the goods tab. shineList is not cleared here; getShineList clears it
                // itself when page 1 returns data.
                groupPage = 1;
                goodPage = 1;
                shinePage = 1;
                groupList.clear();
                goodList.clear();
                orderList.clear();
                tagList.clear();
                status = VIEW_BUYED;
                setUserItemStatus(status);
                lv_user.setAdapter(goodsAdapter);
                // Re-fetching the user also starts the three list requests again, at page 1 after
                // the reset above.
                getUserInfo(fansInfo);
            }

            @Override
            public void onLoadingMore() {
                // Load-more pages whichever tab `status` names, so switching tabs changes which
                // list grows.
                selectView(status);
            }
        });
        lv_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows in the group tab past the three headers (the refresh header, the
                // profile card and the tab strip), and within the list's span, open a chat. The
                // invite flag tells ChatActivity the group was opened from here.
                if (status == VIEW_GROUP && position >= 3 && position < groupList.size() + 3) {
                    Intent intent = new Intent(mActivity, ChatActivity.class);
                    intent.putExtra("is_invite", true);
                    intent.putExtra("group", groupList.get(position - 3));
                    mActivity.startActivity(intent);
                }
            }

        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a menu anchored at the bottom of the screen with share, similar-people
                // and back-to-home entries. Every entry dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                View view = View.inflate(mActivity, R.layout.dialog_edit_info, null);
                TextView tv_set0 = (TextView) view.findViewById(R.id.tv_set0);
                TextView tv_set1 = (TextView) view.findViewById(R.id.tv_set1);
                TextView tv_set2 = (TextView) view.findViewById(R.id.tv_set2);
                LinearLayout ll_set3 = (LinearLayout) view.findViewById(R.id.ll_set3);
                ll_set3.setVisibility(View.VISIBLE);
                tv_set0.setText("分享");
                tv_set1.setText("相似的人");
                tv_set2.setText("返回首页");
                TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
                // Sharing wraps fans_user as the chat extension (user msg_type 8, chat_ext_type 5)
                // and passes it as "send_chat" to AllGroupsActivity.
                tv_set0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, AllGroupsActivity.class);
                        Chat chat = new Chat();
                        fans_user.msg_type = 8;
                        chat.chat_exts = fans_user;
                        chat.chat_ext_type = 5;
                        chat.chat_content = "分享了一个用户";
                        intent.putExtra("send_chat", chat);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                // Uses type_id "8" with the viewed user's id as obj_id, the same pairing that
                // focusUser and the feedback commit send.
                tv_set1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(mActivity, SimilarActivity.class);
                        intent.putExtra("type_id", "8");
                        intent.putExtra("obj_id", fans_user.user_id);
                        startActivity(intent);
                    }
                });
                tv_set2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        startActivity(new Intent(mActivity, HomeActivity.class));
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
                builder.setView(view);
                dialog = builder.create();
                // The width is set to the display width after show(), once the dialog's window
                // exists with its default attributes.
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.show();
                WindowManager wManager = mActivity.getWindowManager();
                Display display = wManager.getDefaultDisplay();
                WindowManager.LayoutParams attributes = dialog.getWindow()
                        .getAttributes();
                attributes.width = display.getWidth();
                dialog.getWindow().setAttributes(attributes);
            }
        });
        // The follow, setting, fans and focus views are only looked up in initView's non-"10005"
        // branch, so their listeners are attached only under the same condition.
        if (!"10005".equals(fansInfo.user_id)) {
            tv_btn_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The tag feedback dialog opens only when the click is a follow (is_focus 1)
                    // and the userinfo response gave at least one tag. The follow request below is
                    // sent either way.
                    if (is_focus == 1) {
                        if (tagList.size() != 0) {
                            tagTempList = new ArrayList<String>();
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            final View view = View.inflate(mActivity, R.layout.feedback_pop_window2, null);
                            TextView tv_commit = (TextView) view.findViewById(R.id.tv_commit);
                            TagListView tlv_tag = (TagListView) view.findViewById(R.id.tlv_tag);
                            // One checkbox per tag. Checking adds the trimmed label to tagTempList
                            // and unchecking removes it, so the list always matches what is
                            // ticked.
                            for (int i = 0; i < tagList.size(); i++) {
                                CheckBox cb = (CheckBox) View.inflate(mActivity, R.layout.view_checkbox, null);
                                cb.setText(tagList.get(i));
                                tlv_tag.addView(cb);
                                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (isChecked) {
                                            tagTempList.add(buttonView.getText()
                                                    .toString().trim());
                                        } else {
                                            tagTempList.remove(buttonView.getText().toString().trim());
                                        }
                                    }

                                });
                            }
                            tv_commit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Joins the checked tags with a trailing space after each. For
                                    // example, "a" and "b" give "a b ". With nothing checked, an
                                    // empty string is committed.
                                    StringBuffer fb_tag_str = new StringBuffer();
                                    for (String str : tagTempList) {
                                        fb_tag_str.append(str + " ");
                                    }
                                    JsonUtils.commitFeedback(1, fb_tag_str.toString(), 8, fans_user.user_id);
                                    feedback_dialog.dismiss();
                                }
                            });
                            builder.setView(view);
                            feedback_dialog = builder.create();
                            feedback_dialog.show();
                        }
                    }
                    // focusUser reads is_focus when the request is built, so it must run before
                    // the flip below. The button text and fans count change at once; a failed
                    // request only shows a toast.
                    focusUser();
                    // Flips the state: from 1 to following (fans +1, is_focus 0), or from 0 to not
                    // following (fans -1, is_focus 1). With 10 fans, following shows 11 and
                    // unfollowing again shows 10.
                    if (is_focus == 1) {
                        tv_btn_follow.setText(" 已关注");
                        fans_user.user_fans_num++;
                        is_focus = 0;

                    } else {
                        fans_user.user_fans_num--;
                        tv_btn_follow.setText("加关注");
                        is_focus = 1;
                    }
                    tv_fans_num.setText(String.valueOf(fans_user.user_fans_num));
                }
            });

            iv_setting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the editor with request code EDIT_USERINFO. onActivityResult redraws
                    // the header only when the result code is EDIT_USERINFO_RESULT.
                    startActivityForResult(new Intent(mActivity, EditUserInfoActivity.class), EDIT_USERINFO);

                }
            });

            // Both count areas pass the server copy of the user to the list screen they open.
            ll_fans.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, FansListActivity.class);
                    intent.putExtra("user", fans_user);
                    startActivity(intent);
                }

            });
            ll_focus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, MyAttentionUserActivity.class);
                    intent.putExtra("user", fans_user);
                    startActivity(intent);
                }

            });
        }
        // Each tab click sets the empty-state label for its list, records the tab in `status`,
        // recolors both strips and swaps the list adapter. The three *_second listeners below
        // repeat this for the header copy of the strip.
        ll_buyed_userinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (goodList.size() == 0) {
                    tv_no_data.setText("还没有购买商品");
                    tv_no_data.setVisibility(View.VISIBLE);
                } else {
                    tv_no_data.setVisibility(View.GONE);
                }
                status = VIEW_BUYED;
                setUserItemStatus(status);
                lv_user.setAdapter(goodsAdapter);
            }
        });
        // groupAdapter stays null until the first successful group response, so this tab can
        // attach a null adapter before then.
        ll_group_userinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (groupList.size() == 0) {
                    tv_no_data.setText("还没有聊过");
                    tv_no_data.setVisibility(View.VISIBLE);
                } else {
                    tv_no_data.setVisibility(View.GONE);
                }
                status = VIEW_GROUP;
                setUserItemStatus(status);
                lv_user.setAdapter(groupAdapter);
            }
        });
        ll_shine_userinfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (shineList.size() == 0) {
                    tv_no_data.setText("还没有晒单");
                    tv_no_data.setVisibility(View.VISIBLE);
                } else {
                    tv_no_data.setVisibility(View.GONE);
                }
                status = VIEW_SHINE;
                setUserItemStatus(status);
                lv_user.setAdapter(shineAdapter);
            }

        });

        // Mirrors the floating strip's goods tab for the copy inside the list header.
        ll_buyed_userinfo_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (goodList.size() == 0) {
                    tv_no_data.setText("还没有购买商品");
                    tv_no_data.setVisibility(View.VISIBLE);
                } else {
                    tv_no_data.setVisibility(View.GONE);
                }
                status = VIEW_BUYED;
                setUserItemStatus(status);
                lv_user.setAdapter(goodsAdapter);
            }
        });
        ll_group_userinfo_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (groupList.size() == 0) {
                    tv_no_data.setText("还没有聊过");
                    tv_no_data.setVisibility(View.VISIBLE);
                } else {
                    tv_no_data.setVisibility(View.GONE);
                }
                status = VIEW_GROUP;
                setUserItemStatus(status);
                lv_user.setAdapter(groupAdapter);
            }
        });
        ll_shine_userinfo_second.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (shineList.size() == 0) {
                    tv_no_data.setText("还没有晒单");
                    tv_no_data.setVisibility(View.VISIBLE);
                } else {
                    tv_no_data.setVisibility(View.GONE);
                }
                status = VIEW_SHINE;
                setUserItemStatus(status);
                lv_user.setAdapter(shineAdapter);
            }
        });
    }

    /**
     * Runs twice: first with the intent's user in initData, then with the server copy from the
     * handler. Null or empty avatar, nickname and location are skipped, so values from the first
     * pass remain. The VIP badge is only ever switched on. The follow state maps user_is_follow 0
     * to is_focus 1 and 1 to 0; other values leave it unchanged.
     */
    private void fillData(User fans_user) {
        if (!"10005".equals(fans_user.user_id)) {
            if (fans_user.user_avatar_img != null) {
                civ_avatar.setImageUrl(fans_user.user_avatar_img);
            }
            if (fans_user.user_nickname != null)
                tv_nickname.setText(fans_user.user_nickname);
            if (!TextUtils.isEmpty(fans_user.user_gps_address))
                tv_position.setText(fans_user.user_gps_address);
            if (!TextUtils.isEmpty(fans_user.user_signature))
                tv_signature.setText(fans_user.user_signature);
            else
                tv_signature.setText("还没有个人签名!");
            if ("0".equals(fans_user.user_sex)) {
                tv_sex.setText("女");
            } else if ("1".equals(fans_user.user_sex)) {
                tv_sex.setText("男");
            } else {
                tv_sex.setText("");
            }
            if ("1".equals(fans_user.user_star_status)) {
                iv_gone.setVisibility(View.INVISIBLE);
                iv_wave_vip.setVisibility(View.VISIBLE);
            }
            // Shows the tag row only when the first tag is non-empty. The second tag view is
            // hidden when only one tag exists.
            if (fans_user.user_geek_tag != null && fans_user.user_geek_tag.size() > 0 && !TextUtils.isEmpty(fans_user.user_geek_tag.get(0))) {
                ll_geek_tag.setVisibility(View.VISIBLE);
                tv_tag1.setText(fans_user.user_geek_tag.get(0));
                if (fans_user.user_geek_tag.size() > 1) {
                    tv_tag2.setText(fans_user.user_geek_tag.get(1));
                } else {
                    tv_tag2.setVisibility(View.GONE);
                }
            }
            tv_attention_num.setText(String.valueOf(fans_user.user_follow_num));
            tv_fans_num.setText(String.valueOf(fans_user.user_fans_num));
            if (fans_user.user_is_follow == 0) {
                is_focus = 1;
                tv_btn_follow.setText("加关注");
            } else if (fans_user.user_is_follow == 1) {
                is_focus = 0;
                tv_btn_follow.setText("已关注");
            }
        }
    }

    /**
     * Binds two copies of the tab strip by the same ids: findViewById resolves the floating copy
     * in the activity layout, and secondView.findViewById resolves the list-header copy. The
     * header branch depends on the viewed id. For your own profile the setting icon shows and the
     * follow buttons hide; for others it is the reverse.
     */
    private void initView() {
        lv_user = (RefreshListView) findViewById(R.id.rlv_userinfo);
        floatView = findViewById(R.id.layout_float);
        secondView = View.inflate(this, R.layout.item_float_userinfo, null);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_setting = (ImageView) findViewById(R.id.iv_set);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        tv_title_user_name = (TextView) findViewById(R.id.tv_title_user_name);
        ll_buyed_userinfo = (LinearLayout) findViewById(R.id.ll_buyed_userinfo);
        ll_shine_userinfo = (LinearLayout) findViewById(R.id.ll_shine_userinfo);
        ll_group_userinfo = (LinearLayout) findViewById(R.id.ll_group_userinfo);
        ll_buyed_userinfo_second = (LinearLayout) secondView.findViewById(R.id.ll_buyed_userinfo);
        ll_shine_userinfo_second = (LinearLayout) secondView.findViewById(R.id.ll_shine_userinfo);
        ll_group_userinfo_second = (LinearLayout) secondView.findViewById(R.id.ll_group_userinfo);
        tv_buyed_userinfo = (TextView) findViewById(R.id.tv_buyed_userinfo);
        tv_buyed_userinfo_num = (TextView) findViewById(R.id.tv_buyed_userinfo_num);
        tv_buyed_userinfo_second = (TextView) secondView.findViewById(R.id.tv_buyed_userinfo);
        tv_buyed_userinfo_num_second = (TextView) secondView.findViewById(R.id.tv_buyed_userinfo_num);
        tv_shine_userinfo = (TextView) findViewById(R.id.tv_shine_userinfo);
        tv_shine_userinfo_num = (TextView) findViewById(R.id.tv_shine_userinfo_num);
        tv_shine_userinfo_second = (TextView) secondView.findViewById(R.id.tv_shine_userinfo);
        tv_shine_userinfo_num_second = (TextView) secondView.findViewById(R.id.tv_shine_userinfo_num);
        tv_group_userinfo = (TextView) findViewById(R.id.tv_group_userinfo);
        tv_group_userinfo_num = (TextView) findViewById(R.id.tv_group_userinfo_num);
        tv_group_userinfo_second = (TextView) secondView.findViewById(R.id.tv_group_userinfo);
        tv_group_userinfo_num_second = (TextView) secondView.findViewById(R.id.tv_group_userinfo_num);
        line_one = findViewById(R.id.line_one);
        line_one_second = secondView.findViewById(R.id.line_one);
        line_two = findViewById(R.id.line_two);
        line_two_second = secondView.findViewById(R.id.line_two);
        line_three = findViewById(R.id.line_three);
        line_three_second = secondView.findViewById(R.id.line_three);
        line_one_second = secondView.findViewById(R.id.line_one);
        line_two_second = secondView.findViewById(R.id.line_two);
        line_three_second = secondView.findViewById(R.id.line_three);
        tv_chat_userinfo = (TextView) findViewById(R.id.tv_chat_userinfo);
        v_top = (TextView) findViewById(R.id.v_top);
        rl_loading = (LoadingView) findViewById(R.id.rl_loading);
        ll_chat_userinfo = (LinearLayout) findViewById(R.id.ll_chat_userinfo);
        // For "10005" the alternate header is inflated and no profile fields are bound, so they
        // stay null.
        if ("10005".equals(fansInfo.user_id)) {
            headerView = View.inflate(mActivity, R.layout.waveinfo_header, null);
            iv_setting.setVisibility(View.GONE);
        } else {
            headerView = View.inflate(this, R.layout.item_header_userinfo, null);
            civ_avatar = (CircleImageView) headerView.findViewById(R.id.civ_avatar);
            tv_nickname = (TextView) headerView.findViewById(R.id.tv_nickname);
            iv_gone = (ImageView) headerView.findViewById(R.id.iv_gone);
            iv_wave_vip = (ImageView) headerView.findViewById(R.id.iv_wave_vip);
            ll_geek_tag = (LinearLayout) headerView.findViewById(R.id.ll_geek_tag);
            tv_tag1 = (TextView) headerView.findViewById(R.id.tv_tag1);
            tv_tag2 = (TextView) headerView.findViewById(R.id.tv_tag2);
            tv_sex = (TextView) headerView.findViewById(R.id.tv_sex);
            tv_position = (TextView) headerView.findViewById(R.id.tv_position);
            tv_signature = (TextView) headerView.findViewById(R.id.tv_signature);
            ll_fans = (LinearLayout) headerView.findViewById(R.id.ll_fans);
            ll_focus = (LinearLayout) headerView.findViewById(R.id.ll_focus);
            tv_fans_num = (TextView) headerView.findViewById(R.id.tv_fans_num);
            tv_attention_num = (TextView) headerView.findViewById(R.id.tv_attention_num);
            ll_btn = (LinearLayout) headerView.findViewById(R.id.ll_btn);
            tv_btn_follow = (TextView) headerView.findViewById(R.id.tv_btn_follow);
            tv_return = (TextView) headerView.findViewById(R.id.tv_return);
            if (WaveApplication.getInstance().getUser_2().user_id.equals(fansInfo.user_id)) {
                ll_btn.setVisibility(View.GONE);
                iv_setting.setVisibility(View.VISIBLE);
            } else {
                ll_btn.setVisibility(View.VISIBLE);
                iv_setting.setVisibility(View.GONE);
            }
        }
        tv_no_data = (TextView) secondView.findViewById(R.id.tv_no_data);
        // Header order matters: the profile card comes first and the tab strip second. The scroll
        // and item-click position checks assume this order.
        lv_user.addHeaderView(headerView);
        lv_user.addHeaderView(secondView);

    }

    /**
     * Draws the intent's user at once, before the network reply. The goods adapter is attached
     * now, so goods is the default tab, and getUserInfo then loads everything else.
     */
    private void initData() {
        bitmapUtils = WaveApplication.getBitmapUtils();
        fillData(fansInfo);
        groupList = new ArrayList<Group>();
        goodList = new ArrayList<Card>();
        shineList = new ArrayList<Shine>();
        orderList = new ArrayList<Card>();
        tagList = new ArrayList<String>();
        goodsAdapter = new CardAdapter(mActivity, goodList, "user");
        lv_user.setAdapter(goodsAdapter);
        getUserInfo(fansInfo);
    }

    /**
     * Posts the follow change as the logged-in user, identified by the uniqid header. is_follow
     * carries the pre-flip is_focus, type_id is "8" and obj_id is the viewed user. A successful
     * reply is ignored; only failure gives feedback.
     */
    protected void focusUser() {
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "follow", new WaveHttpUtils.NetWorkCallBack() {
            @Override
            public void setRequestParams(RequestParams mParams) {
                mParams.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                mParams.addBodyParameter("is_follow", String.valueOf(is_focus));
                mParams.addBodyParameter("type_id", "8");
                mParams.addBodyParameter("obj_id", fans_user.user_id);
            }

            @Override
            public void onSuccess(String res) {

            }

            @Override
            public void onFailure(HttpException exc, String str) {
                UIUtils.showToastSafe("网络异常");
            }

        });
    }

    /**
     * Loads the viewed user by id, authenticated as the logged-in user. On success it stores
     * fans_user and rebuilds the chat group, then posts FILL_USERINFO. After that it collects
     * feedback tags and starts the shine, goods and group requests.
     */
    private void getUserInfo(final User fansInfo) {
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userinfo", new WaveHttpUtils.NetWorkCallBack() {
            @Override
            public void setRequestParams(RequestParams params) {
                // 头数据用户ID
                params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                // 参数要查询的用户ID
                params.addQueryStringParameter("user_id", fansInfo.user_id);
            }

            @Override
            public void onSuccess(String decode) {
                // Parsed twice: once as a typed User and once as a raw JSONObject, because
                // feedback_tag is read separately into tagList.
                fans_user = JSON.parseObject(decode, User.class);
                JSONObject parseObject = JSON.parseObject(decode);
                group = new Group();
                group.group_id = fans_user.user_id;
                group.group_im_id = fans_user.user_id;
                group.user_id = fans_user.user_id;
                group.user_nickname = fans_user.user_nickname;
                group.user_avatar_img = fans_user.user_avatar_img;
                group.group_name = fans_user.user_nickname;
                group.group_logo = fans_user.user_avatar_img;
                group.show_msg = fans_user.user_nickname + "想和你聊聊";
                group.chat_type = "1";
                handler.sendEmptyMessage(FILL_USERINFO);
                // If "feedback_tag" is missing, the array is null and iterating it throws; the
                // empty catch swallows this, so tagList stays empty and the feedback dialog is
                // never offered.
                try {
                    JSONArray tagJsonArray = parseObject.getJSONArray("feedback_tag");
                    for (Object tagObj : tagJsonArray) {
                        tagList.add(tagObj.toString());
                    }
                } catch (Exception e) {

                }
                // The list requests are sent with the viewed user's uniqid as the header and use
                // the current page counters, which are 1 after create or refresh.
                getShineList(fans_user.uniqid, String.valueOf(shinePage));
                getBuyGoods(fans_user.uniqid, String.valueOf(goodPage));
                getGroups(fans_user.uniqid, String.valueOf(groupPage));
            }

            @Override
            public void onFailure(HttpException exc, String str) {
                UIUtils.showToastSafe("网络异常");
                // On failure the loading view is hidden and fans_user stays null, so the header
                // keeps showing the intent's data.
                rl_loading.setVisibility(View.GONE);
                lv_user.completeRefresh();
            }

        });
    }

    /**
     * Requests one page of the viewed user's shine posts. A non-empty page 1 clears shineList
     * before adding, so a refresh replaces the list while later pages append. COMPLETE_SHINE is
     * posted even when errorno is non-zero.
     */
    protected void getShineList(final String uniqid, final String page) {/* 得到晒单 */
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "usershinelist",
                new WaveHttpUtils.NetWorkCallBack() {
                    @Override
                    public void setRequestParams(RequestParams params) {
                        // 头数据用户ID
                        params.setHeader("uniqid", uniqid);
                        // 页码和要查询晒单的用户ID
                        params.addQueryStringParameter("page", page);
                        params.addQueryStringParameter("user_id", fans_user.user_id);
                    }

                    @Override
                    public void onSuccess(String res) {
                        // An errorno of 0 is the only case that parses the body. Any other value
                        // leaves the list unchanged but still ends the refresh.
                        int errorno = JsonUtils.getErrorno(res);
                        if (errorno == 0) {
                            JSONObject obj = JSON.parseObject(res);
                            JSONArray shine_arr = obj.getJSONArray("shine_list");
                            if (shine_arr != null && shine_arr.size() > 0) {
                                if (shinePage == 1) {
                                    shineList.clear();
                                }
                                for (int i = 0; i < shine_arr.size(); i++) {
                                    shineList.add(JSON.parseObject(shine_arr.getString(i), Shine.class));
                                }
                            }
                        }
                        handler.sendEmptyMessage(COMPLETE_SHINE);
                        lv_user.completeRefresh();
                    }

                    @Override
                    public void onFailure(HttpException exc, String str) {
                        UIUtils.showToastSafe("网络异常");
                        if (shinePage > 1) {
                            shinePage--;
                        }
                        lv_user.completeRefresh();
                    }
                });
    }

    /**
     * Requests one page of goods with is_secret "0", identified only by the uniqid header; no
     * user_id parameter is sent. Results are appended, never cleared here, so pull-to-refresh must
     * clear goodList first.
     */
    protected void getBuyGoods(final String uniqid, final String page) {// 获取用户买到的商品
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userbuy", new WaveHttpUtils.NetWorkCallBack() {
            @Override
            public void setRequestParams(RequestParams params) {
                params.setHeader("uniqid", uniqid);
                params.addQueryStringParameter("is_secret", "0");
                params.addQueryStringParameter("page", page);
            }

            @Override
            public void onSuccess(String res) {
                int errorno = JsonUtils.getErrorno(res);
                if (errorno == 0) {
                    JSONObject json = JSON.parseObject(res);
                    JSONArray jsonArray = json.getJSONArray("goods_list");
                    for (Object object : jsonArray) {
                        String group_json = object.toString();
                        Goods good = JSON.parseObject(group_json, Goods.class);
                        // Every bought item is tagged with type and msg_type 3, with its goods_id
                        // as obj_id, and is marked is_my. The "menu_buygoods" location is set only
                        // when the viewed user is the logged-in user.
                        good.type_id = 3;
                        good.msg_type = 3;
                        good.obj_id = good.goods_id;
                        if (fans_user.user_id.equals(WaveApplication.getInstance().getUser_2().user_id)) {
                            good.location = "menu_buygoods";
                        }
                        good.is_my = "true";
                        good.sub_type_id = "";
                        goodList.add(good);
                    }
                    // COMPLETE_GOODS is posted only on errorno 0, so a failed page leaves the
                    // empty-state label unchanged.
                    handler.sendEmptyMessage(COMPLETE_GOODS);
                }
                lv_user.completeRefresh();
            }

            @Override
            public void onFailure(HttpException exc, String str) {
                UIUtils.showToastSafe("网络异常");
                if (goodPage > 1) {
                    goodPage--;
                }
                lv_user.completeRefresh();
            }
        });
    }

    /**
     * Requests one page of the viewed user's group chats (type_id "1", is_active "0") and appends
     * a Group built field by field from each entry. A next_page of 0 ends the refresh early,
     * before the groups are parsed.
     */
    protected void getGroups(final String uniqid, final String page) {// 得到对话
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "usergroup", new WaveHttpUtils.NetWorkCallBack() {
            @Override
            public void setRequestParams(RequestParams params) {
                params.setHeader("uniqid", uniqid);
                params.addQueryStringParameter("type_id", "1");
                params.addQueryStringParameter("is_active", "0");
                params.addQueryStringParameter("page", page);
            }

            @Override
            public void onSuccess(String res) {
                int errorno = JsonUtils.getErrorno(res);
                if (errorno == 0) {
                    // 得到多次对话的json全部数据
                    JSONObject json = JSON.parseObject(res);
                    int next_page = json.getInteger("next_page");
                    if (next_page == 0) {
                        lv_user.completeRefresh();
                    }
                    JSONArray jsonArray = json.getJSONArray("group_list");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        Group group = new Group();
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        JSONArray group_chats_json = jsonObj.getJSONArray("group_chats");
                        if (group_chats_json != null && group_chats_json.size() > 0) {
                            group.group_chats = new ArrayList<Chat>();

                            // Only the first entry of group_chats is kept. If it is not an object,
                            // an empty placeholder chat is stored instead, so group_chats is never
                            // an empty list when the array had entries.
                            if (group_chats_json.get(0) instanceof JSONObject) {
                                JSONObject chats_obj = group_chats_json.getJSONObject(0);
                                Chat chat = new Chat();
                                chat.chat_content = chats_obj.getString("chat_content");
                                chat.chat_send_time = chats_obj
                                        .getString("chat_send_time");
                                group.group_chats.add(chat);
                            } else {
                                Chat chat = new Chat();
                                chat.chat_content = "";
                                chat.chat_send_time = "";
                                group.group_chats.add(chat);
                            }
                        }
                        group.group_user_num = jsonObj.getInteger("group_user_num");
                        group.group_id = jsonObj.getString("group_id");
                        group.group_name = jsonObj.getString("group_name");
                        group.group_im_id = jsonObj.getString("group_im_id");
                        group.group_type_id = jsonObj.getString("group_type_id");
                        group.group_logo = jsonObj.getString("group_logo");
                        JSONArray group_logos = jsonObj.getJSONArray("group_logos");
                        if (group_logos != null && group_logos.size() > 0) {
                            ArrayList<String> logos_lists = new ArrayList<String>();
                            for (int j = 0; j < group_logos.size(); j++) {
                                logos_lists.add(group_logos.getString(j));
                            }
                            group.group_logos = logos_lists;
                        }
                        group.group_object_id = jsonObj.getString("group_object_id");
                        group.user_id = jsonObj.getString("user_id");
                        group.group_status = jsonObj.getString("group_status");
                        group.group_create_time = jsonObj.getString("group_create_time");
                        group.group_chat_num = jsonObj.getString("group_chat_num");
                        // Groups from this list get chat_type "0", which sets them apart from the
                        // "1" private chat built from the profile.
                        group.chat_type = "0";
                        groupList.add(group);
                    }
                    handler.sendEmptyMessage(COMPLETE_GROUP);
                }
                lv_user.completeRefresh();
            }

            @Override
            public void onFailure(HttpException exc, String str) {
                UIUtils.showToastSafe("网络异常");
                // Failure hides the loading view as well, because a successful COMPLETE_GROUP is
                // the other path that hides it.
                rl_loading.setVisibility(View.GONE);
                if (groupPage > 1) {
                    groupPage--;
                }
                lv_user.completeRefresh();
            }
        });
    }

    /**
     * Returns true for the base activity's hook.
     */
    @Override
    protected boolean Condition() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Hides v_top every time the activity resumes, before the base class runs its own resume.
        v_top.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Only the profile editor's request code is handled. A result code of EDIT_USERINFO_RESULT
     * makes the handler copy the edited fields into the header.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case EDIT_USERINFO:
                if (resultCode == EDIT_USERINFO_RESULT) {
                    handler.sendEmptyMessage(EDIT_USERINFO);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves fansInfo under "user", the key onCreate falls back to when the intent has no
        // "userInfo" extra.
        outState.putSerializable("user", fansInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adapter for the group tab. The base class holds the shared groupList, and each row is drawn
     * by a UserGroupListHolder.
     */
    class UserGroupAdapter extends BaseListViewAdapter<Group> {

        public UserGroupAdapter(List<Group> list) {
            super(list);
        }

        @Override
        public BaseHolder getHolder() {
            return new UserGroupListHolder(mActivity);
        }
    }

    /*
     * 晒单，每行两项
     */
    private class ShineAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Two shine posts per row, so the count rounds up. For example, 4 posts give 2 rows
            // and 5 posts give 3.
            return shineList.size() % 2 == 0 ? shineList.size() / 2 : shineList.size() / 2 + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShineViewHolder shineViewHolder;
            // A recycled row reuses the holder stored in its tag, so findViewById runs only once
            // per inflated row.
            if (convertView == null) {
                convertView = View.inflate(UserInfoActivity.this, R.layout.item_doubleshine_userinfo, null);
                shineViewHolder = new ShineViewHolder(convertView);
                convertView.setTag(shineViewHolder);
            } else {
                shineViewHolder = (ShineViewHolder) convertView.getTag();
            }
            int shineDataPosi = position * 2;
            Shine shineData = shineList.get(shineDataPosi);
            fillViewUseShine(shineData, shineViewHolder, 0);

            shineDataPosi = shineDataPosi + 1;
            if (shineDataPosi < shineList.size()) {
                // The right cell is made visible only when a second post exists for this row.
                shineViewHolder.ll_rootview_second.setVisibility(View.VISIBLE);
                fillViewUseShine(shineList.get(shineDataPosi), shineViewHolder, 1);
            } else {
                shineViewHolder.ll_rootview_second.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Fills the left cell when i is 0 and the right cell when i is 1, using the matching set
         * of views in the holder. Any other value changes nothing.
         */
        private void fillViewUseShine(Shine shine, ShineViewHolder shineViewHolder, int i) {
            if (i == 0) {
                // The tag icon follows shine_goods_is_buy: it is shown only for "1".
                if ("1".equals(shine.shine_goods_is_buy)) {
                    shineViewHolder.iv_video_tag.setVisibility(View.VISIBLE);
                } else
                    shineViewHolder.iv_video_tag.setVisibility(View.GONE);
                shineViewHolder.tv_play_count.setText(shine.shine_view_num);
                if (!TextUtils.isEmpty(shine.shine_activity_title)) {
                    shineViewHolder.tv_theme_des.setVisibility(View.VISIBLE);
                    shineViewHolder.tv_theme_des.setText(shine.shine_activity_title);
                } else {
                    shineViewHolder.tv_theme_des.setVisibility(View.GONE);
                }
                // Resets the cover to the placeholder before the optional load, so a recycled cell
                // never keeps the previous post's image when this post has no URL.
                shineViewHolder.iv_video_cover.setImageResource(R.drawable.bg_1);
                if (!TextUtils.isEmpty(shine.shine_image_url)) {
                    bitmapUtils.display(shineViewHolder.iv_video_cover, shine.shine_image_url);
                }

                // The avatar gets the same reset and is then loaded at 80dp in each dimension when
                // a URL exists.
                shineViewHolder.riv_icon.setImageResource(R.drawable.wave_buddy_icon);
                if (!TextUtils.isEmpty(shine.user_avatar_img)) {
                    shineViewHolder.riv_icon.setImageUrl(shine.user_avatar_img, UIUtils.dip2px(80), UIUtils.dip2px(80));
                }
                if (!TextUtils.isEmpty(shine.user_nickname)) {
                    shineViewHolder.tv_user_name.setText(shine.user_nickname);
                } else {
                    shineViewHolder.tv_user_name.setText("");
                }
                shineViewHolder.tv_shine_des.setText(shine.shine_description);
                // The post is stored on the root view, so the listener reads the post that is
                // bound at click time, even after the row has been recycled.
                shineViewHolder.ll_rootview.setTag(shine);
                shineViewHolder.ll_rootview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Shine shine = (Shine) v.getTag();
                        // Posts with an activity title only show a toast. Other posts open the
                        // video detail screen, but only when they have a shine_id.
                        if (!TextUtils.isEmpty(shine.shine_activity_title)) {
                            UIUtils.showOnceToast("进晒单活动页面");
                        } else {
                            if (shine != null && !TextUtils.isEmpty(shine.shine_id)) {
                                startActivity(new Intent(mActivity, ShineVideoInfoActivity.class).putExtra("shine", shine));
                            }
                        }
                    }
                });
            } else if (i == 1) {
                // Same filling as the left cell, applied to the *_second views.
                if ("1".equals(shine.shine_goods_is_buy)) {
                    shineViewHolder.iv_video_tag_second.setVisibility(View.VISIBLE);
                } else
                    shineViewHolder.iv_video_tag_second.setVisibility(View.GONE);
                shineViewHolder.tv_play_count_second.setText(shine.shine_view_num);
                if (!TextUtils.isEmpty(shine.shine_activity_title)) {
                    shineViewHolder.tv_theme_des_second.setVisibility(View.VISIBLE);
                    shineViewHolder.tv_theme_des_second.setText(shine.shine_activity_title);
                } else {
                    shineViewHolder.tv_theme_des_second.setVisibility(View.GONE);
                }
                shineViewHolder.iv_video_cover_second.setImageResource(R.drawable.bg_1);
                if (!TextUtils.isEmpty(shine.shine_image_url)) {
                    bitmapUtils.display(shineViewHolder.iv_video_cover_second, shine.shine_image_url);
                }

                shineViewHolder.riv_icon_second.setImageResource(R.drawable.wave_buddy_icon);
                if (!TextUtils.isEmpty(shine.user_avatar_img)) {
                    shineViewHolder.riv_icon_second.setImageUrl(shine.user_avatar_img, UIUtils.dip2px(80), UIUtils.dip2px(80));
                }
                if (!TextUtils.isEmpty(shine.user_nickname)) {
                    shineViewHolder.tv_user_name_second.setText(shine.user_nickname);
                } else {
                    shineViewHolder.tv_user_name_second.setText("");
                }
                shineViewHolder.tv_shine_des_second.setText(shine.shine_description);
                // The right cell carries its own post in its tag, separate from the left cell's.
                shineViewHolder.ll_rootview_second.setTag(shine);
                shineViewHolder.ll_rootview_second.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Shine shine = (Shine) v.getTag();
                        if (!TextUtils.isEmpty(shine.shine_activity_title)) {
                            UIUtils.showOnceToast("进晒单活动页面");
                        } else {
                            if (shine != null && !TextUtils.isEmpty(shine.shine_id)) {
                                startActivity(new Intent(mActivity, ShineVideoInfoActivity.class).putExtra("shine", shine));
                            }
                        }
                    }
                });
            }
        }

        /**
         * Caches the views of both cells in a two-post row. The *_second fields belong to the
         * right cell.
         */
        private class ShineViewHolder {
            TextView tv_shine_des;
            TextView tv_play_count;
            TextView tv_user_name;
            TextView tv_theme_des;
            RelativeLayout rl_relative;
            LinearLayout ll_rootview;
            ImageView iv_video_cover;
            ImageView iv_video_tag;
            CircleImageView riv_icon;
            TextView tv_shine_des_second;
            TextView tv_play_count_second;
            TextView tv_user_name_second;
            TextView tv_theme_des_second;
            RelativeLayout rl_relative_second;
            LinearLayout ll_rootview_second;
            ImageView iv_video_cover_second;
            ImageView iv_video_tag_second;
            CircleImageView riv_icon_second;

            /**
             * Looks up every view of both cells once, when the row is inflated.
             */
            public ShineViewHolder(View view) {
                super();
                tv_shine_des = (TextView) view.findViewById(R.id.tv_shine_des);
                tv_play_count = (TextView) view.findViewById(R.id.tv_play_count);
                tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
                tv_theme_des = (TextView) view.findViewById(R.id.tv_theme_des);
                rl_relative = (RelativeLayout) view.findViewById(R.id.rl_relative);
                ll_rootview = (LinearLayout) view.findViewById(R.id.ll_rootview);
                iv_video_cover = (ImageView) view.findViewById(R.id.iv_video_cover);
                iv_video_tag = (ImageView) view.findViewById(R.id.iv_video_tag);
                riv_icon = (CircleImageView) view.findViewById(R.id.riv_icon);
                tv_shine_des_second = (TextView) view.findViewById(R.id.tv_shine_des_second);
                tv_play_count_second = (TextView) view.findViewById(R.id.tv_play_count_second);
                tv_user_name_second = (TextView) view.findViewById(R.id.tv_user_name_second);
                tv_theme_des_second = (TextView) view.findViewById(R.id.tv_theme_des_second);
                rl_relative_second = (RelativeLayout) view.findViewById(R.id.rl_relative_second);
                ll_rootview_second = (LinearLayout) view.findViewById(R.id.ll_rootview_second);
                iv_video_cover_second = (ImageView) view.findViewById(R.id.iv_video_cover_second);
                iv_video_tag_second = (ImageView) view.findViewById(R.id.iv_video_tag_second);
                riv_icon_second = (CircleImageView) view.findViewById(R.id.riv_icon_second);
            }

        }
    }

}
