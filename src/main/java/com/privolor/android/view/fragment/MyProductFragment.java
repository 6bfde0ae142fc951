/*
 * Shows the user's purchased goods in a pull-to-refresh list, in one of two modes chosen by
 * activity.come_from: 20 means pick mode, anything else means browse mode. In pick mode it uses
 * GoodsAdapter, and tapping a row hands that card back to MyProductActivity as its result. In
 * browse mode it uses CardAdapter under a header that can be dismissed. initView builds the views
 * and listeners, and initData must run after it because it uses lv, rl_loading and activity.
 * initData first shows cards cached by CardDao, then requests the current page from "userbuy".
 * Each successful response updates the shared list field and posts to the handler, which refreshes
 * whichever adapter is active.
 */
package com.privolor.android.view.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.adapter.CardAdapter;
import com.privolor.android.controller.dao.CardDao;
import com.privolor.android.controller.holder.GoodHolder;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseFragment;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.domain.Goods;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.RefreshListView;
import com.privolor.android.view.activity.MyProductActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 传了come_from参数就是从APP界面的加号来的，要选取商品，否自直接展示我的商品列表
 */
public class MyProductFragment extends BaseFragment {
    /**
     * The adapter wraps this list, and the network callback clears and appends to it in place. It
     * is replaced once in getDataFromLocation before any adapter is created, so the adapter holds
     * the list returned by CardDao.
     */
    private List<Card> list;//展示的数据
    private RefreshListView lv;
    private CardAdapter adapter;
    private LoadingView rl_loading;//加载进度
    private SharedPreferences sp;
    private View view2;
    private TextView tv_no_data;
    /**
     * Last page requested: pull-refresh resets it to 1, load-more increments it before the
     * request, and a failed request rolls it back.
     */
    private int page = 1;
    private MyProductActivity activity;
    private GoodsAdapter goodAdapter;

    /**
     * Runs after every successful page parse and ignores the message contents. It shows the
     * empty-state text when the list is empty, then notifies the adapter that matches come_from
     * and stops the refresh animation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (list.size() == 0) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else {
                tv_no_data.setVisibility(View.GONE);
            }
            if (activity.come_from != 20) {
                adapter.notifyDataSetChanged();
                lv.completeRefresh();
            } else {
                goodAdapter.notifyDataSetChanged();
                lv.completeRefresh();
            }
        }
    };

    @Override
    public View initView() {
        // This preferences file holds the "is_cancel" flag that records whether the header was
        // dismissed.
        sp = mActivity.getSharedPreferences("is_first_install", mActivity.MODE_PRIVATE);
        activity = (MyProductActivity) mActivity;
        View view = View.inflate(mActivity, R.layout.fragment_basefragment, null);
        lv = (RefreshListView) view.findViewById(R.id.lv);
        view2 = View.inflate(mActivity, R.layout.item_mygoods_head, null);
        ImageView iv_cancel = (ImageView) view2.findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lv.removeHeaderView(view2);
                // Saving the flag keeps the header out of later openings; commit writes it
                // synchronously.
                sp.edit().putBoolean("is_cancel", true).commit();
            }
        });
        // The header appears only in browse mode and only until the user dismisses it once.
        if (!sp.getBoolean("is_cancel", false) && activity.come_from != 20) {
            view2.setVisibility(View.VISIBLE);
            lv.addHeaderView(view2);
        }
        rl_loading = (LoadingView) view.findViewById(R.id.rl_loading);
        rl_loading.setVisibility(View.VISIBLE);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        tv_no_data.setText("你还没有已购商品！\n点击右上角“＋”开始同步商品吧");
        // 如果是通过加号进入的就有列表点击事件
        if (activity.come_from == 20) {
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Positions 0 and list.size()+1 are skipped, and position p maps to list index
                    // p-1. For example, with 5 items, positions 1 to 5 pick list[0] to list[4] and
                    // position 6 is ignored.
                    if (position != 0 && position != list.size() + 1) {
                        Intent intent = new Intent();
                        intent.putExtra("good", (java.io.Serializable) list.get(position - 1));
                        activity.setResult(11, intent);
                        activity.finish();
                    }
                }
            });
        }
        // Placeholder only; initData replaces it with the cached list.
        list = new ArrayList<Card>();
        // 刷新的监听
        lv.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {

                // Resetting to 1 makes onSuccess clear both the list and the cache.
                page = 1;
                getDataFromNet(String.valueOf(page));
            }

            @Override
            public void onLoadingMore() {
                page = page + 1;
                getDataFromNet(String.valueOf(page));
            }

        });
        return view;

    }

    @Override
    public void initData() {
        // Must come before the adapter is created, because it reassigns list and the adapter has
        // to wrap the new one.
        getDataFromLocation();// 从本地去数据,随后加载网络数据
        if (activity.come_from != 20) {
            adapter = new CardAdapter(mActivity, list, "mygoods");
            lv.setAdapter(adapter);
        } else {
            goodAdapter = new GoodsAdapter(list);
            lv.setAdapter(goodAdapter);
        }
        // With cached data the spinner hides at once; otherwise it stays until the network
        // callback hides it.
        if (list.size() > 0) {
            rl_loading.setVisibility(View.GONE);
        }
        getDataFromNet(String.valueOf(page));

    }

    private void getDataFromLocation() {
        list = CardDao.getInstance().selectCardList("menu_buygoods", "true");

    }

    /**
     * 联网获取已购商品数据
     *
     * @param page
     */
    public void getDataFromNet(final String page) {
        // The request is a GET with the uniqid header, is_secret=1 and the page as a string. The
        // final page string is captured, so onFailure can tell whether this is still the latest
        // request.
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userbuy", new WaveHttpUtils.NetWorkCallBack() {
            @Override
            public void setRequestParams(RequestParams params) {
                params.setHeader("uniqid", WaveApplication.getInstance().getUser_2().uniqid);
                params.addQueryStringParameter("is_secret", "1");
                params.addQueryStringParameter("page", page);
            }

            @Override
            public void onSuccess(String decode) {
                rl_loading.setVisibility(View.GONE);
                // A nonzero errorno only ends the refresh, leaving the list and page unchanged.
                int errorno = JsonUtils.getErrorno(decode);
                if (errorno == 0) {
                    JSONObject obj = JSON.parseObject(decode);

                    JSONArray list_items_json_array = obj.getJSONArray("goods_list");
                    Integer next_page = obj.getInteger("next_page");
                    // 判断是否有更多数据
                    if (next_page == 0) {
                        // A next_page value of 0 means the server has no more pages, so load-more
                        // is turned off.
                        lv.isNoMoreData();
                    }
                    // Only a page-1 response replaces the in-memory list and the cached rows, so
                    // the cache only ever holds first-page items. Later pages just append.
                    if (page.equals("1")) {
                        list.clear();
                        CardDao.getInstance().deleteCardList("menu_buygoods","true");
                    }
                    for (Object object : list_items_json_array) {
                        String product_json = object.toString();
                        Goods good = JSON.parseObject(product_json, Goods.class);

                        // The card is already in the list, but the list holds the same object, so
                        // the fields set below still reach it. location and is_my match the query
                        // in getDataFromLocation, so cached rows reload on the next opening.
                        good.type_id = 3;
                        good.msg_type = 3;
                        list.add(good);
                        good.obj_id = good.goods_id;
                        good.location = "menu_buygoods";
                        good.is_my = "true";
                        good.sub_type_id = "";
                        if (String.valueOf(page).equals("1")) {
                            CardDao.getInstance().addCard(good);
                        }
                    }
                    handler.sendEmptyMessage(0);
                } else {
                    lv.completeRefresh();
                }

            }

            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                UIUtils.showToastSafe("网络异常");
                // The page rolls back only if this request is still the current one and above 1.
                // For example, if load-more to page 3 fails, page returns to 2 and the next
                // load-more retries page 3; a failed page-1 refresh leaves page at 1.
                if (String.valueOf(MyProductFragment.this.page).equals(page) && MyProductFragment.this.page > 1) {
                    MyProductFragment.this.page--;
                }
                lv.completeRefresh();//下拉刷新结束时候的操作
                rl_loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The pick-mode adapter renders each card through GoodHolder.
     */
    class GoodsAdapter extends BaseListViewAdapter<Card> {

        public GoodsAdapter(List<Card> list) {
            super(list);
        }

        @Override
        public BaseHolder getHolder() {
            return new GoodHolder(mActivity);
        }
    }
}
