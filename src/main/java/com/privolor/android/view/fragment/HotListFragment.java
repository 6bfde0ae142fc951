/*
 * Shows the "hot" card feed from "userindex" using type codes 4 and 5 and the card_offset of the
 * list's edge cards instead of a running numeric offset. It keeps its own handler, loading view,
 * is_first and newCardNum, which hide the parent's fields of the same names. It overrides
 * setData2ListView so that merged batches are not written to the local cache. A refresh sends the
 * first card's card_offset and prepends the reply, and load-more sends the last card's card_offset
 * and appends it. The inherited listScrollDown and run_scroll_down handle the scroll after later
 * refreshes.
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
import com.privolor.android.model.view.LoadingView;

import java.util.ArrayList;

/**
 * @category 首页列表Fragment
 */
public class HotListFragment extends HomeListFragment {


    /**
     * These hide the parent's constants; the values go to the server as "type" and to the handler
     * as msg.obj.
     */
    private static final String FROM = "hot";
    private static final int NEW_DATA = 4;
    private static final int OLD_DATA = 5;
    private int label_id;

    private LoadingView lv_loading;
    private int newCardNum;


    private boolean is_first = true;// 标志第一次打开列表的标志位


    /**
     * @category 处理列表数据
     * @description type:4-新数据加载, 5-老数据加载, NEW_DATA = 4, OLD_DATA = 5;
     */
    public Handler handler = new Handler() {

        // setData2ListView dispatches to this class's override; updataUI is not called, so no
        // banner or top-button hint appears.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case DATA_SUCESS:
                    int type = (Integer) msg.obj;
                    // 下拉刷新和上拉加载完成
                    listView.completeRefresh();
                    setData2ListView(type);// 将数据添加到列表
                    lv_loading.setVisibility(View.GONE);// 加载隐藏
                    break;

                default:
                    break;
            }

        }
    };

    @SuppressLint("ValidFragment")
    public HotListFragment(int label_id) {
        this.label_id = label_id;
    }

    public HotListFragment() {

    }

    @Override
    protected void setData2ListView(int type) {
        newCardNum = newCardList.size();
        if (newCardNum == 0) {
            if (type == OLD_DATA)
                UIUtils.showOnceToast("没有更多内容啦，回到顶部下拉刷新试试吧!");
        } else {
            if (type == NEW_DATA) {
                // The separator depends on whether older cards exist, judged by the size of
                // cardList rather than by is_first.
                if(cardList.size()>0){
                    Card timeCard = new Card();
                    timeCard.type_id = 14;
                    timeCard.show_time = String.valueOf(System.currentTimeMillis());
                    cardList.add(0, timeCard);
                }
                cardList.addAll(0, newCardList);
                mCardAdapter.notifyDataSetChanged();
                // With 3 new cards on top of existing ones, position 4 is selected, just past the
                // new cards and the separator.
                listView.setSelection(newCardNum + 1);

                if (!is_first) {
                    // listScrollDown posts to the parent's handler field, which this class's
                    // handler field hides but does not replace.
                    listScrollDown();
                }
                is_first = false;

            } else if (type == OLD_DATA) {
                // A trailing card of type_id 14, the value used for the local separator, is
                // dropped from an older batch before appending.
                if(newCardList.get(newCardNum-1).type_id == 14){
                    newCardList.remove(newCardNum-1);
                }
                cardList.addAll(newCardList);
                mCardAdapter.notifyDataSetChanged();
            }
            newCardList.clear();
        }

    }


    @Override
    public View initView() {
        view = View.inflate(mActivity, R.layout.fragment_home_list, null);
        listView = (HomeListView) view.findViewById(R.id.rlv_home);
        lv_loading = (LoadingView) view.findViewById(R.id.lv_loading);
        lv_loading.setVisibility(View.VISIBLE);
        // 初始化下拉刷新事件监听
        listView.setOnRefreshListener(new HomeListView.OnRefreshListener() {

            @Override
            public void onPullRefresh() {
                // A refresh inserts its batch in front of any separator, so the first entry is a
                // server card, and its card_offset marks the newest loaded position.
                if (cardList.size() > 0) {
                    getDataForServer(NEW_DATA,
                            cardList.get(0).card_offset);// 为最新数据
                } else {
                    getDataForServer(NEW_DATA, "");
                }
            }

            @Override
            public void onLoadingMore() {
                // An empty list sends "" as the offset.
                if (cardList.size() > 0) {
                    // Offset of the oldest loaded card.
                    getDataForServer(OLD_DATA,
                            cardList.get(cardList.size() - 1).card_offset);// 为老数据
                } else {
                    getDataForServer(OLD_DATA, "");
                }
            }

        });

        return view;
    }

    /**
     * 初始化数据
     */
    @SuppressWarnings("unchecked")
    @Override
    public void initData() {
        cardList = new ArrayList<Card>();
        // newCardList is a fresh empty list here, so the size check below always holds and
        // initData always requests the first page with an empty offset.
        newCardList = new ArrayList<Card>();

        mCardAdapter = new CardAdapter(mActivity, cardList, FROM);
        // 给listView设置item数据适配器（绑定）
        listView.setAdapter(mCardAdapter);
        if (newCardList.size() == 0) {
            getDataForServer(NEW_DATA, "");// 获取最新数据
        }
    }

    /**
     * Overloads rather than overrides the parent's getDataForServer(int), and it changes no stored
     * offset.
     */
    protected void getDataForServer(final int type, final String offset) {

        WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "userindex",
                new WaveHttpUtils.NetWorkCallBack() {

                    @Override
                    public void setRequestParams(RequestParams mParams) {

                        mParams.setHeader(
                                "uniqid",
                                WaveApplication.getInstance().getUser_2()
                                .uniqid);
                        mParams.addQueryStringParameter("label_id", String.valueOf(label_id));
                        mParams.addQueryStringParameter("type", String
                                .valueOf(type));
                        // String.valueOf on a String reference passes it through, and a null
                        // card_offset is sent as "null".
                        mParams.addQueryStringParameter("offset",
                                String.valueOf(offset));
                    }

                    @Override
                    public void onSuccess(String json) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        if (jsonObject != null) {
                            // 读取卡片集合
                            JSONArray card_list_array = jsonObject
                                    .getJSONArray("card_list");
                            if (card_list_array != null
                                    && card_list_array.size() != 0) {
                                for (Object object : card_list_array) {
                                    JSONObject jsonObj = JSON
                                            .parseObject(object.toString());
                                    String type_id = jsonObj
                                            .getString("type_id");
                                    String sub_type_id = jsonObj
                                            .getString("sub_type_id");
                                    Object itemObject = jsonObj.get("item");
                                    Card card = BeanUtils.switchType2Card(
                                            type_id, sub_type_id,
                                            itemObject.toString());
                                    if (card != null) {
                                        // Stored per card so the edge cards of the list can supply
                                        // the next offset.
                                        card.card_offset = jsonObj
                                                .getString("card_offset");
                                        card.show_tag_img = jsonObj
                                                .getString("show_tag_img");
                                        card.location = FROM;
                                        newCardList.add(card);
                                    }
                                }
                            }

                            Message msg = Message.obtain();
                            msg.what = HotListFragment.DATA_SUCESS;
                            msg.obj = type;
                            // Posted to this class's handler, which calls this class's
                            // setData2ListView.
                            handler.sendMessage(msg);
                        }

                    }

                    @Override
                    public void onFailure(HttpException exc, String errorMsg) {
                        UIUtils.showToastSafe("网络异常");
                        listView.completeRefresh();
                        // Failure leaves cardList and newCardList untouched.
                        lv_loading.setVisibility(View.GONE);// 加载隐藏

                    }
                });
    }


}
