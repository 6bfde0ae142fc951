/*
 * Shows, page by page, the users who bought a goods item passed in the intent as "good".
 * getUserListData sends a GET to "userlist" with the goods id and a page number. On success, page
 * 1 replaces the list and later pages append to it, then a Handler message updates the empty-state
 * text and the adapter. Pull-to-refresh resets to page 1 and load-more advances the page. A failed
 * load-more moves the counter back so the same page is asked for again. Each row holder is given
 * the same Goods object.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.holder.BuyedGoodsHolder;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.model.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class BuyedUserListActivity extends BaseActivity {

    private RefreshListView rlv_user_buyed;
    private TitleView titleView_buyed;
    private List<User> userList;
    private Goods good;
    private String mGoodsId;
    /**
     * Number of the most recently requested page; it is incremented before a load-more request and
     * rolled back if that request fails.
     */
    private int page = 1;
    private UserListAdapter adapter;
    private LoadingView mLoadingView;
    private TextView tipNoData;
    /**
     * Created during construction on the main thread, so handleMessage runs there; the network
     * callback reaches it with sendEmptyMessage(0).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The empty-data tip depends on the whole accumulated list, not on the last page
            // alone.
            if (userList.size() == 0) {
                tipNoData.setVisibility(View.VISIBLE);
            } else {
                tipNoData.setVisibility(View.GONE);
            }
            // The adapter is built on the first message and wraps the same userList instance, so
            // later appends only need notifyDataSetChanged.
            if (adapter == null) {
                adapter = new UserListAdapter(userList);
                rlv_user_buyed.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyed_user_list);
        initView();
        initData();
        addListener();
    }

    @Override
    protected boolean Condition() {
        return true;
    }

    private void initView() {
        titleView_buyed = (TitleView) findViewById(R.id.titleView_buyed);
        titleView_buyed.setTitle("已买的人");
        rlv_user_buyed = (RefreshListView) findViewById(R.id.rlv_user_buyed);
        mLoadingView = (LoadingView) findViewById(R.id.rl_loading);
        tipNoData = (TextView) findViewById(R.id.tv_no_data);
    }

    private void initData() {
        Intent intent = getIntent();
        // "good" must be present: a null extra makes the goods_id read on the next line throw.
        good = (Goods) intent.getSerializableExtra("good");
        mGoodsId = good.goods_id;
        userList = new ArrayList<>();
        getUserListData(page);
    }

    private void addListener() {
        titleView_buyed.setLeftOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlv_user_buyed.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
                page = 1;
                getUserListData(page);
            }

            @Override
            public void onLoadingMore() {
                // Advanced before the request; onFailure moves it back if the request fails.
                page++;
                getUserListData(page);
            }
        });
    }

    /**
     * The parameter shadows the field, so the callbacks see the page this request was sent for,
     * not the field's current value.
     */
    protected void getUserListData(final int page) {
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userlist",
                new WaveHttpUtils.NetWorkCallBack() {
                    @Override
                    public void setRequestParams(RequestParams params) {
                        params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                        params.addQueryStringParameter("list_type", "1");// 列表类型
                        params.addQueryStringParameter("type_id", "3"); // 类型id
                        params.addQueryStringParameter("obj_id", mGoodsId); // 对象id
                        params.addQueryStringParameter("page", String.valueOf(page));
                    }

                    @Override
                    public void onSuccess(String decode) {
                        mLoadingView.setVisibility(View.GONE);
                        if (JsonUtils.getErrorno(decode) == 0) {
                            JSONObject parseObject = JSON.parseObject(decode);
                            Integer next_page = parseObject.getInteger("next_page");
                            // A next_page of 0 tells the list that no more pages exist; any other
                            // value leaves load-more available.
                            if (next_page == 0) {
                                rlv_user_buyed.isNoMoreData();
                            }
                            // Example: page 1 with 10 users replaces the list; a following page 2
                            // with 10 users appends them, giving 20.
                            if (page == 1) {
                                userList.clear();
                            }
                            JSONArray userListArr = parseObject.getJSONArray("user_list");
                            for (Object obj : userListArr) {
                                User user = JSON.parseObject(obj.toString(), User.class);
                                userList.add(user);
                            }
                            handler.sendEmptyMessage(0);
                        } else {
                            UIUtils.showToastSafe(JsonUtils.getShowMsg(decode));
                        }
                        // Called in both branches so the refresh or load-more indicator always
                        // stops.
                        rlv_user_buyed.completeRefresh();
                    }

                    @Override
                    public void onFailure(HttpException exc, String msg) {
                        // The rollback happens only for a load-more request whose page is still
                        // the current one. If load-more set page 3 and the request failed, page
                        // returns to 2 and the next load-more asks for 3 again. If a
                        // pull-to-refresh reset page to 1 meanwhile, it is left alone.
                        if (page > 1 && BuyedUserListActivity.this.page == page) {
                            BuyedUserListActivity.this.page = page - 1;
                        }
                        rlv_user_buyed.completeRefresh();
                        mLoadingView.setVisibility(View.GONE);
                    }

                });
    }

    private class UserListAdapter extends BaseListViewAdapter<User> {
        public UserListAdapter(List<User> list) {
            super(list);
        }

        @Override
        public BaseHolder getHolder() {
            // Each holder is given the same good set in initData.
            BuyedGoodsHolder buyedGoodsHolder = new BuyedGoodsHolder(mActivity);
            buyedGoodsHolder.setGoods(good);
            return buyedGoodsHolder;
        }
    }
}
