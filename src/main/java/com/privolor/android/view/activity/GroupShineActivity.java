/*
 * Shows a paged list of picture posts for one group, whose id comes from the "group_id" intent
 * extra. getDataFromNet sends a GET "groupshine" request carrying the group id and the current
 * page. On success it turns each "shine_list" item into a Shine, appends it to the shared data
 * list and posts SUCCESS to the handler, which builds or refreshes the CardAdapter on the main
 * thread. Pull-to-refresh resets page to 1, which makes the next success clear the list first.
 * Load-more raises page and asks for the next page.
 */
package com.privolor.android.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.CardAdapter;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Shine;
import com.privolor.android.model.view.HomeListView;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class GroupShineActivity extends BaseActivity {

    private TitleView tv_title;
    private HomeListView lv_photos;
    private LoadingView rl_loading;

    /**
     * Created once in initData and only cleared or appended to after that, never replaced, so it
     * stays the list object handed to the CardAdapter on the first SUCCESS.
     */
    private List<Card> data;
    private CardAdapter adapter;

    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    private String group_id;
    /**
     * Built while the activity is constructed, so the no-argument Handler uses the main thread's
     * looper and handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // Only the first SUCCESS creates and sets the adapter; later pages just signal
                    // that the list has changed.
                    if (adapter == null) {
                        adapter = new CardAdapter(mActivity, data, "groupinfo");
                        lv_photos.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    rl_loading.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The page number is 1-based and goes out as the "page" query parameter; a value of 1 also
     * tells onSuccess to clear the list.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_photos);
        // Read before initData, so the first request already carries the group id.
        group_id = (String) getIntent().getSerializableExtra("group_id");
        initView();
        // The views must exist before initData starts the request, because the callbacks hide
        // rl_loading and complete the refresh on lv_photos.
        initData();
        initListener();
    }

    private void initListener() {
        lv_photos.setOnRefreshListener(new HomeListView.OnRefreshListener() {

            @Override
            public void onPullRefresh() {
                page = 1;
                getDataFromNet();
            }

            @Override
            public void onLoadingMore() {
                // The page is raised before the request and lowered again in onFailure, so a
                // failed page is asked for again on the next load-more.
                page++;
                getDataFromNet();
            }
        });
    }

    private void initData() {
        data = new ArrayList<>();
        getDataFromNet();
    }

    private void getDataFromNet() {
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "groupshine",
                new WaveHttpUtils.NetWorkCallBack() {
                    @Override
                    public void setRequestParams(RequestParams mParams) {
                        mParams.setHeader("uniqid", WaveApplication.getName());
                        mParams.addQueryStringParameter("group_id", group_id);
                        mParams.addQueryStringParameter("page", String.valueOf(page));
                    }

                    @Override
                    public void onFailure(HttpException exc, String message) {
                        rl_loading.setVisibility(View.GONE);
                        // The page is only lowered above 1: a failed first page stays at 1. A
                        // failed page 3 goes back to 2, so the next load-more asks for 3 again.
                        if (page > 1) {
                            page--;
                        }
                        UIUtils.showOnceToast("网络异常");
                        lv_photos.completeRefresh();
                    }

                    @Override
                    public void onSuccess(String res) {
                        // Only an errorno of 0 changes the list; any other reply shows the message
                        // JsonUtils.getShowMsg takes from it and hides the loading view.
                        if (JsonUtils.getErrorno(res) == 0) {
                            // On page 1 the old items are dropped before the new ones are added;
                            // on page 2 and later the new items are appended.
                            if (page == 1) {
                                data.clear();
                            }
                            JSONArray shine_JsonArr = JSON.parseObject(res)
                                    .getJSONArray("shine_list");
                            // A missing or empty "shine_list" adds nothing, but SUCCESS is still
                            // sent, so the loading view hides and the adapter is still set up.
                            if (shine_JsonArr != null && shine_JsonArr.size() > 0) {
                                for (int i = 0; i < shine_JsonArr.size(); i++) {
                                    JSONObject item_obj = shine_JsonArr.getJSONObject(i);
                                    Shine shine = new Shine();
                                    // type_id and group_id come from this code, not from the item;
                                    // the item's "shine_image_height" is kept as a string in
                                    // image_height.
                                    shine.type_id = 4;
                                    shine.shine_id = item_obj.getString("shine_id");
                                    shine.shine_name = item_obj.getString("shine_name");
                                    shine.shine_description = item_obj.getString("shine_description");
                                    shine.shine_image_url = item_obj.getString("shine_image_url");
                                    shine.image_height = item_obj.getString("shine_image_height");
                                    shine.group_id = group_id;
                                    shine.user_id = item_obj.getString("user_id");
                                    shine.user_nickname = item_obj.getString("user_nickname");
                                    shine.user_avatar_img = item_obj.getString("user_avatar_img");
                                    data.add(shine);
                                }
                            }
                            handler.sendEmptyMessage(SUCCESS);
                        } else {
                            UIUtils.showOnceToast(JsonUtils.getShowMsg(res));
                            rl_loading.setVisibility(View.GONE);
                        }
                        // The refresh or load-more state of the list ends on both the success and
                        // the error-reply paths.
                        lv_photos.completeRefresh();
                    }
                });
    }

    private void initView() {
        tv_title = (TitleView) findViewById(R.id.title_view);
        lv_photos = (HomeListView) findViewById(R.id.lv_photos);
        tv_title.setTitle("群内图片");
        rl_loading = (LoadingView) findViewById(R.id.rl_loading);
        tv_title.setLeftOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 是否登录条件
     */
    @Override
    protected boolean Condition() {
        return true;
    }

}
