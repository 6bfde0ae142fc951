/*
 * Shows a label's card list that is paged by server-supplied identifiers rather than a numeric
 * offset. Each POST to "userextindex" sends label_id and an obj_str, and the cards in the response
 * are appended straight to cardList while the response's "list_next" strings are queued in ids.
 * Load-more requests the first queued identifier, which is removed once that request succeeds.
 * Pull-to-refresh clears both the cards and the queue and starts again with an empty identifier.
 * This class's own handler only ends the refresh and redraws the adapter.
 */
package com.privolor.android.view.fragment;

import android.annotation.SuppressLint;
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
import com.privolor.android.controller.utils.BeanUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.view.HomeListView;

import java.util.ArrayList;

/**
 * @category 首页分类Fragment
 */
public class HomeSortFragment extends HomeListFragment {

    /**
     * Hides the inherited field of the same name; the parent's banner, cache and double-tap logic
     * are not set up here because initView and initData are replaced.
     */
    protected View view;// 需要全局仓促，因为listView滚动时使用

    private String from;
    private int label_id;

    /**
     * Queue of page identifiers from "list_next", consumed from the front by load-more.
     */
    private ArrayList<String> ids;
    /**
     * Same value as the parent's constant, so the message code matches either handler.
     */
    public static final int DATA_SUCESS = 200;//成功标志

    public HomeSortFragment() {

    }

    @SuppressLint("ValidFragment")
    public HomeSortFragment(int label_id) {
        this.label_id = label_id;
    }

    /**
     * @category 处理列表数据
     */
    public Handler handler = new Handler() {

        // The cards are already in cardList when this runs, so only the refresh state and the
        // adapter need updating.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case DATA_SUCESS:
                    // 下拉刷新和上拉加载完成
                    listView.completeRefresh();
                    mCardAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public View initView() {
        view = View.inflate(mActivity, R.layout.fragment_home_list, null);
        listView = (HomeListView) view.findViewById(R.id.rlv_home);
        // 初始化下拉刷新事件监听
        listView.setOnRefreshListener(new HomeListView.OnRefreshListener() {

            @Override
            public void onPullRefresh() {
                // The null checks cover a pull before initData has created the list and the queue.
                if(cardList != null) {
                cardList.clear();
                mCardAdapter.notifyDataSetChanged();
                }
                if(ids != null)
                ids.clear();
                // 获取服务器数据 1：刷新数据
                getDataForServer("");// 为最新数据
            }

            @Override
            public void onLoadingMore() {
                // 服务器返回的list_next存放后续各页的标识，依次取用
                if (ids.size() > 0) {
                    // 获取服务器数据 加载老数据,传回去的参数为list_next的任一项目，服务器会根据这一项拿到对应的列表数据
                    getDataForServer(ids.get(0));// 为老数据
                    // The identifier is removed only once its request succeeds, so a failed
                    // request can retry it.
                } else {
                    UIUtils.showOnceToast("暂无更多数据");
                    // No request is sent on this branch, so the load-more indicator is ended here.
                    listView.completeRefresh();
                }
            }

        });

        return view;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void initData() {
        cardList = new ArrayList<Card>();

        ids = new ArrayList<String>();

        mCardAdapter = new CardAdapter(mActivity, cardList, "hotChat");// 设置适配器
        // 给listView设置item数据适配器（绑定）
        listView.setAdapter(mCardAdapter);

        // The first page is requested with an empty identifier.
        getDataForServer("");// 初始化时刷新第一页

    }

    /**
     * @params obj_id最新分别拿不同类型的数据
     * @category 获取cardList
     */
    private void getDataForServer(final String obj_id) {

        // POST with form body parameters, unlike the query-string GET used by the parent.
        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "userextindex",
                new WaveHttpUtils.NetWorkCallBack() {

                    @Override
                    public void setRequestParams(RequestParams mParams) {
                        mParams.setHeader("uniqid",
                                WaveApplication.getInstance().getUser_2().uniqid);

                        mParams.addBodyParameter("label_id", String.valueOf(label_id));
                        mParams.addBodyParameter("obj_str", obj_id);
                    }

                    @Override
                    public void onSuccess(String json) {
                        // remove takes out one matching entry; for a refresh nothing matches
                        // unless the queue holds an empty string.
                        ids.remove(obj_id);
                        JSONObject jsonObject = JSON.parseObject(json);
                        if (jsonObject != null) {
                            // 读取卡片集合
                            JSONArray card_list_array = jsonObject.getJSONArray("card_list");
                            if (card_list_array != null) {
                                for (Object object : card_list_array) {
                                    JSONObject jsonObj = JSON.parseObject(object.toString());
                                    String type_id = jsonObj.getString("type_id");
                                    String sub_type_id = jsonObj.getString("sub_type_id");
                                    Object itemObject = jsonObj.get("item");
                                    Card card = BeanUtils.switchType2Card(type_id, sub_type_id, itemObject.toString());
                                    if (card != null) {
                                        // Each card keeps its own card_offset string from the
                                        // response.
                                        card.card_offset = jsonObj.getString("card_offset");
                                        card.show_tag_img = jsonObj.getString("show_tag_img");
                                        card.location = from;
                                        cardList.add(card);
                                    }
                                }
                            }

                            // Appended after the cards, so the queue keeps server order across
                            // pages.
                            JSONArray jsonArray = jsonObject.getJSONArray("list_next");
                            if (jsonArray != null) {
                                for (Object object : jsonArray) {
                                    ids.add(object.toString());
                                }
                            }

                            Message msg = Message.obtain();
                            msg.what = DATA_SUCESS;
                            handler.sendMessage(msg);
                        }

                    }

                    @Override
                    public void onFailure(HttpException exc, String errorMsg) {
                        UIUtils.showToastSafe("网络异常");
                        // ids is left as it is on failure, so the next load-more sends the same
                        // identifier again.
                        listView.completeRefresh();

                    }
                });
    }

}
