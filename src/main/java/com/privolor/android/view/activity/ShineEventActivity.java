/*
 * Shows a two-column grid of shine cards loaded page by page from one of two endpoints, picked by
 * the "lastPageName" extra. A missing extra or "shine_fragment" requests "shineactivitylist" with
 * the event id, "my_shine" requests "usershinelist" with the passed user_id, and any other value
 * sends no request. Both callbacks parse the reply into shineList, the list ShineAdapter reads,
 * and then post UPDATA_SUCCESS to the handler. The handler redraws the grid, ends the refresh and
 * load-more indicators and hides the loading view. The page field is shared: refresh sets it to 1,
 * load-more raises it, and a failed request lowers it again.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.TitleView;
import com.privolor.android.model.view.recyclerview.XRecyclerView;

import java.util.ArrayList;

public class ShineEventActivity extends BaseActivity {
    private TitleView titleView;
    private XRecyclerView rv_recyc;

    private String event_id;
    private String title_name;
    private ArrayList<Shine> shineList;

    private BitmapUtils bitmapUtils;

    /**
     * Current page sent as the "page" query parameter; the value 1 also decides that a non-empty
     * reply replaces the list instead of appending to it.
     */
    private int page = 1;
    /**
     * Compared with 1080 and 1600 in onBindViewHolder to pick the card height.
     */
    private int screenWidth;//屏幕的宽度，单位为px(像素)
    private LoadingView mLoadingView;
    private TextView emptyView;

    private ShineAdapter mAdapter;
    /**
     * what value of the only message the handler acts on; every success and failure reply posts
     * it, so the indicators always stop.
     */
    private final int UPDATA_SUCCESS = 1;
    private LinearLayout ll_has_comment;
    private TextView tv_unread_comment;
    /**
     * Default endpoint choice, overwritten in initData from the intent extra.
     */
    private String lastPageName = "shine_fragment";
    private String user_id;//我的晒单列表,传过来的user_id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shine_event);
        // initView must run first, because initData uses titleView and rv_recyc and addListener
        // attaches listeners to the views found there.
        initView();
        initData();
        addListener();
    }

    private void initView() {
        rv_recyc = (XRecyclerView) findViewById(R.id.xrc_event_shine);
        rv_recyc.setRefreshProgressStyle(-1);
        rv_recyc.setLoadingMoreProgressStyle(-1);
        rv_recyc.setLoadingMoreEnabled(true);

        ll_has_comment = (LinearLayout) findViewById(R.id.ll_has_comment);
        rv_recyc.setEmptyView(emptyView);
        screenWidth = WaveApplication.device_width;
        titleView = (TitleView) findViewById(R.id.titleView_shineEvent);//返回
        mLoadingView = (LoadingView) findViewById(R.id.rl_loading);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        tv_unread_comment = (TextView) findViewById(R.id.tv_unread_comment);//未读评论
    }

    private void initData() {
        event_id = getIntent().getStringExtra("event_id");// 晒单主题ID
        title_name = getIntent().getStringExtra("title");// 晒单主题名称
        lastPageName = getIntent().getStringExtra("lastPageName");
        // A missing or empty extra falls back to the event list, and user_id is read only when the
        // extra is present.
        if (TextUtils.isEmpty(lastPageName)) {
            lastPageName = "shine_fragment";
        } else {
            user_id = getIntent().getStringExtra("user_id");
        }

        titleView.setTitle(title_name);
        // Two cards per row.
        rv_recyc.setLayoutManager(new GridLayoutManager(mActivity, 2));
        rv_recyc.setAdapter(mAdapter = new ShineAdapter());

        bitmapUtils = WaveApplication.getBitmapUtils();
        shineList = new ArrayList<Shine>();

        // Picks the first request; onRefresh and onLoadMore repeat the same choice, so the
        // endpoint stays fixed for the activity's life.
        if ("shine_fragment".equals(lastPageName)) {
            getDataFromNet();
        } else if ("my_shine".equals(lastPageName)) {
            getShineList();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches one page of shines for event_id and merges it into shineList; the UI update is left
     * to the handler.
     */
    private void getDataFromNet() {//晒单主题下的列表页
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "shineactivitylist", new WaveHttpUtils.NetWorkCallBack() {
            @Override
            public void setRequestParams(RequestParams params) {
                // The current user's uniqid goes in a header on every request.
                params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                params.addQueryStringParameter("id", event_id);
                params.addQueryStringParameter("page",page+"");
            }

            @Override
            public void onSuccess(String res) {
                int errorno = JsonUtils.getErrorno(res);
                // On a nonzero errorno the list is left unchanged, but the message is still posted
                // below.
                if (errorno == 0) {
                    JSONObject jsonObject = JSON.parseObject(res);
                    JSONArray shine_arr = jsonObject.getJSONArray("shine_list");
                    if (shine_arr != null && shine_arr.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        // Page 1 replaces the list, later pages append: a first page of 10 items
                        // gives 10, a second page of 10 gives 20.
                        if (page == 1) {
                            shineList.clear();
                        }

                        for (int i = 0; i < shine_arr.size(); i++) {
                            shineList.add(JSON.parseObject(shine_arr.getString(i), Shine.class));
                        }
                    } else {
                        // The empty view appears only for an empty first page; an empty later page
                        // keeps the items already shown.
                        if (page == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The handler is created on the main thread, so the redraw in handleMessage runs
                // there.
                handler.sendEmptyMessage(UPDATA_SUCCESS);
            }

            @Override
            public void onFailure(HttpException exc, String msg) {
                // Rolling back makes the next load-more ask for the same page again; page 1 is
                // never lowered, so it stays at least 1.
                if (page > 1) {
                    page--;
                }
                handler.sendEmptyMessage(UPDATA_SUCCESS);
            }
        });
    }

    /**
     * Same flow as getDataFromNet, but it lists one user's shines by user_id and shows a toast on
     * failure.
     */
    protected void getShineList() {// 我的晒单列表页
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "usershinelist", new WaveHttpUtils.NetWorkCallBack() {
            @Override
            public void setRequestParams(RequestParams params) {
                params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                params.addQueryStringParameter("page",page+"");
                params.addQueryStringParameter("user_id", user_id);

            }

            @Override
            public void onSuccess(String res) {
                int errorno = JsonUtils.getErrorno(res);
                if (errorno == 0) {
                    JSONObject jsonObject = JSON.parseObject(res);
                    JSONArray shine_arr = jsonObject.getJSONArray("shine_list");
                    if (shine_arr != null && shine_arr.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        if (page == 1) {
                            shineList.clear();
                        }

                        for (int i = 0; i < shine_arr.size(); i++) {
                            shineList.add(JSON.parseObject(shine_arr.getString(i), Shine.class));
                        }

                    } else {
                        if (page == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                handler.sendEmptyMessage(UPDATA_SUCCESS);

            }

            @Override
            public void onFailure(HttpException exc, String msg) {
                // A toast is shown and the message is posted so the refresh and load-more
                // indicators stop.
                UIUtils.showToastSafe("网络异常");
                if (page > 1) {
                    page--;
                }
                handler.sendEmptyMessage(UPDATA_SUCCESS);
            }
        });
    }

    private void addListener() {
        titleView.setLeftOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rv_recyc.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, which makes the success handler clear the
                // old items.
                page = 1;
                if ("shine_fragment".equals(lastPageName)) {
                    getDataFromNet();
                } else if ("my_shine".equals(lastPageName)) {
                    getShineList();
                }
            }

            @Override
            public void onLoadMore() {
                // page is incremented before the request; it is rolled back on failure but not on
                // an empty reply, so after an empty reply the next load-more asks for the page after that.
                page++;
                if ("shine_fragment".equals(lastPageName)) {
                    getDataFromNet();
                } else if ("my_shine".equals(lastPageName)) {
                    getShineList();
                }
            }
        });

        // Opens the comment list with request code 11111.
        ll_has_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyCommentListActivity.class);
                startActivityForResult(intent, 11111);
            }
        });
    }


    @Override
    protected boolean Condition() {
        return true;
    }

    /**
     * Binds each Shine in shineList to a card; the item count follows the list, so a change shows
     * only after notifyDataSetChanged.
     */
    class ShineAdapter extends RecyclerView.Adapter<ShineAdapter.MyViewHolder> {

            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.card_shine_video, parent, false));
                return holder;
            }

            @Override
            public void onBindViewHolder(MyViewHolder holder, int position) {
                Shine shine = shineList.get(position);


                // Card height in dp by screen width: 720 px and 1080 px both give 200, and 1600 px
                // or more gives 210, so only the widest screens differ.
                int item_height = UIUtils.dip2px(200);
                if (screenWidth >= 1080 && screenWidth < 1600) {
                    item_height = UIUtils.dip2px(200);
                } else if (screenWidth >= 1600) {
                    item_height = UIUtils.dip2px(210);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        item_height);
                holder.rl_relative.setLayoutParams(params);

                // The tag shows only for the exact string "1"; any other value, including null,
                // hides it.
                if ("1".equals(shine.shine_goods_is_buy)) {//视频引导购买标志
                    holder.iv_video_tag.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_video_tag.setVisibility(View.GONE);
                }

                // 设置播放数量
                holder.tv_play_count.setText(shine.shine_view_num);

                if (!TextUtils.isEmpty(shine.shine_activity_title)) {//设置主题描述的文字,有主题的时候，才显示
                    holder.tv_theme_des.setVisibility(View.VISIBLE);
                    holder.tv_theme_des.setText(shine.shine_activity_title);
                }else {
                    holder.tv_theme_des.setVisibility(View.GONE);
                }

                // The placeholder is set before the load because holders are reused, so a card
                // never keeps an earlier cover while it loads or when no URL is given.
                holder.iv_video_cover.setImageResource(R.drawable.bg_1);
                if (!TextUtils.isEmpty(shine.shine_image_url)) {
                    bitmapUtils.display(holder.iv_video_cover, shine.shine_image_url);//设置封面
                }

                // The default avatar is reset for the same reuse reason before a URL is loaded.
                holder.riv_icon.setImageResource(R.drawable.wave_buddy_icon);
                if (!TextUtils.isEmpty(shine.user_avatar_img)) {
                    holder.riv_icon.setImageUrl(shine.user_avatar_img,UIUtils.dip2px(80),UIUtils.dip2px(80));
                }

                if (!TextUtils.isEmpty(shine.user_nickname)) {
                    holder.tv_user_name.setText(shine.user_nickname);//设置名字
                } else {
                    // The name is cleared so a reused card does not show the previous user's name.
                    holder.tv_user_name.setText("");
                }

                holder.tv_shine_des.setText(shine.shine_description);//设置描述

                // The bound Shine is kept on the view so the click reads the item shown at click
                // time, not a captured position.
                holder.ll_rootview.setTag(shine);

                holder.ll_rootview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Shine shine = (Shine) v.getTag();
                        // A user with a non-empty user_id opens the video details, and only when
                        // the shine has an id; without one the login screen opens.
                        if (WaveApplication.getInstance().getUser_2() != null && !TextUtils.isEmpty(WaveApplication.getInstance().getUser_2().user_id)) {
                            if (shine != null && !TextUtils.isEmpty(shine.shine_id)) {
                                startActivity(new Intent(mActivity, ShineVideoInfoActivity.class).putExtra("shine", shine));
                            }
                        } else {
                            mActivity.startActivity(new Intent(mActivity, LoginRegistActivity.class));
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return shineList.size();
            }

            class MyViewHolder extends RecyclerView.ViewHolder {
                /** 晒单内容*/
                private TextView tv_shine_des;
                /** 视频播放数量*/
                private TextView tv_play_count;
                /** 用户名字*/
                private TextView tv_user_name;
                /**视频主题*/
                private TextView tv_theme_des;
                /** 视频封面 */
                private ImageView iv_video_cover;
                /** 视频是否收费标志 */
                private ImageView iv_video_tag;
                /** 用户头像*/
                private CircleImageView riv_icon;

                /**
                 * Its height is reset on every bind from the screen-width rule above.
                 */
                private RelativeLayout rl_relative;
                private LinearLayout ll_rootview;//整个条目


                public MyViewHolder(View view) {
                    super(view);
                    tv_shine_des = (TextView) view.findViewById(R.id.tv_shine_des);
                    tv_play_count = (TextView) view.findViewById(R.id.tv_play_count);
                    tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
                    tv_theme_des = (TextView) view.findViewById(R.id.tv_theme_des);

                    rl_relative = (RelativeLayout) view.findViewById(R.id.rl_relative);
                    ll_rootview = (LinearLayout) view.findViewById(R.id.ll_rootview);
                    iv_video_cover = (ImageView) view.findViewById(R.id.iv_video_cover);
                    iv_video_tag = (ImageView) view.findViewById(R.id.iv_video_tag);
                    riv_icon = (CircleImageView) view.findViewById(R.id.riv_icon);

                }
            }
        }

    /**
     * 刷新主线程结束
     */
    private Handler handler = new Handler() {

        // Runs after each reply, success or failure, to refresh the grid and stop both indicators.
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATA_SUCCESS:

                    mAdapter.notifyDataSetChanged();
                    rv_recyc.refreshComplete();
                    rv_recyc.loadMoreComplete();

                    mLoadingView.setVisibility(View.GONE);
                    break;
            }
        };
    };
    }
